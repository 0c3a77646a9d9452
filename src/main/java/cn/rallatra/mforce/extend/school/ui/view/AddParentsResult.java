/*
 * Carries the outcome of AddParentsLayout.collectParents: a success flag plus the ParentInfo list
 * that method sets directly, which stays null on failure or when no row was filled.
 */
package cn.rallatra.mforce.extend.school.ui.view;

import cn.rallatra.mforce.logic.message.ParentInfo;

import java.util.ArrayList;

public final class AddParentsResult {

	public AddParentsResult() {
	}
	
	public AddParentsResult(boolean success) {
		this.success = success;
	}

	public final boolean getSuccess() {
		return success;
	}

	public final ArrayList<ParentInfo> getParents() {
		return parents;
	}

	private boolean success;
	ArrayList<ParentInfo> parents;
}
