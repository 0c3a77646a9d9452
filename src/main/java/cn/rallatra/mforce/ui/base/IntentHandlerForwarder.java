/*
 * IntentHandler that hands each intent to a Handler as a message with what 1 and the intent as
 * obj, so it is processed on that handler's thread.
 */
package cn.rallatra.mforce.ui.base;

import android.content.Intent;
import android.os.Handler;

import cn.rallatra.mforce.IntentHandler;

final class IntentHandlerForwarder extends IntentHandler
{
	private Handler handler;
	
	public IntentHandlerForwarder(Handler handler)
	{
		this.handler = handler;
	}
	
	@Override
    protected final void handleIntent(Intent intent)
    {
		handler.obtainMessage(1, intent).sendToTarget();
    }
}
