/*
 * Search loader that, for role-13 accounts, changes matching and results: type-13 contacts match
 * on position and lose name and mobile, while type-1 contacts match on name or lowercased full
 * pinyin and lose mobile.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ContactSearchListLoader;

import java.util.List;

/**
 * 搜索过滤加载器
 * 
 */
public final class SearchFilterLoader extends ContactSearchListLoader {
	private final int accountType = UserManager.getUserRole();

	public SearchFilterLoader(Context context, int gid, String[] projection,
			boolean orderByType, String matchField, String keyword) {
		super(context, gid, projection, orderByType, matchField, keyword);
	}

	@Override
	protected final List<Contact> buildResults() {
		List<Contact> contacts = super.buildResults();
		if (accountType == 13 && contacts != null
				&& !contacts.isEmpty()) {
			for (Contact contact : contacts) {
				int type = contact.getType();
				if (type == 13) {
					contact.setName(null);
					contact.setMobile(null);
				} else if (type == 1) {
					contact.setMobile(null);
				}
			}
		}
		return contacts;
	}

	@Override
	protected final boolean matchesQuery(Contact item, String matchValue) {
		if (accountType == 13 && item != null) {
			int type = item.getType();
			if (type == 13) {
				String conAttr = item.getPosition();
				// Type-13 contacts match only by position; a null position never matches.
				return conAttr != null && conAttr.contains(matchValue);
			} else if (type == 1) {
				String name = item.getName();
				if (name != null && name.contains(matchValue)) {
					return true;
				}
				String quanpin = item.getQuanPin();
				if (quanpin != null) {
					// Only the pinyin is lowercased, so pinyin hits need a lowercase value:
					// ZhangSan matches zhang but not Zhang.
					quanpin = quanpin.toLowerCase();
				}
				return quanpin != null && quanpin.contains(matchValue);
			}
		}

		// Null items, other roles and other types use the base matching.
		return super.matchesQuery(item, matchValue);
	}
}
