/*
 * Orders ScheduleItem objects by their string id read as a long, in ascending order. An empty id
 * counts as 0, so "" sorts before "3".
 */
package cn.rallatra.mforce.logic;

import java.util.Comparator;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;

final class IdAscComparator implements Comparator {
	
	@Override
	public final int compare(Object value1, Object value2) {
		ScheduleItem schedule1 = (ScheduleItem) value1;
		ScheduleItem schedule2 = (ScheduleItem) value2;
		long id1;
		// A non-numeric id throws NumberFormatException, and a non-ScheduleItem argument throws
		// ClassCastException.
		if (!StringUtil.isEmpty(schedule1.getId())) {
			id1 = Long.parseLong(schedule1.getId());
		} else {
			id1 = 0;
		}
		long id2;
		if (!StringUtil.isEmpty(schedule2.getId())) {
			id2 = Long.parseLong(schedule2.getId());
		} else {
			id2 = 0;
		}
		// Comparing instead of subtracting keeps very large or negative ids from overflowing.
		return id1 < id2 ? -1 : id1 > id2 ? 1 : 0;
	}
}
