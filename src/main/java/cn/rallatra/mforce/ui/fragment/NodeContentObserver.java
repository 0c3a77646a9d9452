/*
 * Turns each change under its registered URI into empty message 2 on the handler it was given,
 * unless that handler is null.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

final class NodeContentObserver extends ContentObserver {
	private Handler handler;

	public NodeContentObserver(Handler handler) {
		super(null);
		this.handler = handler;
	}

	@Override
	public final void onChange(boolean selfChange) {
		if (handler != null) {
			handler.sendEmptyMessage(2);
		}
	}
}
