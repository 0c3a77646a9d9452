// Plain stand-in for ShareSDK (cn.sharesdk), written from the app's callers: starts and stops the SDK (it only counts whether it is started).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static int started;

	public static synchronized void initSDK(Context context) {
		started++;
	}

	public static synchronized void stopSDK(Context context) {
		if (started > 0) {
			started--;
		}
	}

	public static synchronized boolean isStarted() {
		return started > 0;
	}
}
