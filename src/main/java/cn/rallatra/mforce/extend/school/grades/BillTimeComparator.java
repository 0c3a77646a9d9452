/*
 * Orders Inventory records by the natural string order of their status.
 */
package cn.rallatra.mforce.extend.school.grades;

import cn.rallatra.mforce.logic.db.Inventory;

import java.util.Comparator;

/**
 * 按状态排序。
 */
public final class BillTimeComparator implements Comparator<Object> {
	public BillTimeComparator(BillTableBuilder billTableBuilder) {
	}

	/**
	 * Both arguments must be Inventory records and the first status must be non-null, or the cast
	 * or compareTo throws; equal statuses compare as 0.
	 */
	@Override
	public int compare(Object first, Object second) {
		int result;
		String firstStatus, secondStatus;
		final Inventory firstItem = (Inventory) first;
		final Inventory secondItem = (Inventory) second;
		firstStatus = firstItem.getStatus();
		secondStatus = secondItem.getStatus();
		if ((result = firstStatus.compareTo(secondStatus)) != 0) {
			return result;
		}
		return result;
	}
}
