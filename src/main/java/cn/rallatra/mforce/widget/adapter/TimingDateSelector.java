/*
 * Date widget that, inside a TimingSelectorSection, leaves date checks to that section. It sends
 * event 1030 when an accepted child changes the chosen day. Outside such a section it keeps
 * DateWidget's behavior.
 */
package cn.rallatra.mforce.widget.adapter;

import java.util.Calendar;
import java.util.Date;

import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.Widget;

public class TimingDateSelector extends DateWidget {

	@Override
	protected final String formatDate(Date date) {
		getHost().getContext();
		return TimeFormatUtil.formatWeekMonthDay(date);
	}

	@Override
	protected final boolean acceptsChild(Widget widget) {
		boolean result = true;
		if (getParentWidget() instanceof TimingSelectorSection) {
			// Captured before super.acceptsChild runs, so the comparison below uses the value held
			// before that call.
			Date oldDate = getSelectedDate();
			result = super.acceptsChild(widget);
			if ((result) && oldDate != null) {
				Date newDate = ((DatePickerFragment) widget)
						.getSelectedDate();
				Calendar cal = Calendar.getInstance();
				cal.setTime(newDate);
				// Compared by year and day of year, so a change of time within the same day sends
				// no event.
				int newYear = cal.get(Calendar.YEAR);
				int newDay = cal.get(Calendar.DAY_OF_YEAR);
				cal.setTime(oldDate);
				int oldYear = cal.get(Calendar.YEAR);
				int oldDay = cal.get(Calendar.DAY_OF_YEAR);
				// the day changed, so the parent clears its time selector
				if ((newYear != oldYear) || (newDay != oldDay)) {
					getHost().sendMessage(this, 1030);
				}
			}
		} else {
			result = super.acceptsChild(widget);
		}
		return result;
	}

	@Override
	protected final boolean isDateAllowed(Date date) {
		if (getParentWidget() instanceof TimingSelectorSection) {
			return ((TimingSelectorSection) getParentWidget()).isDayAllowed(date);
		}
		return super.isDateAllowed(date);
	}
}
