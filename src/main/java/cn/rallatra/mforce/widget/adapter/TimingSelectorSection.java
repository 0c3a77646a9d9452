package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;

import cn.rallatra.mforce.widget.core.ChildrenWidget;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetMessage;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

/**
 * Pairs a date selector child with a time selector child and keeps the chosen time from falling on
 * a later day than the chosen date. It remembers both children as they are added. It clears the
 * time when the date selector reports a day change with event 1030. It rejects time events and
 * submissions that break that order, and it answers the allow checks the date selector calls. The
 * comparison is by calendar day only, through checkDateOrder, which shows a warning whenever it
 * fails.
 */
public class TimingSelectorSection extends ChildrenWidget {
	private TimingDateSelector dateSelector;
	private TimingFragment timeSelector;

	@Override
	protected final View loadView(View rootView, LayoutInflater inflater,
			ViewGroup container) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.widget_view_list,
					container, false);
			setChildrenContainer(
					(ViewGroup) rootView.findViewById(R.id.widget_container));
		}
		return rootView;
	}

	@Override
	protected final void onChildAdded(Widget widget) {
		super.onChildAdded(widget);
		if (widget instanceof TimingDateSelector) {
			dateSelector = (TimingDateSelector) widget;
		} else {
			if (widget instanceof TimingFragment) {
				timeSelector = (TimingFragment) widget;
			}
		}
	}

	@Override
	protected final void onChildEvent(Widget widget, int event, Object data) {
		// 1030: the selected day changed in the date selector
		if ((event == 1030) && (timeSelector != null)) {
			timeSelector.setDate((Date) null);
			timeSelector.setValueText("");
		}
	}

	@Override
	protected final boolean submitData(WidgetState state, boolean required) {
		// The order is checked only when required is true and both children and both dates exist;
		// otherwise submission passes.
		if ((required) && (dateSelector != null)
				&& (timeSelector != null)) {
			Date date1 = dateSelector.getSelectedDate();
			Date date2 = timeSelector.getSelectedDate();
			if ((date1 != null) && (date2 != null)) {
				return checkDateOrder(date1, date2);
			}
		}
		return true;
	}
	
	/**
	 * A time may be picked unless it falls on a later day than the chosen date.
	 */
	final boolean isTimeAllowed(Date time) {
		Date day = dateSelector != null ? dateSelector.getSelectedDate() : null;
		return day == null || time == null || checkDateOrder(day, time);
	}

	/**
	 * A date may be picked unless the chosen time falls on a later day.
	 */
	final boolean isDayAllowed(Date day) {
		Date time = timeSelector != null ? timeSelector.getSelectedDate() : null;
		return day == null || time == null || checkDateOrder(day, time);
	}

	/**
	 * The time opens only once a date is chosen.
	 */
	final boolean isTimeSelectable() {
		// With no date selector at all, the time is always selectable.
		return dateSelector == null || dateSelector.getSelectedDate() != null;
	}

	/**
	 * Returns false when date2 falls on a later calendar day than date1, comparing year first and
	 * then day of year, and shows a warning titled after the date selector. Example: day 40
	 * against day 41 of the same year gives 1 and fails. The same day passes, whatever the times.
	 */
	private boolean checkDateOrder(Date date1, Date date2) {
		boolean result;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date2);
		int date2Year = cal.get(Calendar.YEAR);
		int date2Day = cal.get(Calendar.DAY_OF_YEAR);
		cal.setTime(date1);
		int date1Year = cal.get(Calendar.YEAR);
		int date1Day = cal.get(Calendar.DAY_OF_YEAR);
		int compareResult = -1;
		if (date2Year < date1Year) {
			compareResult = -1;
		} else if (date2Year > date1Year) {
			compareResult = 1;
		} else {
			if (date2Day < date1Day) {
				compareResult = -1;
			} else if (date2Day > date1Day) {
				compareResult = 1;
			} else {
				compareResult = 0;
			}
		}

		if (compareResult == 1) {
			WidgetEnvironment host = getHost();
			WidgetHelper.showMessage(host, host.getContext().getString(R.string.widget_timing_selector_bigger,
					WidgetHelper.getTitle(dateSelector.getProperty())));
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	@Override
	protected final boolean handleEvent(WidgetMessage message) {
		if (dateSelector != null && timeSelector != null) {
			// Only events from the time selector, once a date is chosen, are checked; returning
			// false rejects the new time.
			if (!(message.getWidget() == timeSelector)) {
				return super.handleEvent(message);
			}
			Date date1 = dateSelector.getSelectedDate();
			if (date1 == null) {
				return super.handleEvent(message);
			}
			Date date2 = TimingFragment.getDateValue(message);
			if (date2 != null) {
				if (!checkDateOrder(date1, date2)) {
					return false;
				}
			}
		}
		return super.handleEvent(message);
	}

	@Override
	protected final boolean canAddChild(Widget widget) {
		// When the time selector is added before any date is chosen, a prompt asks for the date
		// first. The method then returns true directly, without calling super.canAddChild.
		if (widget == timeSelector && dateSelector != null) {
			Date selectedDate = dateSelector.getSelectedDate();
			if (selectedDate == null) {
				WidgetEnvironment host = getHost();
				WidgetHelper.showMessage(host, host.getContext()
						.getString(R.string.widget_select_first,
								WidgetHelper.getTitle(dateSelector.getProperty())));
				return true;
			}
		}
		return super.canAddChild(widget);
	}
}
