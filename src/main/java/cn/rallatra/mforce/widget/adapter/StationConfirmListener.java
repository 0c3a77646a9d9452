/*
 * Connects the confirm dialog built in StationSelectItem.showConfirmDialog to that item;
 * getStateKey launches the node selector with request code 3018.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

/**
 * Reopens the station selector on the positive button only.
 */
final class StationConfirmListener implements DialogInterface.OnClickListener {
    final StationSelectItem owner;

    StationConfirmListener(StationSelectItem theItem) {
        owner = theItem;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            owner.getStateKey();
        }
    }
}
