/*
 * Forwards both data-set changes and invalidations from the adapter to
 * ListWidgetBase.refreshFooterState, so the owner's footer follows the data.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.DataSetObserver;

final class AdapterDataObserver extends DataSetObserver {
	final ListWidgetBase owner;

	AdapterDataObserver(
			ListWidgetBase owner) {
		this.owner = owner;
	}

	@Override
	public final void onChanged() {
		ListWidgetBase.refreshFooterState(owner);
	}

	@Override
	public final void onInvalidated() {
		ListWidgetBase.refreshFooterState(owner);
	}
}
