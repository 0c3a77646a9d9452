/*
 * Broadcast receiver that finishes the activity it was built for whenever any broadcast reaches
 * it, ignoring the intent's contents.
 */
package cn.rallatra.mforce.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

final class ActivityFinishReceiver extends BroadcastReceiver
{
	/**
	 * Held weakly so a registered receiver does not keep the activity alive; once the activity is
	 * collected, onReceive does nothing.
	 */
	private WeakReference<Activity> activityRef;
	
	public ActivityFinishReceiver(Activity activity)
	{
		this.activityRef = new WeakReference<Activity>(activity);
	}
	
	@Override
    public final void onReceive(Context context, Intent intent)
    {
		Activity activity = activityRef.get();
		if (activity != null)
			activity.finish();
    }
}
