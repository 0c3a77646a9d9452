/*
 * Content observer that posts message 5 on every change; the share list's handler answers it by
 * flagging new messages and loading all items.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

final class NewMsgObserver extends ContentObserver {

	public NewMsgObserver(Handler handler) {
		super(handler);
		this.handler = handler;
	}

	private Handler handler;

	@Override
	public final void onChange(boolean selfChange) {
		if(handler != null) {
			handler.sendEmptyMessage(5);
		}
	}
}
