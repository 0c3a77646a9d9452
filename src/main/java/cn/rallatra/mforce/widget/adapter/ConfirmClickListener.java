/*
 * Dialog button handler that submits the owning title bar's current message only on the positive
 * button; every other button is ignored.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final TitleBarWidget owner;

    ConfirmClickListener(TitleBarWidget titleBarWidget) {
        this.owner = titleBarWidget;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            owner.submitCurrentMessage();
        }
    }
}
