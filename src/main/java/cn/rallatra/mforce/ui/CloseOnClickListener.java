/*
 * Dialog button handler: marks the owning Notification's message read and closes that
 * Notification, starting nothing else.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

final class CloseOnClickListener implements DialogInterface.OnClickListener {

    final Notification owner;

    CloseOnClickListener(Notification n) {
        owner = n;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.markMsgReaded();
        owner.finish();
    }
}
