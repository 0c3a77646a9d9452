/*
 * Click listener that calls the table's dismissProgress, which opens the month picker under
 * request 3051.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

final class HistoryDateClickListener implements View.OnClickListener {
	final HistoryTableFragment history;

	HistoryDateClickListener(HistoryTableFragment hsf) {
		this.history = hsf;
	}

	@Override
	public final void onClick(View v) {
		history.dismissProgress();
	}
}
