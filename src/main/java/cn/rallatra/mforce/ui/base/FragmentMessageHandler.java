/*
 * Handler that routes each message to its MFBaseFragmentActivity, trying handleInternalMessage
 * first and falling back to handleMessage only when that returns false.
 */
package cn.rallatra.mforce.ui.base;

import android.os.Handler;
import android.os.Message;

final class FragmentMessageHandler extends Handler
{
	private MFBaseFragmentActivity activity;
	
	public FragmentMessageHandler(MFBaseFragmentActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		if (!activity.handleInternalMessage(msg))
			activity.handleMessage(msg);
	}
}
