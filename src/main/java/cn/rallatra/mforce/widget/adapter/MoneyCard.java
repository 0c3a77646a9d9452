package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.logic.transport.data.HotelOrder;

/**
 * Total price row of a hotel order card ("cardTotalPriceShow"): the node's title as key and the
 * order's price as value. A zero or negative price hides the row.
 */
public class MoneyCard extends FormValueItem {

    @Override
    protected final void bindRoomInfo(HotelOrder order) {
        double price = order.getPrice();
        if (price <= 0) {
            setContainerVisibility(View.GONE);
        } else {
            setContainerVisibility(View.VISIBLE);
            // Whole amounts drop the fraction: 300.0 shows as "300", 299.5 stays "299.5".
            setValueText(price == Math.floor(price) ? String.valueOf((long) price) : String.valueOf(price));
        }
    }

    @Override
    protected final int getIconRes() {
        // No icon for the price row.
        return 0;
    }
}
