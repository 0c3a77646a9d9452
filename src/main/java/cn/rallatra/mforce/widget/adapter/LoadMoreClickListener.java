package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.ui.view.ClickAction;

final class LoadMoreClickListener implements View.OnClickListener {
	final ListWidgetBase owner;

	LoadMoreClickListener(
			ListWidgetBase owner) {
		this.owner = owner;
	}

	/**
	 * Runs only while pullListView is not refreshing. The delayed reset handler is created once,
	 * before the next page is requested, so later callbacks have a handler to schedule on.
	 */
	@Override
	public final synchronized void onClick(View v) {
		if (!owner.pullListView
				.isRefreshing()) {
			owner.pullListView
					.performClick();
			if (owner.refreshHandler == null) {
				owner.refreshHandler = new DelayedResetHandler(owner);
			}
			owner.loadNextPage();
		}
	}
}
