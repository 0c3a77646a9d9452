package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.TimedCategoryParams;

/**
 * This userId field is separate from the superclass one. setParentId feeds only getParentId, while
 * the inherited setUserId still feeds getCategoryId.
 */
public final class CategoryUpdateRequest extends CategoryAddRequest implements TimedCategoryParams {
	
	private String userId;
	
	public final void setParentId(String value) {
		userId = value;
	}
	
	@Override
	public final String getParentId() {
		return userId;
	}
}
