/*
 * Content observer that, on any change to the watched URI, posts message 2 to the given handler,
 * which the share list's handler treats as a share-count refresh.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

final class ListObserver extends ContentObserver {

	private Handler handler;

	public ListObserver(Handler handler) {
		super(handler);
		this.handler = handler;
	}

	@Override
	public final void onChange(boolean selfChange) {
		if(handler != null) {
			handler.sendEmptyMessage(2);
		}
	}
}
