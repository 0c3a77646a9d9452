/*
 * Supplies wheel labels from a string array. An empty slot is computed on first request from the
 * picker's start date and the index, then stored in the same array so later reads reuse it.
 */
package cn.rallatra.mforce.widget.common.picker;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.WheelAdapter;

final class DateSliceAdapter implements WheelAdapter {

	final DateSlicePicker picker;
	private String[] items;
	private Context context;

	protected DateSliceAdapter(DateSlicePicker picker, Context context, String[] items) {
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
		String value = items[index];
		if (StringUtil.isEmpty(value)) {
			Context context = this.context;
			value = DateSlicePicker.getDayLabel(picker.startDate, index);
			// This writes into the constructor's array, so the picker that owns it sees the filled
			// labels too.
			items[index] = value;
		}
		return value;
	}

	@Override
	public final int getMaxLength() {
		return items.length;
	}
}
