// Replacement of Android-PullToRefresh (com.handmark.pulltorefresh.library), written from the app's callers:
// OnRefreshListener under its one-letter name i. The view calls onRefresh, which hands on to a(..)
// (the name most implementers override); both do nothing unless overridden.
package com.handmark.pulltorefresh.library;

public interface i {

	default void onRefresh(PullToRefreshBase refreshView) {
		a(refreshView);
	}

	default void a(PullToRefreshBase refreshView) {
	}
}
