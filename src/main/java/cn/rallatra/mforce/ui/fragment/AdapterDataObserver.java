/*
 * Relays every change or invalidation reported by a registered list adapter to the owning
 * fragment, so that its empty view, search bar and pull mode follow the new item count.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.DataSetObserver;

final class AdapterDataObserver extends DataSetObserver {

	final ListFragmentBase owner;
	
	AdapterDataObserver(ListFragmentBase owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onChanged() {
		owner.showOptionsDialog();
	}

	@Override
	public final void onInvalidated() {
		owner.showOptionsDialog();
	}
}
