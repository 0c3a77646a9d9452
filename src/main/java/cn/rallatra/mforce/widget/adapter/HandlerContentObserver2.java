/*
 * Turns each content-change notification into empty message 1 on the given Handler; when no
 * Handler was supplied, changes are dropped.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

final class HandlerContentObserver2 extends ContentObserver {

	private Handler handler;

	public HandlerContentObserver2(Handler handler) {
		super(null);
		this.handler = handler;
	}

	@Override
	public final void onChange(boolean selfChange) {
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
	}

}
