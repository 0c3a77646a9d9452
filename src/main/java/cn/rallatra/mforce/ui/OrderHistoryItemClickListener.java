/*
 * Handles taps on order history rows by sending the tapped record's message id back through the
 * owning fragment.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.mforce.logic.ShortRecord;

final class OrderHistoryItemClickListener implements AdapterView.OnItemClickListener {

	final OrderHistoryFragment owner;

	OrderHistoryItemClickListener(OrderHistoryFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignore clicks on header views
		if (!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
			ShortRecord data = (ShortRecord) parent.getItemAtPosition(position);
			Intent intent = new Intent();
			// The record's name field carries the message id read from the query's second column.
			intent.putExtra("msgId", data.name);
			owner.finishWithResult(intent);
		}
	}

}
