/*
 * Registered through NetworkUtils2 by DataStatusManager. Every broadcast it receives makes the
 * manager re-read the connection status and show or hide its views.
 */
package cn.rallatra.mforce.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetworkStateReceiver extends BroadcastReceiver {

    NetworkStateReceiver(DataStatusManager manager) {
        super();
        this.manager = manager;
    }

    final DataStatusManager manager;

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.manager.refreshConnectStatus();
    }
}
