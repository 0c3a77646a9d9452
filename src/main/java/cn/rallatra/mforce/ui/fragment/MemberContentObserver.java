/*
 * Turns each change under its registered URI into empty message 1 on the handler it was given,
 * unless that handler is null.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

final class MemberContentObserver extends ContentObserver {
	private Handler handler;

	public MemberContentObserver(Handler handler) {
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
