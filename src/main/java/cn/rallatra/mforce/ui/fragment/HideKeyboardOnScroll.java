/*
 * Hides the soft keyboard when the user starts dragging a list, reaching it through whichever view
 * in the list's window holds focus at that moment.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import cn.rallatra.android.framework.util.UiUtil;

final class HideKeyboardOnScroll implements OnScrollListener {

	final ListFragmentBase owner;

	HideKeyboardOnScroll(ListFragmentBase owner) {
		this.owner = owner;
	}
	
	/**
	 * Keeps the previous state, so the keyboard is hidden only on the change into touch scrolling
	 * and not on repeated touch-scroll reports.
	 */
	private int scrollState;
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView view,
			int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            if (this.scrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            	View focus = view.getRootView().findFocus();
            	if (focus != null) {
            		UiUtil.hideSoftInput(focus.getContext(), focus.getWindowToken());
            	}
            }
        }
		// Recorded after the check so that the next call compares against this one.
		this.scrollState = scrollState;
	}
}
