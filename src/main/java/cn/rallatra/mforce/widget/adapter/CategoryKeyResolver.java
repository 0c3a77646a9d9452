/*
 * Maps a code string to one of three week-category keys and returns that key as the header of each
 * child item; FoodWeekListFragment creates one and passes it to SectionIndexBuilder.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.ChatMessage;

final class CategoryKeyResolver extends CategoryKeyByCodeResolver {

	CategoryKeyResolver(FoodWeekListFragment fragment) {
		super(fragment);
	}

	@Override
	public final String resolveKeyForCode(ChatMessage member, String code) {
		// Any code other than "0", "1" or "2", null included, keeps this before-week default, so
		// the "0" branch changes nothing.
		String categoryKey = "itemBeforeCategory";
		if ("0".equals(code)) {
			categoryKey = "itemBeforeCategory";
		} else if ("1".equals(code)) {
			categoryKey = "itemCurrentWeekCategory";
		} else if ("2".equals(code)) {
			categoryKey = "itemNextWeekCategory";
		}
		return categoryKey;
	}

	@Override
	public final String getHeader(Object childData, String label,
			String defaultKey) {
		// The defaultKey argument is ignored and the label is used as the code.
		ChatMessage item = (ChatMessage) childData;
		return resolveKeyForCode(item, label);
	}

}
