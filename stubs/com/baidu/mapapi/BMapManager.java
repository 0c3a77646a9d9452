// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: the map engine. This stand-in has no engine: init accepts any non-empty key.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;
	private String key;
	private boolean started;

	public BMapManager(Context context) {
		this.context = context;
	}

	/** True when a key is given; the listener (if any) is told 0 for a key, 300 for none. */
	public boolean init(String strKey, MKGeneralListener listener) {
		key = strKey;
		boolean ok = strKey != null && strKey.length() > 0;
		if (listener != null) {
			listener.onGetPermissionState(ok ? 0 : 300);
		}
		return ok;
	}

	public boolean start() {
		started = key != null;
		return started;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public Context getContext() {
		return context;
	}
}
