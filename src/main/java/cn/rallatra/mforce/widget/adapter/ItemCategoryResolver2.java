/*
 * Assigns each contact message a time category key, testing finished, today, tomorrow, this week
 * and later in that order. When the owner's category map has an entry for the key, the key is then
 * replaced by that ContactInfo2's phone field.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ContactInfo2;
import cn.rallatra.mforce.utils.TimeFormatUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

final class ItemCategoryResolver2 extends CategoryKeyResolver2 {
	final ContactMessageFragment2 owner;

	ItemCategoryResolver2(ContactMessageFragment2 contactMessageFragment) {
		super(contactMessageFragment);
		owner=contactMessageFragment;
	}

	public final String formatCategory(ChatMessage item) {
		String key = null;
		
		// Media type "7" wins over any date, so a finished item never lands in a date category.
		if ("7".equals(item.getMediaType())) {
			key = "finishedItemCategory";
		} else if (isToday(owner, item.getAttachment())) {
			key = "toDayItemCategory";
		} else if (isTomorrow(owner, item.getAttachment())) {
			key = "tomorrowItemCategory";
		} else {
			owner.getHost().getContext();
			if (TimeFormatUtil.isSameWeek(item.getAttachment())) {
				key = "weekItemCategory";
			} else {
				key = "afterItemCategory";
			}
		}
		
		HashMap<String, ContactInfo2> cm = owner.getCategoryMap();
		if (cm.containsKey(key)) {
			key = cm.get(key).getPhone();
		}
		
		return key;
	}
	
	private static boolean isToday(ContactMessageFragment2 equipmentDiscoverFragment, String dueDate) {
        // Empty dates and any past date count as today: an item due yesterday joins today's group.
        if (!StringUtil.isEmpty(dueDate)) {
        	equipmentDiscoverFragment.getHost().getContext();
        	Date futureTime = TimeFormatUtil.parseGmtTime(dueDate);
			Date now = new Date();
			if (TimeFormatUtil.formatDate(now).equals(TimeFormatUtil.formatDate(futureTime)) 
					|| futureTime.before(now)) {
				return true;
			}
			return false;
		}
	        
        return true;
	}
	
	private static boolean isTomorrow(ContactMessageFragment2 equipmentDiscoverFragment, String dueDate) {
    	equipmentDiscoverFragment.getHost().getContext();
    	Date futureTime = TimeFormatUtil.parseGmtTime(dueDate);
        
        Calendar futureCal = Calendar.getInstance();
        futureCal.setTime(futureTime);
        
        Date now = new Date();
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(now);
        // Only the formatted date is compared below, so zeroing the hour and minute does not
        // change the result; adding one day gives tomorrow.
        nowCal.set(Calendar.HOUR_OF_DAY, 0);
        nowCal.set(Calendar.MINUTE, 0);
        nowCal.add(Calendar.DAY_OF_MONTH, 1);
        
        Date tomorrow = nowCal.getTime();
        
        if (TimeFormatUtil.formatDate(futureTime).
        		equals(TimeFormatUtil.formatDate(tomorrow))) {
			return true;
		}
        
        return false;
	}
}
