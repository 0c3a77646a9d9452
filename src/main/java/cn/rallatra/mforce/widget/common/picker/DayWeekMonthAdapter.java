/*
 * Feeds the value wheel of DayWeekMonthPicker. It takes an array of label slots and a kind code (1
 * week, 2 month, any other value day), and builds each missing label on demand from the picker's
 * start date and the index. Each built TimeInterval is tagged with its kind and stored in the
 * picker's matching cache, keyed by its label text. That cache is how the picker later turns a
 * selected label back into an interval.
 */
package cn.rallatra.mforce.widget.common.picker;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.TimeInterval;
import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.WheelAdapter;

final class DayWeekMonthAdapter implements WheelAdapter {

	final DayWeekMonthPicker picker;

	/** 类型 */
	private int type;

	private Context context;

	public DayWeekMonthAdapter(DayWeekMonthPicker picker, int type, Context context) {
		this.picker = picker;
		this.type = type;
		this.context = context;
	}

	private String[] items;

	@Override
	public final int getCount() {
		// Until setItems runs, the adapter reports no items and getItem returns an empty string.
		return items == null ? 0 : items.length;
	}

	@Override
	public final String getItem(int index) {
		String value = "";
		if (items == null)
			return value;
		value = items[index];
        //使用时间做为key
		if (StringUtil.isEmpty(value)) {
			switch (type) {
            case 1:
                // The label text becomes the cache key, so two intervals with the same text leave
                // only the later one in the cache.
                TimeInterval range = TimeFormatUtil.getDayRangeFlagged(context, picker.startDate, index, false);
                range.setType(type);
                value = range.getText();
                items[index] = value;
                picker.weekCache.put(value, range);
                break;

            case 2:
                range = TimeFormatUtil.getMonthRangeOffset(context, picker.startDate, index, picker.currentYear);
                range.setType(type);
                value = range.getText();
                items[index] = value;
                picker.monthCache.put(value, range);
                break;

            default:
                range = TimeFormatUtil.buildDayRange(context, picker.startDate, index, picker.currentYear);
                range.setType(type);
                value = range.getText();
                items[index] = value;
                picker.dayCache.put(value, range);
                break;
        }
		}
		return value;
	}

	/**
	 * The array is kept by reference. The picker passes its own dayItems, weekItems or monthItems,
	 * so labels written here are what it reads back when a selection changes.
	 */
	public final void setItems(String[] items, int type) {
		this.type = type;
		this.items = items;
	}

	@Override
	public final int getMaxLength() {
		if (items == null || items.length == 0) {
			return 0;
		} else {
			return items.length;
		}
	}
}
