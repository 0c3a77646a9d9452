/*
 * Parameters for a category delete: setCategoryId feeds getCategoryId, setUserId feeds getEntryId,
 * and setOwnerId feeds getParentId. AppMsgCategoryManager.deleteCategory puts the current user id
 * in the owner slot, and onResult reads it back through getParentId.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.CategoryKeyParams;

public final class CategoryDeleteRequest implements CategoryKeyParams {
	
	private String categoryId;
	
	private String userId;
	
	private String ownerId;

	@Override
	public final String getCategoryId() {
		return categoryId;
	}
	
	public final void setCategoryId(String value) {
		categoryId = value;
	}

	@Override
	public final String getEntryId() {
		return userId;
	}
	
	public final void setUserId(String value) {
		userId = value;
	}

	@Override
	public final String getParentId() {
		return ownerId;
	}
	
	public final void setOwnerId(String value) {
		ownerId = value;
	}
}
