/*
 * Passes scroll events on to the owning ListWidgetBase. When scrolling changes into touch
 * scrolling, it first hides the soft keyboard for whichever view holds focus.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import cn.rallatra.android.framework.util.UiUtil;

final class ListScrollListener implements AbsListView.OnScrollListener {
	/**
	 * Previous scroll state, so the keyboard is hidden once per drag rather than on every repeated
	 * touch-scroll report.
	 */
	private int lastScrollState;
	final ListWidgetBase owner;

	ListScrollListener(
			ListWidgetBase owner) {
		this.owner = owner;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		owner.onScroll(view, firstVisibleItem,
				visibleItemCount, totalItemCount);
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// hide the soft keyboard when the user starts dragging the list
		if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) && (lastScrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)) {
			View focus = view.getRootView().findFocus();
			if (focus != null) {
				Context context = focus.getContext();
				UiUtil.hideSoftInput(context, focus.getWindowToken());
			}
		}
		// Recorded before forwarding, so the next call compares against this state.
		lastScrollState = scrollState;
		owner.onScrollStateChanged(view, scrollState);
	}
}
