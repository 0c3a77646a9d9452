package cn.rallatra.mforce.logic.transport.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Watches CONNECTIVITY_CHANGE for MqttManager: when a network comes back the connection is
 * checked (and re-established) off the main thread; when it goes away the status change is
 * announced.
 */
final class NetworkChangeReceiver extends BroadcastReceiver {
    private final MqttManager manager;

    NetworkChangeReceiver(MqttManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (manager.isNetworkAvailable()) {
            manager.reconnectAsync();
        } else {
            manager.broadcastStatus("cn.soldalix.mforce.action.MQTT_CONNECT_STATUS_CHANGED");
        }
    }
}
