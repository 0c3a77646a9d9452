/*
 * Month-based history table with two modes, chosen by whether the "history_table_user_id" argument
 * is set. Without it, the time row shows the current month and opens the SelectMonth picker on
 * click, a date row is added, and each bound row's params get its "real_time_data_value" as the
 * user id plus the shown date and the row name. With it, the month row is fixed and getHasInputKey
 * sends a per-user delete request instead of deferring to the superclass. Both request paths share
 * one page counter and report back through a WeakResultCallback on this object.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.WaitForAddRequest;
import cn.rallatra.mforce.logic.WaitForDeleteRequest;
import cn.rallatra.mforce.logic.WaitForRequester;
import cn.rallatra.mforce.ui.SelectMonth;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.common.table.TableView;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.Date;

public class HistoryTableFragment extends ListTimeItem {

	private Date date;

	/**
	 * Pre-incremented before each send on either path, so a fresh instance first sends page 1.
	 */
	private int page;

	private String month;
	
	private String userId;

	private void loadHistory(String term, Date date) {
		Context context = getHost().getContext();
		
		this.month = term;
		this.date = date;

		WaitForRequester requester = new WaitForRequester(context);
		// The term and date are stored before sending, so onGroupingChanged and onActivityResult
		// compare against the latest request. The progress indicator appears only when
		// sendAddRequest reports the request as sent.
		final String wholeDate = TimeFormatUtil.formatYearMonth(date);
		boolean sent = requester.sendAddRequest(term, "month", wholeDate, ++page, 
				new WeakResultCallback(this));

		if (sent) {
			showProgress();
		}
	}
	
	@Override
	protected final void getHasInputKey() {
		if(!StringUtil.isEmpty(userId)) {
			Context context = getHost().getContext();
			WaitForRequester requester = new WaitForRequester(context);
			// Uses the stored date. When called from onActivityResult, this is still the previous
			// month.
			final String wholeDate = TimeFormatUtil.formatYearMonth(date);
			boolean sent = requester.sendDeleteRequest(userId, wholeDate, ++page, 
					new WeakResultCallback(this));
			if (sent) {
				showProgress();
			}
		} else {
			super.getHasInputKey();
		}
	}

	protected final void dismissProgress() {
		final WidgetEnvironment environment = getHost();
		WidgetHelper.startIntentForResult(environment, 
				SelectMonth.buildMonthIntent(environment.getContext()), 3051);
	}

	@Override
	protected final int getPageIndex() {
		return page;
	}

	@Override
	protected final int onChildAdded(Request child) {
		int priority = 0;
		// Priority comes from either request data type; any other data, including null, gives 0.
		Object obj = child.getData();
		if (obj instanceof WaitForAddRequest) {
			priority = ((WaitForAddRequest) obj).getPriority();
		}else if (obj instanceof WaitForDeleteRequest) {
			priority = ((WaitForDeleteRequest) obj).getPriority();
		}
		
		return priority;
	}

	@Override
	protected final View loadView(View root, LayoutInflater inflater,
			ViewGroup container) {
		if (root == null) {
			final WidgetEnvironment environment = getHost();
			
			Bundle args = environment.getArguments();
			String key = "history_table_user_id";
			
			// Arguments must be non-null. A missing user id leaves userId null, which selects the
			// list mode.
			userId = args.getString(key);
			
			if(args.containsKey("history_table_time")) {
				String time = args.getString("history_table_time");
				if(!StringUtil.isEmpty(time)) {
					environment.getContext();
					date = TimeFormatUtil.parseDate(time);
				}
			}
			
			
			root = super.loadView(root, inflater, container);
		}
		return root;
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 3051: {
					String month = data.getStringExtra("time");
					// An empty or missing time extra ends handling without reloading.
					if (StringUtil.isEmpty(month)) {
						return;
					}
					
					getHost().getContext();
					Date date = TimeFormatUtil.parseGmtTime(month);
					// Only a change of year or month clears the rows and calls getHasInputKey.
					// That call still sees the old this.date; loadHistory then stores the picked
					// date and reuses the last term.
					if (this.date != null && (this.date.getYear() != date.getYear() 
							|| this.date.getMonth() != date.getMonth())) {
						setRows(null);
						getHasInputKey();
					}
					
					getTimeView().setText(TimeFormatUtil.formatMonthLabel(date, true));
					loadHistory(this.month, date);
				}
				break;
			// Request 3050 goes to the superclass; other codes and non-OK results are ignored.
			case 3050: {
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
			}
		}
	}

	@Override
	protected final void onTableReady(TableView table) {
		// User-id mode shows a fixed month, with no arrow and no click listener, and the label is
		// set only when a date is known.
		if(!StringUtil.isEmpty(userId)) {
			View view = addTimeRow(table);
			view.findViewById(R.id.arrow).setVisibility(View.GONE);

			if (date != null) {
				// 显示日期
				table.getContext();
				TextView textView = getTimeView();
				textView.setText(TimeFormatUtil.formatMonthLabel(date, true));
			}
		} else {
			View view = addTimeRow(table);
			
			TextView textView = getTimeView();
			table.getContext();
			// List mode always starts labelled with the current month, even if a time argument was
			// parsed.
			textView.setText(TimeFormatUtil.formatMonthLabel(new Date(), true));
    		view.findViewById(R.id.item).setOnClickListener(new HistoryDateClickListener(this));
			
			addDateRow(table);
			
		}
	}

	@Override
	protected final void onRowBound(TableItem rowView, final Bundle params) {
		// Only list mode fills row params. The row value becomes the next user id and the stored
		// date is formatted as its time, using the keys that loadView reads.
		if(StringUtil.isEmpty(userId)) {
			String key = params.getString("real_time_data_value");
			String keyUserId = "history_table_user_id";
			params.putString(keyUserId, key);
			
			String keyTime = "history_table_time";
			getHost().getContext();
			params.putString(keyTime, TimeFormatUtil.formatDate(date));
			
			String title = rowView.getCellText(0,
					"name", false);
			if (title != null) {
				params.putString("caption_title", title);
			}
		}
	}

	@Override
	protected final void onTableCreated(TableView table) {
		WidgetEnvironment environment = getHost();
		final View tip = environment.getInflater().inflate(
				R.layout.list_tip_item, table, false);

		TextView tv = (TextView) tip.findViewById(R.id.title);
		tv.setText(R.string.widget_history_table_tip);

		// The cast requires the title's parent in list_tip_item to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv
				.getLayoutParams();
		lp.topMargin = table.getContext().getResources()
				.getDimensionPixelSize(R.dimen.tip_padding_top);

		table.addFooterView(tip, null, false);
	}

	@Override
	protected final void requestData(String term) {
		// Falls back to the current date when no time argument or picked month exists yet.
		Date date = this.date != null ? this.date : new Date();
		loadHistory(term, date);
	}

	@Override
	protected final void onGroupingChanged(String term) {

		// A repeated term keeps the current rows.
		if (!StringUtil.equalsNonNull(this.month, term)) {
			setRows(null);
			getHasInputKey();
		}
	}
}
