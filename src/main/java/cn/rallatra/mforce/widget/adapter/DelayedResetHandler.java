package cn.rallatra.mforce.widget.adapter;

import android.os.Handler;
import android.os.Message;

final class DelayedResetHandler extends Handler {
	final ListWidgetBase owner;

	DelayedResetHandler(
			ListWidgetBase owner) {
		this.owner = owner;
	}

	/**
	 * The message content is ignored; every message clears refreshQueued before calling
	 * finishRefresh.
	 */
	@Override
	public final void handleMessage(Message msg) {
		owner.refreshQueued = false;
		ListWidgetBase.finishRefresh(owner);
	}
}
