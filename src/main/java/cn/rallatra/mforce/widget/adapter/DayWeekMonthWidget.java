/*
 * Picker fragment that wraps a DayWeekMonthPicker and exposes its selected interval and allowed
 * period kinds. createPicker is final and always builds that picker, so the casts of getPicker()
 * in the accessors hold.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.utils.TimeInterval;
import cn.rallatra.mforce.widget.common.picker.DatePickerBase;
import cn.rallatra.mforce.widget.common.picker.DayWeekMonthPicker;

public class DayWeekMonthWidget extends DatePickerFragment {

	@Override
	protected final DatePickerBase createPicker(Context host) {
		DayWeekMonthPicker picker = new DayWeekMonthPicker(host);
		// Range selection follows isPeriodAllowed, which subclasses can turn off; it is configured
		// before initialize() runs.
		picker.setRangeEnabled(isPeriodAllowed());
		picker.enableCentered();
		picker.initialize();
		return picker;
	}

	public final void setPlanTime(TimeInterval timeInfo) {
		DayWeekMonthPicker picker = (DayWeekMonthPicker) getPicker();
		picker.selectItem(timeInfo);
	}

	public final void setTimeTypes(int[] timeTypes) {
		DayWeekMonthPicker picker = (DayWeekMonthPicker) getPicker();
		picker.setAvailableTypes(timeTypes);
	}
	
	protected boolean isPeriodAllowed() {
		return true;
	}

	public final TimeInterval getPlanTime() {
		DayWeekMonthPicker picker = (DayWeekMonthPicker) getPicker();
		return picker.getSelectedItem();
	}
}
