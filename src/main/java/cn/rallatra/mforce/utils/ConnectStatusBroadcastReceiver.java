/*
 * On any broadcast it receives, re-reads the connection status from NetworkUtils, ignoring the
 * intent, and reports it as an Integer to up to two targets: the Handler as message 32, and the
 * WidgetEnvironment as message 1006 for its Widget, each only when set.
 */
package cn.rallatra.mforce.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class ConnectStatusBroadcastReceiver extends BroadcastReceiver {
    private WidgetEnvironment dispatcher;
    private Handler handler;
    private Widget listener;

    public ConnectStatusBroadcastReceiver(Handler handler) {
        this.handler = handler;
    }

    /**
     * Synchronized, so overlapping broadcasts are reported one at a time.
     */
    private synchronized void notifyConnectStatus() {
        int status;
        try {
            status = NetworkUtils.getConnectStatus();
        } catch (Exception e) {
            AppLogger.logError("ConnectStatusBroadcastReceiver", "getConnectStatus error.", e);
            // A failed read is logged and reported as status 0.
            status = 0;
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(32, Integer.valueOf(status)));
        }
        if (dispatcher != null) {
            dispatcher.sendMessage(listener, 1006, Integer.valueOf(status));
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        notifyConnectStatus();
    }
}
