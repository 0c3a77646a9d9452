/*
 * Footer tap handler for TableListFragment2: unless the table is already refreshing, it shows the
 * loading indicator and requests the next page.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

final class FooterClickListener implements View.OnClickListener {

	final TableListFragment2 owner;

	FooterClickListener(TableListFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public final synchronized void onClick(View view) {
		if (!owner.table.isRefreshing()) {
			owner.table.showLoadingIndicator();
			owner.getHasInputKey();
		}
	}
}
