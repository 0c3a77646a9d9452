/*
 * Turns MQTT receive broadcasts into status checks. The start action keeps the status views up for
 * 30 s, and any other action, such as the end action, keeps them up for 3 s.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Intent;

import cn.rallatra.mforce.IntentHandler;

final class MqttMessageReceiver extends IntentHandler {

    MqttMessageReceiver(DataStatusManager manager) {
        super();
        this.manager = manager;
    }

    final DataStatusManager manager;

    @Override
    protected final void handleIntent(Intent intent) {
        if ("cn.soldalix.mforce.action.RECV_MQTT_MSG_START".equals(intent.getAction()))
            this.manager.scheduleStatusCheck(true);
        else
            this.manager.scheduleStatusCheck(false);
    }
}
