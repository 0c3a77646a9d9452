/*
 * Dialog button handler for a Notification: marks its message read, opens AccountBalance with
 * CLEAR_TOP and SINGLE_TOP so an instance already in the task is reused, then finishes the
 * Notification.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;
import android.content.Intent;

final class BalanceOnClickListener implements DialogInterface.OnClickListener {

    final Notification owner;

    BalanceOnClickListener(Notification n) {
        owner = n;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.markMsgReaded();
        owner.startActivity(AccountBalance.createIntent(owner).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        owner.finish();
    }
}
