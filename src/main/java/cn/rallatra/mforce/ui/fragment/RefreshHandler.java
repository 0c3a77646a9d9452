/*
 * Handles any message by clearing the fragment's refreshing flag and, only while the fragment is
 * added and has a pull list, ending the pull-to-refresh animation.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {

	final ListFragmentBase owner;
	
	RefreshHandler(final ListFragmentBase owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// Cleared first so the flag resets even when the fragment is no longer added.
		owner.refreshing = false;
		 if (owner.isAdded()) {
            if (owner.pullListView != null) {
            	owner.pullListView.onRefreshComplete();
            }
        }
	}
}
