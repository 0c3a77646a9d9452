/*
 * Handler that routes each message to its MFBaseActivity, trying handleInternalMessage first and
 * passing the message to handleMessage only when that returns false.
 */
package cn.rallatra.mforce.ui.base;

import android.os.Handler;
import android.os.Message;

final class ActivityMessageHandler extends Handler
{
	private MFBaseActivity activity;
	
	public ActivityMessageHandler(MFBaseActivity activity)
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
