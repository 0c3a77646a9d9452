/*
 * Marks the Notification's message read and calls fetchData again. Unlike the other handlers, it
 * leaves the Notification open.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

final class RetryOnClickListener implements DialogInterface.OnClickListener {

    final Notification owner;

    RetryOnClickListener(Notification n) {
        owner = n;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.markMsgReaded();
        owner.fetchData();
    }
}
