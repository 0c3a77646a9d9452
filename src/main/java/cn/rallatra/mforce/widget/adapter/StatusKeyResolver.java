/*
 * Maps a section key of "0", "1" or "2" to its section type name, which also serves as the
 * config-map key. The item and suffix arguments are not read.
 */
package cn.rallatra.mforce.widget.adapter;

import java.util.HashMap;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.mforce.logic.loader.ContactInfo2;

/**
 * {@link cn.rallatra.android.framework.ui.section.SectionIndexBuilder}的子节点遍历<br/>
 */
final class StatusKeyResolver implements SectionHeaderProvider {

	final SchoolAttendanceFragment fragment;

	StatusKeyResolver(SchoolAttendanceFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * 根据当前生成的组id返回对应的分组键
	 */
	@Override
	public final String getHeader(Object item, String key, String suffix) {
		HashMap<String, ContactInfo2> map = fragment.dismissProgress();
		String retValue = "absentSchoolList";
		// A key matches only if its type is configured. For example, "1" gives inSchoolList only
		// when that section exists; "1" without it, or "5", falls back to absentSchoolList.
		if ("0".equals(key) && map.containsKey("absentSchoolList")) {
			retValue = "absentSchoolList";
		} else if ("1".equals(key) && map.containsKey("inSchoolList")) {
			retValue = "inSchoolList";
		} else if ("2".equals(key) && map.containsKey("leaveSchoolList")) {
			retValue = "leaveSchoolList";
		}
		return retValue;
	}

}
