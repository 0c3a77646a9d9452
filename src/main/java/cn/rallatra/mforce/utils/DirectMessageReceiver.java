/*
 * Forwards broadcasts to a DirectMessageSender's handler. Reply intents become handler message
 * what 0 and send-failure intents become what 1, and both are handled in the sender's
 * handleMessage. The sender is held only through a weak reference, so once it is collected,
 * intents are dropped.
 */
package cn.rallatra.mforce.utils;

import android.content.Intent;

import cn.rallatra.mforce.IntentHandler;

import java.lang.ref.WeakReference;

final class DirectMessageReceiver extends IntentHandler {
    private WeakReference<DirectMessageSender> senderRef;

    public DirectMessageReceiver(DirectMessageSender dm) {
        this.senderRef = new WeakReference<DirectMessageSender>(dm);
    }
    
    @Override
    protected final void handleIntent(Intent i) {
        DirectMessageSender dm = senderRef.get();
        if (dm != null) {
            String action = i.getAction();
            
            if ("cn.soldalix.mforce.action.RECV_MQTT_MSG".equals(action)) {
                dm.handler.obtainMessage(0, i).sendToTarget();
            } else if ("cn.soldalix.mforce.action.SEND_MESSAGE_DIRECTLY_FAILED"
                    .equals(action)) {
                dm.handler.obtainMessage(1, i).sendToTarget();
            }
        }
    }
}
