/*
 * Reacts to the reconnect broadcast: only when the connector's state is 0 does it start a
 * ReconnectThread, so the check runs off the thread that delivers onReceive.
 */
package cn.rallatra.mforce.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ReconnectReceiver extends BroadcastReceiver {

	final ReconnectScheduler scheduler;

	ReconnectReceiver(ReconnectScheduler scheduler) {
		super();
		this.scheduler = scheduler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (scheduler.connector.getConnectionState() == 0) {
			new ReconnectThread(this).start();
		}
	}
}
