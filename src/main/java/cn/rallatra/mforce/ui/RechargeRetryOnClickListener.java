/*
 * Same steps as RechargeOnClickListener: marks the Notification's message read, brings up ReCharge
 * with CLEAR_TOP and SINGLE_TOP reusing any instance in the task, and finishes the Notification.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;
import android.content.Intent;

final class RechargeRetryOnClickListener implements DialogInterface.OnClickListener {

    final Notification owner;

    RechargeRetryOnClickListener(Notification n) {
        owner = n;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.markMsgReaded();
        owner.startActivity(ReCharge.newIntent(owner).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        owner.finish();
    }
}
