/*
 * Handler owned by a ProgressDialogFragment that delivers delayed results: a message with what 2
 * carries a Result and goes to onDelayedResult, and any other message goes to the owner's
 * handleMessage.
 */
package cn.rallatra.mforce.ui.base;

import android.os.Handler;
import android.os.Message;

import cn.rallatra.data.Result;

final class CallbackMessageHandler extends Handler
{
	final ProgressDialogFragment owner;
	
	CallbackMessageHandler(ProgressDialogFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 2:
				this.owner.onDelayedResult((Result)msg.obj);
				break;
			default:
				// The boolean returned by the owner's handleMessage is ignored here.
				this.owner.handleMessage(msg);
				break;
		}
	}
}
