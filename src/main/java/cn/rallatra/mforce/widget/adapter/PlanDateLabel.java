/*
 * Form row showing the period of a plan message, whose extension string selects day (0), week (1)
 * or month (2). deactivate takes the start and end times from the message's schedule items, sets
 * the matching key label and formats the value. The year is omitted when the date falls in the
 * current year. Any other type shows only the end date and leaves the key text unchanged.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlanDateLabel extends SingleLineFormItem {

	@Override
	protected void deactivate() {
		final WidgetEnvironment host = getHost();
		final Context context = host.getContext();
		final MqttMessage message = host.getAppInfo();
		final String scheduleType = message.getExtension();
		final List<ScheduleItem> times = message.getTimes();
		// With no schedule items the row is left as it was, arrow included.
		if (times == null || times.isEmpty()) {
			return;
		}

		final Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		final int nowYear = now.get(Calendar.YEAR);

		String setTimeStart = null;
		String setTimeEnd = null;

		// Later items of the same type overwrite earlier ones, so the last start and the last end
		// win.
		for (ScheduleItem time : times) {
			String type = time.getType();
			if ("start".equals(type)) {
				setTimeStart = time.getSetTime();
			}

			if ("end".equals(type)) {
				setTimeEnd = time.getSetTime();
			}
		}

		if (String.valueOf(0).equals(
				scheduleType)) {// day

			setKeyText(context.getString(R.string.plan_day));
			if (!StringUtil.isEmpty(setTimeEnd)) {
				final Date endTime = TimeFormatUtil.parseGmtTime(setTimeEnd);
				// now is reused as a scratch calendar once the current year has been saved.
				now.setTime(endTime);
				final int endYear = now.get(Calendar.YEAR);
				final String day = (nowYear != endYear) ? TimeFormatUtil
						.formatDate(endTime) : TimeFormatUtil
						.formatChineseMonthDay(endTime);
				setValueText(day);
			}
		} else if (String.valueOf(1).equals(
				scheduleType)) {// week

			setKeyText(context.getString(R.string.plan_week));
			if (!StringUtil.isEmpty(setTimeStart)
					&& !StringUtil.isEmpty(setTimeEnd)) {
				final Date startTime = TimeFormatUtil
						.parseGmtTime(setTimeStart);
				final Date endTime = TimeFormatUtil.parseGmtTime(setTimeEnd);

				now.setTime(startTime);
				final int startYear = now.get(Calendar.YEAR);
				String startDay = null;
				String endDay = null;
				// Both ends use one format, chosen by the start date's year alone. A week that
				// starts this year but ends in the next still shows month and day only.
				if (startYear != nowYear) {
					startDay = TimeFormatUtil.formatDate(startTime);
					endDay = TimeFormatUtil.formatDate(endTime);
				} else {
					startDay = TimeFormatUtil.formatChineseMonthDay(startTime);
					endDay = TimeFormatUtil.formatChineseMonthDay(endTime);
				}

				final String interval = context.getString(
						R.string.widget_week_interval_fmt, startDay, endDay);

				setValueText(interval);
			}
		} else if (String.valueOf(2).equals(
				scheduleType)) {// month
			setKeyText(context.getString(R.string.plan_month));
			if (!StringUtil.isEmpty(setTimeEnd)) {
				final Date endTime = TimeFormatUtil.parseGmtTime(setTimeEnd);
				now.setTime(endTime);
				// Calendar.MONTH is zero-based, so January becomes 1; the year is added only when
				// it differs from the current one.
				final int month = now.get(Calendar.MONTH) + 1;
				final int endYear = now.get(Calendar.YEAR);
				final String monthString = (nowYear != endYear) ? context
						.getString(R.string.widget_year_month_fmt,
								String.valueOf(endYear), String.valueOf(month))
						: context.getString(R.string.widget_month_only_fmt,
								String.valueOf(month));

				setValueText(monthString);
			}
		} else {
			// Unknown types format like day but keep the existing key text.
			if (!StringUtil.isEmpty(setTimeEnd)) {
				final Date endTime = TimeFormatUtil.parseGmtTime(setTimeEnd);
				now.setTime(endTime);
				final int endYear = now.get(Calendar.YEAR);
				final String day = (nowYear != endYear) ? TimeFormatUtil
						.formatDate(endTime) : TimeFormatUtil
						.formatChineseMonthDay(endTime);
				setValueText(day);
			}
		}
		setArrowVisible(false);
	}

	@Override
	protected boolean isChildClickable() {
		return false;
	}

}
