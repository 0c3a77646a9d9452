/*
 * Builds sort keys that group type-11 contacts by the position of their org ID in a given list, so
 * their sections follow that list's order; other types use the inherited key.
 */
package cn.rallatra.mforce.extend.school.loader;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ContactSortKeyer;

import java.util.ArrayList;

/**
 * 班级排序键策略(适用于类型为11的联系人)
 * 
 */
public final class ClassSortKeyProvider extends ContactSortKeyer {

	private ArrayList<String> classNames;
	private int otherIndex;

	public ClassSortKeyProvider(SchoolContactGroupLoader parent, ArrayList classNames) {
		super(parent);
		this.classNames = classNames;
		// 非指定的类型排在后面
		this.otherIndex = 9999;
	}

	@Override
	public final String getKey(Contact contact) {
		String key = null;
		if (11 == contact.getType()) {
			String orgId = contact.getOrgId();
			// Example: an org found at index 3 with upper name ZHANG gives 1200003ZHANG; an org
			// not in the list gives 1209999ZHANG, which sorts after every listed class.
			int orgIndex = classNames.indexOf(orgId);
			// 班级排序使用特定的Key
			key = String.format("%s%05d%s", "12",
					orgIndex < 0 ? otherIndex : orgIndex, SchoolContactGroupLoader.getUpperName(contact));
		} else {
			key = super.getKey(contact);
		}

		return key;
	}
}
