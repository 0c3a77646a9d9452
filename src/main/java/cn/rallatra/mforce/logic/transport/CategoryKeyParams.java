/*
 * Parent and category ids that BusinessCategoryRequest puts in its delete path.
 */
package cn.rallatra.mforce.logic.transport;

public interface CategoryKeyParams {
	
	String getParentId();
	
	String getCategoryId();

	String getEntryId();
}
