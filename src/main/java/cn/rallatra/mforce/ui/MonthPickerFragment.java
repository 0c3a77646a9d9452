/*
 * Lists the current month and the five months before it, oldest first, and returns the picked
 * month to the caller. onActivityCreated builds the dates and gives them to MonthAdapter.
 * onItemClick formats the chosen date with formatFullTime and returns it under the "time" extra
 * through finishWithResult.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class MonthPickerFragment extends DualPanelFragment implements
	View.OnClickListener, AdapterView.OnItemClickListener {

    public static MonthPickerFragment newInstance() {
	return new MonthPickerFragment();
    }

    private ListView listView;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	this.listView = (ListView) view.findViewById(R.id.list);
	this.listView.setOnItemClickListener(this);
	UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
	UiUtils.setTextViewRes(view, R.string.select_month_title);
	view.findViewById(R.id.window)
		.setBackgroundResource(R.drawable.bg_window);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	ArrayList<Date> months = new ArrayList<Date>();
	Calendar calendar = Calendar.getInstance();
	// The loop subtracts a month before each add, so starting one month ahead makes its first
	// entry the current month. Moving to day 1 first also keeps each later subtraction clear of
	// month-end clamping. Example: on 15 March the calendar moves to 1 April, and the loop yields
	// March, February, January, December, November and October.
	calendar.add(Calendar.MONTH, 1);
	calendar.set(Calendar.DAY_OF_MONTH, 1);
	for (int i = 0; i < 6; i++) {
	    calendar.add(Calendar.MONTH, -1);
	    // Inserting at index 0 reverses the order, so the list reads from the oldest month to the
	    // current one.
	    months.add(0, calendar.getTime());
	}

	MonthAdapter adapter = new MonthAdapter(getActivity());
	adapter.setDates(months);
	this.listView.setAdapter(adapter);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public final void onClick(View v) {
	switch (v.getId()) {
	    case R.id.title_left_btn:
		getActivity().onBackPressed();
	}
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
	    int position, long id) {
	Intent result = new Intent();
	getActivity();
	// The returned value is the first day of the month, still carrying the current time of day.
	result.putExtra("time", TimeFormatUtil.formatFullTime((Date) parent.getItemAtPosition(position)));
	finishWithResult(result);
    }

}
