/*
 * Builds a sort key for each workbench message from its week category, title and timestamp, with
 * inverted date parts for items beyond next week. The constructor fixes the year and day of year
 * of the last day of this week and of next week. A long-lived instance therefore keeps comparing
 * against the week it was built in.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ContactInfo2;
import cn.rallatra.mforce.utils.TimeFormatUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public final class WeekItemTitleFormatter extends CategoryKeyResolver2 {
	final WorkbenchHost owner;
	
	private Context context;
	private int thisWeekYear;
	private int thisWeekDay;
	private int nextWeekYear;
	private int nextWeekDay;
	
	public WeekItemTitleFormatter(WorkbenchHost workbenchTeacherFragment, Context context) {
		super(workbenchTeacherFragment);
		owner = workbenchTeacherFragment;
		this.context = context;
		
		Calendar c = Calendar.getInstance();
		// Adding six days to the Monday gives this week's last day; seven more gives next week's.
		TimeFormatUtil.setToMonday(c);
		c.add(Calendar.DAY_OF_MONTH, 6);
		
		thisWeekYear = c.get(Calendar.YEAR);
		thisWeekDay = c.get(Calendar.DAY_OF_YEAR);
		
		c.add(Calendar.DAY_OF_MONTH, 7);
		nextWeekYear = c.get(Calendar.YEAR);
		nextWeekDay = c.get(Calendar.DAY_OF_YEAR);
	}
	
	@Override
	public final String getKey(ChatMessage item) {
		String time = item.getAttachment();
		Date dateTime = null;
		
		Context context = this.context;
		dateTime = TimeFormatUtil.parseGmtTime(time);
		
		Calendar cd = Calendar.getInstance();
		cd.setTime(dateTime);
		int weekYear = cd.get(Calendar.YEAR);
		int weekDay = cd.get(Calendar.DAY_OF_YEAR);
		
		String category;
		// Year is tested first so that week ends across a year change work: with this week ending
		// on day 3 of a year, an item on day 360 of the year before has a smaller year and counts
		// as this week.
		if (weekYear < thisWeekYear || (weekYear == thisWeekYear && weekDay <= thisWeekDay)) {
			category = "ItemWrokbenchCategoryThisWeek";
		} else if (weekYear < nextWeekYear || (weekYear == nextWeekYear && weekDay <= nextWeekDay)) {
			category = "ItemWrokbenchCategoryNextWeek";
		} else {
			category = "ItemWrokbenchCategoryComing";
		}
		
		// Only the coming category can set this, since this method never assigns the important
		// key.
		boolean failOrFavorite = "ItemWrokbenchCategoryComing".equals(category) || "ItemWrokbenchCategoryImportant".equals(category);

		HashMap<String, ContactInfo2> cateMap = owner.getCategoryMap();
		if (cateMap.containsKey(category)) {
			category = cateMap.get(category).getPhone();
		}
		
		String result = null;
		
		String colle = item.getTitle();
		if (!failOrFavorite) {
			result = StringUtil.join(category, colle, String.valueOf(item.getTimestamp()));
		} else {
			// Inverted year and day of year, so that later dates come first when sorted
			result = StringUtil.join(category, colle, 
					String.valueOf(4000 - weekYear), 
					String.valueOf(400 - weekDay),
					String.valueOf(item.getTimestamp()));
		}
		
		return result;
	}


	
}
