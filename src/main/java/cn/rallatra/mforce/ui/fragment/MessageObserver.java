/*
 * Turns content-change notifications into an empty Handler message with a fixed what code.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

final class MessageObserver extends ContentObserver {
	private Handler handler;
	private int what;

	public MessageObserver(Handler handler, int what) {
		// With no handler given to the superclass, onChange runs on the notifying thread; sending
		// a message moves the work onto the handler's thread.
		super(null);
		this.handler = handler;
		this.what = what;
	}

	@Override
	public final void onChange(boolean flag) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}
}
