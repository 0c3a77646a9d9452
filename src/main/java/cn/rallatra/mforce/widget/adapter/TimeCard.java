package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.HotelOrder;
import cn.soldalix.mforce.R;

/**
 * Arrival row of a hotel order card ("cardReachShow"): the node's title as key (set by
 * FormValueItem) and the latest arrival time of the order as value. An empty time hides the row.
 */
public class TimeCard extends FormValueItem {

    @Override
    protected final void bindRoomInfo(HotelOrder order) {
        // The arrival time is shown exactly as stored, with no formatting.
        String maxLate = order.getMaxLate();
        if (StringUtil.isEmpty(maxLate)) {
            // This hides the whole card view, not just the content row.
            setContainerVisibility(View.GONE);
        } else {
            setContainerVisibility(View.VISIBLE);
            setValueText(maxLate);
        }
    }

    @Override
    protected final int getIconRes() {
        return R.drawable.ic_card_time;
    }
}
