/*
 * Supplies wheel labels from a string array. An empty slot is filled on first request with a day
 * label built from the picker's start date and the index, then written back so later reads reuse
 * it.
 */
package cn.rallatra.mforce.widget.common.picker;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.WheelAdapter;

final class DateHourAdapter implements WheelAdapter {

	final DateHourPicker picker;
	private String[] items;
	private Context context;

	protected DateHourAdapter(DateHourPicker picker, Context context, String[] items) {
		this.picker = picker;
		this.items = items;
		this.context = context;
	}

	@Override
	public final int getCount() {
		return items.length;
	}

	@Override
	public final String getItem(int index) {
		// The array is the one passed to the constructor, so its owner sees each label once it has
		// been filled.
		String value = items[index];
		if (StringUtil.isEmpty(value)) {
			value = DateHourPicker.getDayLabel(context, picker.startDate, index);
			items[index] = value;
		}
		return value;
	}

	@Override
	public final int getMaxLength() {
		return items.length;
	}
}
