/*
 * Posts each received intent to the Handler as message 1 carrying the intent, so handling happens
 * on that Handler's thread.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.os.Handler;

import cn.rallatra.mforce.IntentHandler;

final class HandlerIntentReceiver extends IntentHandler {
	private Handler handler;
	
	HandlerIntentReceiver(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	protected final void handleIntent(Intent intent) {
		handler.obtainMessage(1, intent).sendToTarget();
	}
	
}
