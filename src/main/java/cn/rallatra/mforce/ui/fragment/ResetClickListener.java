/*
 * Footer click handler that starts a pull refresh on the fragment's list and makes sure its
 * refresh handler exists, doing nothing while a refresh is already running.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;

import cn.rallatra.mforce.ui.view.ClickAction;

final class ResetClickListener implements View.OnClickListener {

	final ListFragmentBase owner;

	ResetClickListener(final ListFragmentBase owner) {
		this.owner = owner;
	}

	@Override
	public final synchronized void onClick(View v) {
		if (!owner.pullListView.isRefreshing()) {
            owner.pullListView.setRefreshing();
            owner.ensureRefreshHandler();
		}
	}
}
