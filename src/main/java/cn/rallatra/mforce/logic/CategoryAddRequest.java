/*
 * Holds a category and a user id for an add request. getCategoryId returns the user id, which
 * AppMsgCategoryManager.onResult uses as the owner of the saved rows. CategoryUpdateRequest
 * extends this class and inherits that mapping.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.CategoryEntryParams;
import cn.rallatra.mforce.logic.transport.data.OrgNode;

public class CategoryAddRequest implements CategoryEntryParams {
	
	private OrgNode category;
	
	private String userId;
	
	@Override
	public final OrgNode getCategory() {
		return category;
	}
	
	public final void setCategory(OrgNode category) {
		this.category = category;
	}

	@Override
	public final String getCategoryId() {
		return userId;
	}
	
	public final void setUserId(String value) {
		userId = value;
	}
}
