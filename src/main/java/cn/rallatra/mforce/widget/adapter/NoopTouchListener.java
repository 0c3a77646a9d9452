/*
 * Touch listener bound to a list widget that never consumes events: it always returns false, so
 * normal touch handling continues.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.MotionEvent;
import android.view.View;

final class NoopTouchListener implements View.OnTouchListener {
	final ListWidgetBase owner;

	NoopTouchListener(
			ListWidgetBase owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
