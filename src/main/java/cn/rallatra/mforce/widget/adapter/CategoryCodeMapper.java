/*
 * Turns a category code into a workbench category key, chosen by the code's first character, and
 * serves that key as a section header for chat messages.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.ChatMessage;

public final class CategoryCodeMapper extends CategoryKeyByCodeResolver {
	final WorkbenchHost owner;

	protected CategoryCodeMapper(WorkbenchHost workbenchTeacherFragment) {
		super(workbenchTeacherFragment);
		owner=workbenchTeacherFragment;
	}

	@Override
	public final String getHeader(Object item, final String categoryKey, String categoryCode) {
		// Resolves the categoryKey argument; categoryCode is not read.
		return resolveKeyForCode((ChatMessage) item, categoryKey);
	}

	@Override
	public final String resolveKeyForCode(ChatMessage item, String categoryCode){
		// Only the first character counts, so "12" maps like "1" and "9x" keeps the default key;
		// an empty code throws StringIndexOutOfBoundsException.
		String q = String.valueOf(categoryCode.charAt(0));
		String key = "ItemWrokbenchCategoryComing";
		if ("0".equals(q)) {
			key = "ItemWrokbenchCategoryImportant";
		} else if ("1".equals(q)) {
			key = "ItemWrokbenchCategoryThisWeek";
		} else if ("2".equals(q)) {
			key = "ItemWrokbenchCategoryNextWeek";
		} else if ("3".equals(q)) {
			key = "ItemWrokbenchCategoryComing";
		} else if ("4".equals(q)) {
			key = "ItemWrokbenchCategoryClose";
		}
		
		return key;
	}
}
