package cn.rallatra.mforce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.NetworkUtils2;

/**
 * The application's receiver of connectivity changes. When the network comes back it makes sure
 * the core service is running again, and every change is handed to the in-process listeners of
 * the action.
 */
final class NetworkReceiver extends BroadcastReceiver {
	private final MForceApp app;

	NetworkReceiver(MForceApp app) {
		this.app = app;
	}

	final void register(Context context) {
		context.registerReceiver(this,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Any other action reaching this receiver is ignored, and nothing is dispatched for it.
		if (intent == null
				|| !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		boolean available = NetworkUtils2.isNetworkAvailable(context);
		AppLogger.logInfo("NetworkReceiver", String.format("network available: %b", available));
		// Only the main process restarts the core service; other processes only forward the
		// intent.
		if (available && app.mainProcess) {
			app.ensureCoreService();
		}
		// Listeners get every change, losses included, after the service check.
		app.dispatchIntent(intent);
	}
}
