// Replacement of the app's own MFPullToRefreshListView (kept in the Android-PullToRefresh package), written from its callers:
// a PullToRefreshListView with readable names for the calls TableListFragment2 and its helpers make.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MFPullToRefreshListView extends PullToRefreshListView {

	public MFPullToRefreshListView(Context context) {
		super(context);
	}

	public MFPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MFPullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
	}

	public ListView getListView() {
		return getRefreshableView();
	}

	public void addFooterView(View footer) {
		getRefreshableView().addFooterView(footer);
	}

	public void refreshComplete() {
		onRefreshComplete();
	}

	/** Shows the refreshing state where it is (no scroll), as a load starts. */
	public void startRefresh() {
		setRefreshing(false);
	}

	/** Shows the refreshing state and scrolls the loading view into sight. */
	public void showLoadingIndicator() {
		setRefreshing();
	}

	public void setupRefreshView() {
		h();
	}

	public void setupHeader() {
		y();
	}

	public void setupLoadingLayout() {
		A();
	}

	public void setupScrolling() {
		x();
	}

	/** The inner list draws no divider under its footers (the pull footer). */
	public void setupListView() {
		getRefreshableView().setFooterDividersEnabled(false);
	}

	/** Makes sure pulling from the end (the footer) is on, keeping pulling from the start if set. */
	public void enableFooter() {
		Mode mode = getMode();
		if (mode == Mode.DISABLED) {
			setMode(Mode.PULL_FROM_END);
		} else if (mode == Mode.PULL_FROM_START) {
			setMode(Mode.BOTH);
		}
	}
}
