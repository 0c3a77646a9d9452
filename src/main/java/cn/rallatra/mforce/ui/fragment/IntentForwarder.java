/*
 * Turns each handled intent into a message with what value 2 and the intent as its object, then
 * posts it to the given handler so the intent is processed on that handler's thread.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Handler;

import cn.rallatra.mforce.IntentHandler;

final class IntentForwarder extends IntentHandler {
    private Handler handler;
    public IntentForwarder(Handler handler) {
        this.handler = handler;
    }
    @Override
    protected final void handleIntent(Intent intent) {
        handler.obtainMessage(0x2, intent).sendToTarget();
    }
}
