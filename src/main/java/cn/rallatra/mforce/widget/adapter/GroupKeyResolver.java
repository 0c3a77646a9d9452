/*
 * Chooses the grouping key for each message for SectionIndexBuilder. The section is picked from
 * the message's status text, and the key returned is that section's configured sort value, read
 * from the fragment's shared config map.
 */
package cn.rallatra.mforce.widget.adapter;

import java.util.HashMap;

import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ContactInfo2;

/**
 * {@link cn.rallatra.android.framework.ui.section.SectionIndexBuilder}的分组算法<br/>
 * 将所有消息分组，{@link cn.rallatra.mforce.logic.loader.ContactInfo2}保存具体的属性值<br/>
 */
final class GroupKeyResolver implements SectionKeyProvider {

	final SchoolAttendanceFragment fragment;

	GroupKeyResolver(SchoolAttendanceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final String getKey(Object item) {
		ChatMessage message = (ChatMessage) item;
		HashMap<String, ContactInfo2> map = fragment.dismissProgress();
		String key = "absentSchoolList";
		// A section counts only when the fragment configured it. For example, mediaType "11" with
		// "inSchoolList" configured picks inSchoolList. Any unmatched status stays on
		// absentSchoolList.
		if (map.containsKey(key)
				&& "10".equals(message.getMediaType())) {
			key = "absentSchoolList";
		} else if (map.containsKey("inSchoolList")
				&& "11".equals(message.getMediaType())) {
			key = "inSchoolList";
		} else if (map.containsKey("leaveSchoolList")
				&& "12".equals(message.getMediaType())) {
			key = "leaveSchoolList";
		}
		// The sort value is stored in phone. With "sort" set to "1", the result is "1"; if the
		// chosen section is not configured at all, the type name itself is returned.
		return map.containsKey(key) ? map.get(key).getPhone() : key;
	}

}
