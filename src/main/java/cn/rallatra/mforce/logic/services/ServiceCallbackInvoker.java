/*
 * Holds at most one ServiceCallback and forwards service events to it: progress reports, intents
 * through dispatch, and state queries. Failures that mean the client process has died are dropped
 * silently; other remote errors are logged. onServiceReady calls five CoreService methods in a
 * fixed sequence.
 */
package cn.rallatra.mforce.logic.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import cn.rallatra.mforce.ServiceCallback;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.utils.AppLogger;

public final class ServiceCallbackInvoker {

	/**
	 * Null until setCallback is called; each method that uses it checks it first and skips the
	 * call when it is null.
	 */
	private ServiceCallback callback;
	
	private Context context;

	private CoreService service;

	ServiceCallbackInvoker(final Context context, final CoreService service) {
		this.context = context;
		this.service = service;
	}

	protected final synchronized void clear() {
	}

	protected final synchronized void setCallback(
			final ServiceCallback callback) {
		this.callback = callback;
	}

	public final void notifyProgressChanged(String table, final String file,
			final long progress, final long total, final long extra) {
		if (callback != null) {
			try {
				callback.reportEvent(table, file, progress, total, extra);
			} catch (DeadObjectException e) {
				// Ignore.
			} catch (RemoteException e) {
				AppLogger.logWarnWithError("ServiceCallbackInvoker", "NotifyProgressChanged error.", e);
			}
		}
	}

	public final synchronized boolean dispatch(final Intent pIntent) {

		boolean result = true;

		// An intent without an action throws before the callback is checked, even when no callback
		// is set.
		if (pIntent.getAction() == null) {
			throw new RuntimeException(
					"ServiceCallbackInvoker.callback but action is null.");
		}

		if (callback != null) {
			try {
				callback.dispatchIntent(pIntent);
			} catch (DeadObjectException e) {
				// Ignore.
			} catch (RemoteException e) {
				AppLogger.logWarnWithError("ServiceCallbackInvoker", "Callback error.", e);
				// TransactionTooLargeException exists from API 15 on; only that case turns the
				// result to false, so a caller can tell an oversized intent from other failures,
				// which still return true.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					if (e instanceof TransactionTooLargeException) {
						result = false;
					}
				}
			}
		}

		return result;

	}

	public final void notifyUserInfoChanged() {
		Intent intent = new Intent(
				"cn.soldalix.mforce.action.USER_INFO_CHANGED");
		intent
				.putExtra("user_info",
						UserInfo.getInstance());
		dispatch(intent);
	}

	public final void onServiceReady() {
		service.startUserTransferTask();
		service.startDownloadTask();
		service.enableSensorInteface();
		service.processCachedTopics();
		service.reportIfGreaterThan();
	}

	public final int getState() {
		// 0 when no callback is set or the remote call fails.
		int result = 0;
		if (callback != null) {
			try {
				result = callback.getServiceState();
			} catch (RemoteException e) {
				// Ignore.
			}
		}
		return result;
	}

}
