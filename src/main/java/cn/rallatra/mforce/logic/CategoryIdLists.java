/*
 * Exposes two id lists that only package code can assign. The getters return the lists themselves,
 * or null while a list is unset.
 */
package cn.rallatra.mforce.logic;

import java.util.ArrayList;

public final class CategoryIdLists {
	
	ArrayList<String> selectedIds;
	
	ArrayList<String> pendingIds;
	
	public final ArrayList<String> getSelectedIds() {
		return selectedIds;
	}
	
	public final ArrayList<String> getPendingIds() {
		return pendingIds;
	}
}
