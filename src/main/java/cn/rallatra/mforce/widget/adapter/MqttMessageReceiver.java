/*
 * Forwards each received intent to the owning reply list's handler12 as message what 1, where
 * MqttMessageHandler processes it on that handler's thread.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;

import cn.rallatra.mforce.IntentHandler;

public final class MqttMessageReceiver extends IntentHandler{

    final AppMsgReplyList owner;

    public MqttMessageReceiver(AppMsgReplyList owner) {
        this.owner = owner;
    }

    @Override
    protected final void handleIntent(Intent intent) {
        owner.handler12.sendMessage(owner.handler12.obtainMessage(1, intent));
    }
}
