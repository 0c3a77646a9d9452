/*
 * Maps an array of kind codes to localized wheel labels: 1 shows the week string, 2 the month
 * string, and any other code the day string.
 */
package cn.rallatra.mforce.widget.common.picker;

import android.content.Context;

import cn.soldalix.mforce.R;
import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.WheelAdapter;

final class DayWeekMonthTypeAdapter implements WheelAdapter {

	private Context context;

	protected DayWeekMonthTypeAdapter(Context context) {
		this.context = context;
	}

	private int[] types;

	@Override
	public final int getCount() {
		return types.length;
	}

	@Override
	public final String getItem(int index) {
		int type = types[index];
		if (1 == type) {
			return context.getString(R.string.widget_day_week_month_week);
		} else if (2 == type) {
			return context.getString(R.string.widget_day_week_month_month);
		} else {
			return context.getString(R.string.widget_day_week_month_day);
		}
	}

	/**
	 * Kept by reference. It must be set before the wheel asks for its count, because getCount and
	 * getMaxLength read the array directly.
	 */
	public final void setTypes(int[] types) {
		this.types = types;
	}

	@Override
	public final int getMaxLength() {
		return types.length;
	}
}
