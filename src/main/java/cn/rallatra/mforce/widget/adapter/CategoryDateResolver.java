/*
 * Picks the section a message belongs to by comparing its time, parsed from the attachment as GMT,
 * with the current date in the form produced by formatChineseYearMonth. A message from the current
 * month goes to "monthItemCategory" and one from the previous month to "beforeItemCategory", but
 * only when the owner's category map has that entry. Anything else goes to "afterItemCategory"
 * when it is present and otherwise falls back to "monthItemCategory". When the map holds the
 * chosen key, the entry's getPhone() value is returned in place of the key. Example: in March, a
 * February message returns the "beforeItemCategory" entry's phone value.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ContactInfo2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 消息分组标题
 */
public final class CategoryDateResolver implements SectionKeyProvider {

	final MessageListFragment2 owner;

	private String userId;
	private Context context;

	public CategoryDateResolver(MessageListFragment2 owner) {
		this.owner = owner;

		WidgetEnvironment environment = owner.getHost();
		this.userId = UserInfo.getInstance().getUserId();
		this.context = environment.getContext();
	}

	@Override
	public final String getKey(Object obj) {
		final ChatMessage message = (ChatMessage) obj;
		String time = message.getAttachment();
		
		HashMap<String,ContactInfo2> categoryMap = owner.getCategoryMap();
		String key = "monthItemCategory";
		if (categoryMap.containsKey("monthItemCategory")) {
			Context context = this.context;
			Date messageTime = new Date();
			// Adding zero months keeps the current date, so this branch matches messages from this
			// month.
			Calendar cal = Calendar.getInstance();
			cal.setTime(messageTime);
			cal.add(Calendar.MONTH, 0);
			messageTime = cal.getTime();
			if (StringUtil.equalsNonNull(
					TimeFormatUtil.formatChineseYearMonth(messageTime), 
					TimeFormatUtil.formatChineseYearMonth(TimeFormatUtil.parseGmtTime(time)))) {
				key = "monthItemCategory";
				if (categoryMap.containsKey(key)) {
					return categoryMap.get(key).getPhone();
				}
				return key;
			}
		}
		if (categoryMap.containsKey("beforeItemCategory")) {
			Context context = this.context;
			Date messageTime = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(messageTime);
			// One month back from now, so this branch matches messages from the previous month.
			cal.add(Calendar.MONTH, -1);
			messageTime = cal.getTime();
			if (StringUtil.equalsNonNull(
					TimeFormatUtil.formatChineseYearMonth(messageTime), 
					TimeFormatUtil.formatChineseYearMonth(TimeFormatUtil.parseGmtTime(time)))) {
				key = "beforeItemCategory";
				if (categoryMap.containsKey(key)) {
					return categoryMap.get(key).getPhone();
				}
				return key;
			}
		}
		if (categoryMap.containsKey("afterItemCategory")) {
			key = "afterItemCategory";
		}
	
		if (categoryMap.containsKey(key)) {
			return categoryMap.get(key).getPhone();
		}
		return key;
	}
	
}
