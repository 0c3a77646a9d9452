/*
 * Scrolls the fragment's scroll view to the top; posted to the member grid after loading, it does
 * nothing if either view is gone.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;

import cn.soldalix.mforce.R;

final class ScrollToTopRunnable implements Runnable {

	final OrganizationInfoFragment fragment;

	ScrollToTopRunnable(OrganizationInfoFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void run() {
		View view = fragment.getView();
		if (view != null) {
			view = view.findViewById(R.id.scroll);
			if (view != null) {
				view.scrollTo(0, 0);
			}
		}
	}
}
