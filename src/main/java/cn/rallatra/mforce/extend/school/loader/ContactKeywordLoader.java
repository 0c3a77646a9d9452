/*
 * Search loader that lists group children of the given type codes and keyword, then keeps those
 * whose name or full pinyin contains matchValue.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ContactSearchListLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 按关键字模糊匹配名字或全拼的联系人列表加载器
 * 
 */
public final class ContactKeywordLoader extends ContactSearchListLoader {

	public String searchKeyword;
	public String matchValue;
	public int[] typeCodes;

	public ContactKeywordLoader(Context context, int gid, String[] projection,
			String filterSql, String sortSql) {
		super(context, gid, projection, true, filterSql, sortSql);
	}

	public final void setSearchKeyword(String keyword) {
		searchKeyword = keyword;
	}

	public final void setTypeCodes(int[] typeCodes) {
		this.typeCodes = typeCodes;
	}

	public final void setMatchValue(String matchValue) {
		this.matchValue = matchValue;
	}

	@Override
	protected final List<Contact> buildResults() {
		// Without setTypeCodes the query defaults to type 1, and that default stays stored for
		// later loads.
		if (typeCodes == null) {
			typeCodes = new int[] { 1 };
		}
		ArrayList<Contact> contacts = Contact.listChildrenByTypes(
				getContext(), typeCodes, searchKeyword, getGroupName());
		ArrayList<Contact> matched = null;
		// A null or empty query result returns null rather than an empty list.
		if (contacts == null || contacts.isEmpty()) {
			return matched;
		}
		matched = new ArrayList<Contact>();
		for (Contact contact : contacts) {
			// Matching is a case-sensitive substring test; a contact matching both name and pinyin
			// is added only once.
			if (contact.getName().contains(matchValue)) {
				matched.add(contact);
			} else if (contact.getQuanPin().contains(matchValue)) {
				matched.add(contact);
			}
		}
		return matched;
	}

}
