/*
 * Background thread that makes one service call and then runs the callback, even if the call
 * throws.
 */
package cn.rallatra.mforce.utils;

public final class LogoutThread extends Thread {

	private final CompletionCallback callback;

	public LogoutThread(CompletionCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		try {
			ServiceCalls.isConnected();
		} catch (Exception e) {
			AppLogger.logError("Utility", "Service logout error.", e);
		}

		// A null callback is allowed.
		if (callback != null)
			callback.onComplete();
	}

}
