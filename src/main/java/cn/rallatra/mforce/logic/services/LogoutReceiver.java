/*
 * Listens for the ready-to-logout broadcast and, when it arrives, has the CoreService passed in
 * cancel its pending tasks.
 */
package cn.rallatra.mforce.logic.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LogoutReceiver extends BroadcastReceiver {

	final CoreService service;

	LogoutReceiver(final CoreService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// A null intent or any other action does nothing.
		String action = intent != null ? intent.getAction() : null;
		if ("cn.soldalix.mforce.action.MQTT_READY_TO_LOGOUT".equals(action)) {
			service.cancelPendingTasks();
		}
	}

}
