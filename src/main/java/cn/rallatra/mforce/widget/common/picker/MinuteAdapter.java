/*
 * Lists minutes in five-minute steps for a wheel. There are twelve fixed items, each the offset
 * plus five times the index, so 0 to 55.
 */
package cn.rallatra.mforce.widget.common.picker;

import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.WheelAdapter;

final class MinuteAdapter implements WheelAdapter {

	public MinuteAdapter(DateHourPicker picker) {
		this.picker = picker;
		minuteOffset = 0;
		maxMinute = 55;
		format = null;
	}

	@Override
	public final int getCount() {
		return 12;
	}

	@Override
	public final String getItem(int index) {
		// An index outside 0 to 11 returns null instead of throwing.
		if (index < 0 || index >= 12) {
			return null;
		}

		int value = minuteOffset + index * 5;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public final int getMaxLength() {
		// Width in characters of the widest value: the larger of 55 and 0 is 55, which is two
		// characters, and no sign is added because the offset is not negative.
		int maxAbsValue = Math.max(Math.abs(maxMinute), Math.abs(minuteOffset));
		int len = Integer.toString(maxAbsValue).length();
		if (minuteOffset < 0) {
			len++;
		}
		return len;
	}

	final DateHourPicker picker;
	private int minuteOffset;
	private int maxMinute;
	private String format;
}
