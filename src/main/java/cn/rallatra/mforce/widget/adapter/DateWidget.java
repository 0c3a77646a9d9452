/*
 * Input widget that holds one selected date, shows it formatted as its value text, and on submit
 * writes it into the message's schedule items. An initial value can come from three sources: the
 * widget_date_selector argument (plain DateWidget only), the haveCurrentTime property, or an
 * existing schedule item whose type matches getEndKey and whose status is not a delete marker.
 * Clicking opens a date picker footer, and acceptsChild validates the pick and sets selected.
 * Subclasses change behavior through getDate, setDate, checkDate, formatDate, getStateKey,
 * getStartDate, getEndKey and getExcludedKeys.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.AppManager;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetMessage;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DateWidget extends InputHintWidget {
	private Date date;

	/**
	 * Casts the message payload to Date; a payload of any other type throws ClassCastException.
	 */
	public static Date getDateValue(WidgetMessage arg) {
		return (Date) arg.getPayload();
	}

	/**
	 * Set once a picker choice is accepted. handleBack returns it, and DateTimeWidget's getDate
	 * depends on it.
	 */
	protected boolean selected;

	@Override
	protected final boolean handleBack() {
		return selected;
	}

	@Override
	protected View loadView(View view, LayoutInflater inflater, ViewGroup viewGroup) {
		if (view == null) {
			view = super.loadView(view, inflater, viewGroup);

			// Only the exact DateWidget class reads the argument, and only when the host is not
			// activated and not editing an app message. A parsed date returns early, so
			// haveCurrentTime cannot replace it.
			if (DateWidget.class.equals(getClass())) {
				WidgetEnvironment host = getHost();
				if (!host.isActivated() && !WidgetHelper.isEditingAppMsg(host)) {
					Bundle bundle = host.getArguments();
					if (bundle.containsKey("widget_date_selector")) {
						String dateString = bundle.getString("widget_date_selector");

						if (!StringUtil.isEmpty(dateString)) {
							host.getContext();
							Date date = TimeFormatUtil.parseGmtTime(dateString);
							if (date != null) {
								setDate(date);
								setValueText(formatDate(date));
								return view;
							}
						}
					}
				}
			}

			WidgetNode property = getProperty();
			// When haveCurrentTime is true, the widget is pre-filled with the moment the view is
			// created.
			if (property.hasKey("haveCurrentTime")) {
				if (WidgetHelper.isTrueProperty(property, "haveCurrentTime")) {
					Date now = new Date();
					setDate(now);
					setValueText(formatDate(now));
				}
			}
		}

		return view;
	}

	@Override
	protected void onPrepare(WidgetState dataMap) {
		MqttMessage dm = dataMap.getMessageContent();
		if (dm == null) {
			return;
		}

		View valueView = getValueView();
		if (valueView == null) {
			return;
		}

		// Only the first matching item is used, and the loop stops there even when that item's
		// time string is empty.
		List<ScheduleItem> dueDates = dm.getTimes();
		if (dueDates == null || dueDates.isEmpty()) {
			return;
		}

		String endKey = getEndKey();
		Context cxt = getHost().getContext();

		for (ScheduleItem dueDate : dueDates) {
			if (StringUtil.equalsNonNull(endKey, dueDate.getType())//
					&& !AppManager.isDeleteMarker(dueDate.getStatus())) {
				String timeStr = dueDate.getSetTime();
				if (!StringUtil.isEmpty(timeStr)) {
					Date d = TimeFormatUtil.parseGmtTime(timeStr);
					setDate(d);
					setValueText(formatDate(d));
				}

				break;
			}
		}
	}

	protected void setDate(Date d) {
		date = d;
	}

	@Override
	protected boolean submitData(WidgetState dataMap, boolean checkRequired) {
		// With prepare set, a modal subclass may return null while nothing has been picked, and
		// checkDate then treats the value as empty.
		Date date = getDate(true);
		if (checkRequired) {
			if (!checkDate(date)) {
				return false;
			}
		}

		MqttMessage dm = dataMap.getMessageContent();
		List<ScheduleItem> dueDates = dm.getTimes();
		if (dueDates != null && !dueDates.isEmpty()) {
			// Items whose type is in getExcludedKeys ("start" and "end" by default) are removed
			// first, so the start and end items written below replace the previous ones instead of
			// adding duplicates.
			String[] excludeKeys = getExcludedKeys();
			if (excludeKeys != null && excludeKeys.length > 0) {
				Iterator<ScheduleItem> it = dueDates.iterator();
				while (it.hasNext()) {
					ScheduleItem dueDate = it.next();
					String key = dueDate.getType();
					for (String exclude : excludeKeys) {
						if (StringUtil.equalsNonNull(key, exclude)) {
							it.remove();
							break;
						}
					}

				}
			}
		}

		// Without a date, the excluded items stay removed and no new item is added.
		if (date != null) {
			getHost().getContext();
			if (dueDates == null) {
				dueDates = new ArrayList<ScheduleItem>();
				dm.setTimes(dueDates);
			}

			// getStateKey gives the start item's time (the submit moment by default) and
			// getStartDate gives the end item's time (getDate(true) by default). A null from
			// either skips that item.
			Date startTime = getStateKey();
			if (startTime != null) {
				ScheduleItem dueDate = new ScheduleItem();
				dueDate.setSetTime(TimeFormatUtil.formatFullTime(startTime));
				dueDate.setType("start");
				dueDates.add(dueDate);
			}

			startTime = getStartDate();
			if (startTime != null) {
				ScheduleItem dueDate = new ScheduleItem();
				dueDate.setSetTime(TimeFormatUtil.formatFullTime(startTime));
				dueDate.setType(getEndKey());
				dueDates.add(dueDate);
			}
		}

		return true;
	}

	protected Date getDate(boolean prepare) {
		return date;
	}

	@Override
	protected boolean acceptsChild(Widget child) {
		WidgetEnvironment host = getHost();
		// The cast is unchecked, so only DatePickerFragment children may reach this method.
		DatePickerFragment picker = (DatePickerFragment) child;
		Date date = picker.getSelectedDate();

		// 选择的时间不能是已经过去的一切
		if (NetworkUtils2.isPastDate(date.getTime())) {
			WidgetHelper.showMessageRes(host, R.string.widget_select_passed_date);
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

	protected boolean checkDate(Date date) {
		// An empty date fails only when the property requires a value; a non-null date fails when
		// isPastDate reports it as past.
		if (date == null && WidgetHelper.isNotNullEnabled(getProperty())) {
			WidgetHelper.showEmptySelectorMessage(getProperty(), getHost());
			return false;
		} else if (date != null) {
			if (NetworkUtils2.isPastDate(date.getTime())) {
				WidgetHelper.showMessageRes(getHost(), R.string.widget_select_passed_date);
				return false;
			}
		}
		return true;
	}

	protected String formatDate(Date date) {
		getHost().getContext();
		return TimeFormatUtil.formatDate(date);
	}

	@Override
	protected void onChildBound(Widget child) {
		DatePickerFragment dp = (DatePickerFragment) child;
		Date d = getDate(false);
		if (d == null) {
			// With nothing selected, the picker opens on the current date.
			d = new Date();
		}
		dp.setDate(d);
	}

	@Override
	protected boolean isModal() {
		return true;
	}

	protected boolean isDateAllowed(Date date) {
		return true;
	}

	protected Date getStateKey() {
		return new Date();
	}

	protected String[] getExcludedKeys() {
		return new String[] { "start", "end" };
	}

	@Override
	public void onClick(final View v) {
		UiUtil.hideSoftInput(getHost().getContext(), v.getWindowToken());
		postActionWithFlag(this, ":footer:datePickerWithWeek", getKey(), true);
	}

	protected Date getStartDate() {
		return getDate(true);
	}

	protected String getEndKey() {
		return "end";
	}

	protected final Date getSelectedDate() {
		// Don't prepare
		Date date = getDate(false);
		return date;
	}

	@Override
	protected CharSequence getHintText() {
		return getHost().getContext().getString(R.string.widget_date_selector_time_hint);
	}

}
