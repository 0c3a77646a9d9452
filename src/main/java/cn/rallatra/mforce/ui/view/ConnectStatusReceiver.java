/*
 * Broadcast receiver that, for any intent it gets, asks ConnectStatusView to refresh the status
 * shown by the view it was built with.
 */
package cn.rallatra.mforce.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectStatusReceiver extends BroadcastReceiver {

    ConnectStatusReceiver(ConnectStatusView connectStatusView) {
        super();
        this.statusView = connectStatusView;
    }

    final ConnectStatusView statusView;

    @Override
    public final void onReceive(Context context, Intent intent) {
        ConnectStatusView.refreshStatus(this.statusView);
    }
}
