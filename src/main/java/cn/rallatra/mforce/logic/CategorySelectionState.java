/*
 * Answers membership, emptiness and clearing over two package-set id lists, treating a null list
 * as empty.
 */
package cn.rallatra.mforce.logic;

import java.util.ArrayList;

public final class CategorySelectionState {
	
	ArrayList<String> selectedIds;
	
	ArrayList<String> pendingIds;
	
	/**
	 * Returns 0 for a selected id, 2 for a pending one and 1 for neither. The selected list is
	 * checked first, so an id in both lists gives 0.
	 */
	public final int statusOf(String value) {
		if (selectedIds != null && selectedIds.contains(value)) {
			return 0;
		} else if (pendingIds != null && pendingIds.contains(value)) {
			return 2;
		}
		return 1;
	}
	
	public final boolean isEmpty() {
		boolean result = true;
		if (selectedIds != null && !selectedIds.isEmpty()) {
			result = false;
		} else if (pendingIds != null && !pendingIds.isEmpty()) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Empties the lists but keeps them, so package code holding the references sees them empty.
	 */
	public final void clear() {
		if (selectedIds != null) {
			selectedIds.clear();
		}
		if (pendingIds != null) {
			pendingIds.clear();
		}
	}
}
