/*
 * Date widget whose value is a TimeInterval chosen as a day, week or month rather than a single
 * date. loadView reads three inputs: the period kinds offered, from timeType; whether past periods
 * may be picked, from isSelectPassTime; and a starting interval, from plan_time_info. It falls
 * back to a default interval built from today. The interval then feeds the inherited submit: its
 * start becomes the start item, its end is both the checked date and the end item, and its type is
 * saved as the message extension.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.TimeInterval;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.Calendar;
import java.util.Date;

public class DayWeekMonthTimeWidget extends DateWidget {
	private TimeInterval timeInfo;
	private int[] timeTypes;
	private boolean passTimeSelectable;

	@Override
	protected final View loadView(View view, LayoutInflater inflater, ViewGroup viewGroup) {
		if (view == null) {
			view = super.loadView(view, inflater, viewGroup);
			WidgetNode property = getProperty();

			boolean passTime = WidgetHelper.isTrueProperty(property, "isSelectPassTime");
			passTimeSelectable = passTime;
			
			if (property.hasKey("timeType")) {
				String timeType = property.getString("timeType");
				if (!StringUtil.isEmpty(timeType)) {
					// Example: "day,month,year" gives codes [0, 2] with i = 2, because unknown
					// tokens are skipped and the array is trimmed to the i codes recognised.
					// Tokens are not trimmed, so in "day, week" only "day" matches.
					String[] types = timeType.split(",");
					int[] timeTypes = new int[types.length];
					int i = 0;
					// 0 = day, 1 = week, 2 = month
					for (String t : types) {
						if ("day".equals(t)) {
							timeTypes[i++] = 0;
						} else if ("week".equals(t)) {
							timeTypes[i++] = 1;
						} else if ("month".equals(t)) {
							timeTypes[i++] = 2;
						}
					}

					// When no token is recognised, timeTypes stays null and the picker receives
					// null types.
					if (i > 0) {
						this.timeTypes = new int[i];
						System.arraycopy(timeTypes, 0, this.timeTypes, 0, i);
					}
				}
			}

			Bundle args = getHost().getArguments();
			if (args != null && args.containsKey("plan_time_info")) {
				String timeStr = args.getString("plan_time_info");
				timeInfo = TimeInterval.fromJson(timeStr);
			}

			// initPicker acts only when no interval came from the arguments.
			initPicker();
			if (timeInfo != null) {
				setValueText(timeInfo.getText());
			}
		}

		return view;
	}

	private void initPicker() {
		// The default depends only on the first configured code. Code 0 gives today's day range
		// with type 0, code 2 gives today's month range with type 2, and anything else, including
		// no codes, gives getDayRangeOffset's range with type 1.
		if (timeInfo == null) {
			Context c = getHost().getContext();
			if (timeTypes != null && timeTypes.length > 0) {
				if (timeTypes[0] == 0) {
					Calendar cal = Calendar.getInstance();
					Date now = cal.getTime();
					String today = TimeFormatUtil.formatDate(now);
					timeInfo = TimeFormatUtil.buildDayRange(c, today, 0, cal.get(Calendar.YEAR));
					timeInfo.setType(0);
					return;
				} else if (timeTypes[0] == 2) {
					Calendar cal = Calendar.getInstance();
					Date now = cal.getTime();
					String today = TimeFormatUtil.formatDate(now);
					timeInfo = TimeFormatUtil.getMonthRangeOffset(c, today, 0, cal.get(Calendar.YEAR));
					timeInfo.setType(2);
					return;
				}
			}

			Calendar cal = Calendar.getInstance();
			Date now = cal.getTime();
			String today = TimeFormatUtil.formatDate(now);
			timeInfo = TimeFormatUtil.getDayRangeOffset(c, today, 0);
			timeInfo.setType(1);
		}
	}

	@Override
	protected final boolean submitData(WidgetState dataMap, boolean checkRequired) {
		// The extension is written only after the base submit succeeds, so a failed check leaves
		// it untouched; with no interval the type written is 0.
		boolean saved = super.submitData(dataMap, checkRequired);
		if (saved) {
			int timeType = timeInfo != null ? timeInfo.getType() : 0;
			dataMap.getMessageContent().setExtension(String.valueOf(timeType));
		}

		return saved;
	}

	@Override
	protected final Date getDate(boolean prepare) {
		// Without an interval, the date falls back to the inherited date field.
		return timeInfo != null ? timeInfo.getEndTime() : super.getDate(prepare);
	}

	@Override
	protected final boolean acceptsChild(Widget child) {
		DayWeekMonthWidget ft = (DayWeekMonthWidget) child;
		// timeInfo is replaced before the required check, so after a rejected empty pick it is
		// null.
		timeInfo = ft.getPlanTime();

		// 必填需要判断值是否为空
		if (timeInfo != null) {
			setValueText(timeInfo.getText());
		} else if (WidgetHelper.isNotNullEnabled(getProperty())) {
			WidgetHelper.showEmptySelectorMessage(getProperty(), getHost());
			return false;
		}

		selected = true;
		return true;
	}

	@Override
	protected final boolean checkDate(Date date) {
		if (date == null && WidgetHelper.isNotNullEnabled(getProperty())) {
			WidgetHelper.showEmptySelectorMessage(getProperty(), getHost());
			return false;
		} else if (date != null) {
			// Past dates pass when isSelectPassTime is true; the date checked here is the
			// interval's end.
			if (!passTimeSelectable && NetworkUtils2.isPastDate(date.getTime())) {
				WidgetHelper.showMessageRes(getHost(), R.string.widget_select_passed_date);
				return false;
			}
		}
		return true;
	}

	@Override
	protected final void onChildBound(Widget child) {
		DayWeekMonthWidget ft = (DayWeekMonthWidget) child;
		// Rebuilds the default interval if it was cleared, before the types and interval are
		// handed to the picker.
		if (timeInfo == null) {
			initPicker();
		}

		ft.setTimeTypes(timeTypes);
		ft.setPlanTime(timeInfo);
	}

	@Override
	protected final Date getStateKey() {
		return timeInfo != null ? timeInfo.getStartTime() : null;
	}

	@Override
	public void onClick(View v) {
		UiUtil.hideSoftInput(getHost().getContext(), v.getWindowToken());
		// The footer depends on passTimeSelectable, and the "After" variant is used when past
		// periods are not allowed.
		postActionWithFlag(this, passTimeSelectable ? ":footer:dayWeekMonthPicker" : ":footer:dayWeekMonthAfterPicker",
				getKey(), true);
	}

	@Override
	protected final Date getStartDate() {
		return timeInfo != null ? timeInfo.getEndTime() : null;
	}
}
