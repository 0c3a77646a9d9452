// Replacement of Android-PullToRefresh (com.handmark.pulltorefresh.library), written from the app's callers:
// OnPullEventListener under its one-letter name k. The view calls onPullEvent, which hands on to
// onPullStateChanged, which hands on to a(..); implementers override whichever name they use.
package com.handmark.pulltorefresh.library;

public interface k {

	default void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {
		onPullStateChanged(refreshView, state, direction);
	}

	default void onPullStateChanged(PullToRefreshBase refreshView, PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {
		a(refreshView, state, direction);
	}

	default void a(PullToRefreshBase refreshView, PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {
	}
}
