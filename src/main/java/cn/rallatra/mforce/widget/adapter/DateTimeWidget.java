/*
 * Date widget that keeps a date and time truncated to the minute, and on click opens the date-time
 * picker footer. Until a pick is made it reports a default of 18:00, computed once and cached.
 * Picks from a DateTimePickerWidget child are rejected if they are past or not allowed; otherwise
 * they are shown and stored.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimeWidget extends DateWidget {
	private Date time;

	private Date defaultTime;
	
	protected boolean useDefaultTime() {
		return true;
	}

	@Override
	protected void setDate(Date d) {
		if (d != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			// Seconds are zeroed, so 14:30:45 is stored as 14:30:00; milliseconds keep whatever
			// value they had.
			c.set(Calendar.SECOND, 0);
			d = c.getTime();
		}
		time = d;
	}

	@Override
	protected Date getDate(boolean prepare) {
		// Because the widget is modal, a prepare call returns null until an accepted pick has set
		// selected, which is what handleBack reports.
		if (prepare && isModal() && !handleBack()) {
			return null;
		} else if (useDefaultTime()) {
			if (time == null) {
				if (defaultTime == null) {
					defaultTime = new Date();
					Calendar c = Calendar.getInstance();
					c.setTime(defaultTime);
					int hour = c.get(Calendar.HOUR_OF_DAY);

					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.HOUR_OF_DAY, 18);
					// Example: at 09:15 the default is 18:00 today. At 13:00 (hour 13 > 12) it is
					// 18:00 tomorrow. Any time in hour 12 still gives today.
					if (hour > 12) {
						c.add(Calendar.DATE, 1);
					}
					defaultTime = c.getTime();
				}
				// The default is cached in defaultTime, so later calls return the same instant
				// even after the clock passes noon.
				return defaultTime;
			}
		}
		
		return time;
	}

	@Override
	protected boolean acceptsChild(Widget child) {
		if (child instanceof DateTimePickerWidget) {
			WidgetEnvironment host = getHost();
			DateTimePickerWidget dp = (DateTimePickerWidget) child;
			Date date = dp.getSelectedDate();

			// 选择的时间不能是已经过去的一切
			if (NetworkUtils2.isPastTime(date)) {
				WidgetHelper.showMessageRes(host, R.string.widget_select_passed_time);
				return false;
			}

			if (!isDateAllowed(date)) {
				return false;
			}

			selected = true;

			setValueText(formatDate(date));

			setDate(date);

			return true;
		}

		// Children of any other type are accepted with no change to the selection.
		return true;
	}

	@Override
	protected final boolean checkDate(Date date) {
		if (date == null && WidgetHelper.isNotNullEnabled(getProperty())) {
			WidgetHelper.showEmptySelectorMessage(getProperty(), getHost());
			return false;
		} else if (date != null) {
			if (NetworkUtils2.isPastTime(date)) {
				WidgetHelper.showMessageRes(getHost(), R.string.widget_select_passed_time);
				return false;
			}
		}
		return true;
	}

	@Override
	protected final String formatDate(Date date) {
		Context c = getHost().getContext();
		return TimeFormatUtil.formatRelativeDateTime(c, date.getTime());
	}

	@Override
	protected void onChildBound(Widget child) {
		DateTimePickerWidget dp = (DateTimePickerWidget) child;
		// getSelectedDate calls getDate(false), so the picker opens on the current selection or,
		// if nothing is picked, on the default time.
		dp.setDate(getSelectedDate());
	}

	@Override
	public void onClick(View v) {
		UiUtil.hideSoftInput(getHost().getContext(), v.getWindowToken());
		postActionWithFlag(this, ":footer:dateTimePicker", getKey(), true);
	}
}
