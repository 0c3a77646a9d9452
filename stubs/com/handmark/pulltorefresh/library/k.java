// Replacement of Android-PullToRefresh (com.handmark.pulltorefresh.library), written from the app's callers:
// OnPullEventListener under its one-letter name k. The view calls onPullEvent, which hands on to
// onPullStateChanged, then onRefreshStateChanged, then a(..): the names the app's listeners use
// (TableListFragment2, PageListWidget, ShareCardList, the rest); each overrides the one it uses.
package com.handmark.pulltorefresh.library;

public interface k {

	default void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {
		onPullStateChanged(refreshView, state, direction);
	}

	default void onPullStateChanged(PullToRefreshBase refreshView, PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {
		onRefreshStateChanged(refreshView, state, direction);
	}

	default void onRefreshStateChanged(PullToRefreshBase refreshView, PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {
		a(refreshView, state, direction);
	}

	default void a(PullToRefreshBase refreshView, PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {
	}
}
