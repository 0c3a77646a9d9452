package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

/**
 * Reopens the station selector on the positive button only. The byte argument of the public
 * constructor is ignored.
 */
final class StationConfirmListener implements DialogInterface.OnClickListener {
    final StationSelectItem owner;

    private StationConfirmListener(StationSelectItem theItem) {
        owner = theItem;
    }

    StationConfirmListener(StationSelectItem theItem, byte marker) {
        this(theItem);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            owner.getStateKey();
        }
    }
}
