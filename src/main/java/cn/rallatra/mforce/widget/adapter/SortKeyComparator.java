/*
 * Orders chat groups by the name in their info, using String's case-sensitive natural order.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.ChatGroup;

import java.util.Comparator;

final class SortKeyComparator implements Comparator{

	SortKeyComparator() {
	}

	public final int compare(Object lhs, Object rhs) {
		final ChatGroup a = (ChatGroup) lhs;
		final ChatGroup b = (ChatGroup) rhs;
		return a.getInfo().getName().compareTo(b.getInfo().getName());
	}

}
