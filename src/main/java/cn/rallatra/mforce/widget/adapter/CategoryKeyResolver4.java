/*
 * Maps a section key to a category name: "0" gives "monthItemCategory", "1" gives
 * "afterItemCategory" and "2" gives "beforeItemCategory" when the owner's category map has that
 * entry. Every other case, including a missing entry, gives "monthItemCategory".
 */
package cn.rallatra.mforce.widget.adapter;

import java.util.HashMap;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.mforce.logic.loader.ContactInfo2;

/**
 * 消息分组键值处理
 */
public final class CategoryKeyResolver4 implements SectionHeaderProvider {

	final MessageListFragment2 owner;

	public CategoryKeyResolver4(MessageListFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public final String getHeader(Object object, String key, String groupLabel) {
		HashMap<String,ContactInfo2> categoryMap = owner.getCategoryMap();
		if ("0".equals(key)) {
			if (categoryMap.containsKey("monthItemCategory")) {
				return "monthItemCategory";
			}
		}
		else if ("1".equals(key) && categoryMap.containsKey("afterItemCategory")) {
			return "afterItemCategory";
		}
		else if ("2".equals(key) && categoryMap.containsKey("beforeItemCategory")) {
			return "beforeItemCategory";
		}
		return "monthItemCategory";
	}

}
