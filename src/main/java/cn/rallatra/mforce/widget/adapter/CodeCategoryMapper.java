/*
 * Turns a whole category code string into a time category key, such as today or tomorrow, served
 * as a section header.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.ChatMessage;

final class CodeCategoryMapper extends CategoryKeyByCodeResolver {
	final ContactMessageFragment2 owner;

	CodeCategoryMapper(ContactMessageFragment2 equipmentDiscoverFragment) {
		super(equipmentDiscoverFragment);
		owner=equipmentDiscoverFragment;
	}

	@Override
	public final String getHeader(Object item, String categoryKey, String categoryCode) {
		// Unlike CategoryCodeMapper, this resolves the third argument.
		return resolveKeyForCode((ChatMessage) item, categoryCode);
	}

	@Override
	public final String resolveKeyForCode(ChatMessage item, String categoryCode){
		// The whole string is matched, so "12" or null falls through to "afterItemCategory".
		String q = categoryCode;
		String key = "afterItemCategory";
		if ("0".equals(q)) {
			key = "toDayItemCategory";
		} else if ("1".equals(q)) {
			key = "tomorrowItemCategory";
		} else if ("2".equals(q)) {
			key = "weekItemCategory";
		} else if ("3".equals(q)) {
			key = "afterItemCategory";
		} else if ("4".equals(q)) {
			key = "finishedItemCategory";
		}
		
		return key;
	}
}
