/*
 * Shows the client name and a person-count label for a hotel order, and hides the card when the
 * count is zero or negative.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.logic.transport.data.HotelOrder;
import cn.soldalix.mforce.R;

public class CardPersonCount extends FormValueItem {

    @Override
    protected final void bindRoomInfo(HotelOrder info) {
        int count = info.getCount();
        if (count <= 0) {
            setContainerVisibility(View.GONE);
            return;
        }

        setContainerVisibility(View.VISIBLE);

        String name = info.getClientName();
        setValueText(name == null ? "" : name);

        // The count is the format argument of the label; for example, count 3 fills the
        // person-count string with 3.
        String keyName = getHost().getContext().getString(
                R.string.widget_tavern_person_count, count);
        setKeyText(keyName == null ? "" : keyName);
    }

    @Override
    protected final int getIconRes() {
        return R.drawable.ic_card_person;
    }

}
