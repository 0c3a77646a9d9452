/*
 * Room-order row that shows the stay instead of the room count. The key combines the widget title
 * with the stay, and the value is the number of nights. The row is hidden when the stay is empty.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.HotelOrder;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import cn.soldalix.mforce.R;

public class TavernStayItem extends FormValueItem {
    
    @Override
    protected void bindRoomInfo(HotelOrder order) {
        String title = WidgetHelper.getTitle(getProperty());
        
        String stay = order.getStay();
        // An empty stay hides the row, even though the base deactivate made it visible.
        if (StringUtil.isEmpty(stay)) {
            setContainerVisibility(View.GONE);
        } else {
            
            setContainerVisibility(View.VISIBLE);
            WidgetEnvironment host = getHost();
            Context context = host.getContext();
            // Formats the title and the stay into a single key text.
            String content = context.getString(R.string.widget_tavern_stay_content, title, stay);
            if (content == null) {
                content = "";
            }
            setKeyText(content);
            
            String nights = order.getNightCount();
            if (nights == null) {
                nights = "";
            }
            setValueText(nights);
        }
    }
    
    @Override
    protected int getIconRes() {
        // Replaces the default room icon with the check-in icon.
        return R.drawable.ic_card_order_in;
    }
}
