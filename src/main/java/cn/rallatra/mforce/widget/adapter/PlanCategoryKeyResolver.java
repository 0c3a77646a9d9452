/*
 * Maps a message's media type to a category key, "planItemCategory" for "7" or "13" and
 * "logItemCategory" otherwise, then returns that category's phone value from the fragment's
 * category map, or the bare key when the map lacks it.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.ChatMessage;

final class PlanCategoryKeyResolver extends CategoryKeyResolver2 {
	final PlanLogListFragment fragment;
	PlanCategoryKeyResolver(PlanLogListFragment fragment) {
		super(fragment);
		this.fragment = fragment;
	}
	@Override
	public final String getKey(ChatMessage msg) {
		String type = msg.getMediaType();
		String key;
		if ("7".equals(type) || "13".equals(type)) {
			key = "planItemCategory";
		} else if ("14".equals(type)) {
			key = "logItemCategory";
		} else {
			key = "logItemCategory";
		}
		return fragment.getCategoryMap().containsKey(key) ? fragment.getCategoryMap()
					.get(key).getPhone() : key;
	}
}
