package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.TimedCategoryParams;

/**
 * This userId field is separate from the superclass one. setUserId2 feeds only getUserId2, while
 * the inherited setUserId still feeds getCategoryId.
 */
public final class CategoryUpdateRequest extends CategoryAddRequest implements TimedCategoryParams {
	
	private String userId;
	
	public final void setUserId2(String value) {
		userId = value;
	}
	
	@Override
	public final String getUserId2() {
		return userId;
	}
}
