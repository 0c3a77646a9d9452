/*
 * Turns each received intent into a message with what 1 on the given handler, for
 * LoginBaseFragment.handleMessage to process on that handler's thread.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Handler;

import cn.rallatra.mforce.IntentHandler;

final class LoginMessageForwarder extends IntentHandler {
    private Handler handler;

    public LoginMessageForwarder(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected final void handleIntent(Intent intent) {
        handler.obtainMessage(1, intent).sendToTarget();
    }
}
