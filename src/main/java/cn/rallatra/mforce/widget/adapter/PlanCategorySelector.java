/*
 * Turns a section code into a category key: "1" gives "logItemCategory", while "0" and any other
 * code, null included, give "planItemCategory"; getHeader returns that key as the header and
 * ignores the short code.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.ChatMessage;

final class PlanCategorySelector extends CategoryKeyByCodeResolver {
	final PlanLogListFragment fragment;
	PlanCategorySelector(PlanLogListFragment fragment) {
		super(fragment);
		this.fragment = fragment;
	}
	@Override
	public final String resolveKeyForCode(ChatMessage msg, String code) {
		String key = "planItemCategory";
		if ("0".equals(code)) {
			key = "planItemCategory";
		} else if ("1".equals(code)) {
			key = "logItemCategory";
		}
		return key;
	}
	@Override
	public final String getHeader(Object item, String code,
			String shortCode) {
		return resolveKeyForCode((ChatMessage) item, code);
	}
}
