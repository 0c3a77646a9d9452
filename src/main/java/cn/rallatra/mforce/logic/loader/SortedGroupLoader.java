/*
 * Contact loader that sections its list by each contact's organization. It collects the distinct
 * org ids and asks Contact for those organizations sorted by quanPin. Their order and names then
 * go to SectionIndexBuilder through SortKeyProvider, KeyPrefixExtractor and IndexedValueResolver.
 * With no contacts, no org ids, or an empty lookup, ContactLoader's own index is used.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.android.framework.ui.section.SectionIndex;
import cn.rallatra.android.framework.ui.section.SectionIndexBuilder;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 按所属组织分段排序的加载器
 * */
public class SortedGroupLoader extends ContactLoader {

	public SortedGroupLoader(Context ctxt, int type, int customType,
			String[] names, boolean diff, String orgId, String teamId) {
		super(ctxt, type, customType, names, diff, orgId, teamId);
	}

	@Override
	protected final SectionIndex buildSectionIndex(List<Contact> contacts) {
		if (contacts == null || contacts.isEmpty()) {
			return super.buildSectionIndex(contacts);
		}

		ArrayList<String> rootKeys = null;
		// 收集所有不重复的组织Id
		for (Contact item : contacts) {
			String key = item.getOrgId();
			if (!StringUtil.isEmpty(key)) {
				if (rootKeys == null) {
					rootKeys = new ArrayList<String>();
				}

				// contains keeps first-seen order and drops duplicates, and empty org ids are
				// skipped entirely.
				if (!rootKeys.contains(key)) {
					rootKeys.add(key);
				}
			}
		}

		SectionIndex index;
		if (rootKeys != null && !rootKeys.isEmpty()) {
			// 按拼音排序查询组织
			ArrayList<Contact> rootContact = queryByPinyin(rootKeys);
			if (rootContact != null && !rootContact.isEmpty()) {
				// rootKeys is reused and now holds ids in pinyin order, parallel to names, so
				// position i in one matches position i in the other.
				rootKeys.clear();
				ArrayList<String> names = new ArrayList<String>();
				for (Contact c : rootContact) {
					rootKeys.add(c.getContactId());
					names.add(c.getName());
				}
				rootContact.clear();
				// For example, organizations sorted as [B, A] give A's contacts keys starting with
				// "00001". Those keys get the label "00001" and the header names.get(1), which is
				// A's name.
				index = SectionIndexBuilder.createIndex(contacts,
						new SortKeyProvider(rootKeys), new KeyPrefixExtractor(),
						new IndexedValueResolver(names));

				// The providers reference these same lists, which are emptied here once
				// createIndex returns.
				rootKeys.clear();
				names.clear();
			} else {
				index = super.buildSectionIndex(contacts);
			}

		} else {
			index = super.buildSectionIndex(contacts);
		}
		return index;
	}

	/**
	 * 根据id数组来查找
	 */
	protected ArrayList<Contact> queryByPinyin(ArrayList<String> rootKeys) {
		String groupName = getKeyword();
		// The array is sized exactly so toArray fills it in place. The keyword is passed as the
		// group name, and results come back ordered by quanPin, ignoring case.
		String[] rootKeyArrays = new String[rootKeys.size()];

		return Contact
				.listByIdsSorted(getContext(), rootKeys
						.toArray(rootKeyArrays), groupName,
						"quanPin COLLATE NOCASE  ASC");

	}
}
