/*
 * PositionCard variant for the "Out" direction, with its own icon and placeholder. A tap goes on
 * to the property's behavior only when the message has a non-empty table, and otherwise shows the
 * property's add-confirm message.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class PositionOutCard extends PositionCard {
    
    @Override
    protected final int getExtraIconRes() {
        return R.drawable.ic_card_position_out;
    }
    
    @Override
    protected final String direction() {
        return "Out";
    }
    
    @Override
    protected final int titleResId() {
        return R.string.un_input_position_out;
    }
    
    @Override
    public void onClick(View view) {
        final WidgetEnvironment env = getHost();        
        final MqttMessage appInfo = env.getAppInfo();
        boolean hasTable = false;
        if (appInfo != null) {
            Table table = appInfo.getTable();
            // A missing message, a null table, or table data that is null or empty all count as
            // having no table.
            hasTable = table != null 
                    && table.getData() != null
                    && !table.getData().isEmpty();
        }
        if (hasTable) {
            super.onClick(view);
        } else {
            WidgetHelper.showMessage(env, WidgetHelper.getAddConfirm(getProperty()));
        }
    }
}
