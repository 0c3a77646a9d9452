/*
 * Gives each item a section key by comparing the week of its attachment date with the current
 * week: earlier, current, or later. Weeks are found with getMondayOf, after moving a Sunday back
 * one day. When the fragment's category map holds the chosen key, the mapped entry's phone value
 * is returned instead.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ContactInfo2;
import cn.rallatra.mforce.utils.TimeFormatUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

final class WeekCategoryResolver extends CategoryKeyResolver2 {
	final FoodWeekListFragment fragment;
	private Context context;

	public WeekCategoryResolver(FoodWeekListFragment fragment, Context context) {
		super(fragment);
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public final String getKey(ChatMessage item2) {
		String label;
		String time = item2.getAttachment();
		Context context = this.context;
		Date date = TimeFormatUtil.parseGmtTime(time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		// 星期日返回上一周
		if (week == Calendar.SUNDAY) {
			calendar.add(Calendar.DATE, -1);
		}
		Date dateMonday = TimeFormatUtil.getMondayOf(calendar.getTime());
		Date dateMondaysToday = TimeFormatUtil.getMondayOf(new Date());
		// Only the exact current week gets the current key; any later week, not just the next one,
		// gets the next-week key.
		if (dateMonday.equals(dateMondaysToday)) {
			label = "itemCurrentWeekCategory";
		} else if (dateMonday.before(dateMondaysToday)) {
			label = "itemBeforeCategory";
		} else {
			label = "itemNextWeekCategory";
		}

		HashMap<String, ContactInfo2> infoMap = fragment.getCategoryMap();
		// Only keys present in the map are replaced; otherwise the raw category key is returned.
		if (infoMap.containsKey(label)) {
			ContactInfo2 info = infoMap.get(label);
			label = info.getPhone();
		}

		return label;
	}
}
