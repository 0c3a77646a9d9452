/*
 * Loads a school group's contacts and builds a section index in which type-11 contacts are grouped
 * under class names in numeric record-ID order, while other contacts keep default sections. It
 * also blanks private fields for role-13 accounts. ClassSortKeyProvider, SortKeySlicer and
 * ClassTitleProvider share the class ID and name lists built here and are handed together to
 * SectionIndexBuilder.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.android.framework.ui.section.SectionIndex;
import cn.rallatra.android.framework.ui.section.SectionIndexBuilder;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ContactLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 校友录数据加载器
 * 
 */
public class SchoolContactGroupLoader extends ContactLoader {
	/**
	 * Read once at construction, so a later role change does not affect this instance.
	 */
	private final int accountType = UserManager.getUserRole();

	public SchoolContactGroupLoader(Context context, int type,
			String[] projection, String filterSql, String sortSql) {
		super(context, 1, type, projection, true, filterSql,
				sortSql);
	}

	@Override
	protected final SectionIndex buildSectionIndex(List<Contact> contacts) {
		if (contacts == null || contacts.isEmpty()) {
			return super.buildSectionIndex(contacts);
		}
		ArrayList<String> classIds = null;
		ArrayList<String> contactIds = null;
		// Collects distinct non-empty org IDs of type-11 contacts in first-seen order.
		for (Contact contact : contacts) {
			if (11 == contact.getType()) {
				String contactId = contact.getContactId();
				if (contactIds == null) {
					contactIds = new ArrayList<String>();
				}
				contactIds.add(contactId);
				String orgId = contact.getOrgId();
				if (!StringUtil.isEmpty(orgId)) {
					if (classIds == null) {
						classIds = new ArrayList<String>();
					}
					if (classIds.contains(orgId) == false) {
						classIds.add(orgId);
					}
				}
			}
		}
		if (classIds != null && !classIds.isEmpty()) {
			String[] classIdArray = classIds.toArray(new String[classIds.size()]);
			// Fetches type-10 records for those IDs sorted by numeric ID, so the class order
			// follows IDs rather than discovery order.
			List<Contact> classObjs = Contact.listByIdsAndTypesSorted(
					getContext(), new int[] { 10 }, classIdArray,
					getKeyword(), "CAST(_id AS INTEGER) ASC");

			// With no class records found, type-11 contacts fall back to default sections.
			if (classObjs == null || classObjs.isEmpty()) {
				return super.buildSectionIndex(contacts);
			}

			// The ID list is rebuilt from the query result so index i in classIds and classNames
			// names the same class; org IDs without a record get index 9999 and the "other class"
			// title.
			classIds.clear();
			ArrayList<String> classNames = new ArrayList<String>();
			for (Contact clazz : classObjs) {
				classIds.add(clazz.getContactId());
				classNames.add(clazz.getName());
			}
			classObjs.clear();

			// 将班级ID列表传递给Sorter和Title构造器
			ClassSortKeyProvider sorter = new ClassSortKeyProvider(
					SchoolContactGroupLoader.this, classIds);
			SortKeySlicer slicer = new SortKeySlicer(
					SchoolContactGroupLoader.this);
			ClassTitleProvider titler = new ClassTitleProvider(
					SchoolContactGroupLoader.this, getContext(), classNames);

			SectionIndex sectionIndex = SectionIndexBuilder.createIndex(
					contacts, sorter, slicer, titler);

			classIds.clear();
			classNames.clear();

			return sectionIndex;
		}
		return super.buildSectionIndex(contacts);
	}

	/**
	 * 返回搜索结果前进行二次过滤
	 */
	@Override
	protected List<Contact> queryContacts() {
		List<Contact> contacts = super.queryContacts();
		// For role 13, type-13 contacts other than the one whose ID equals the keyword lose name
		// and mobile, and type-1 contacts lose only the mobile.
		if (accountType == 13 && contacts != null
				&& !contacts.isEmpty()) {
			String uid = getKeyword();
			for (Contact contact : contacts) {
				int type = contact.getType();
				if (type == 13) {
					if (!StringUtil.equalsNonNull(contact.getContactId(), uid)) {
						contact.setName(null);
						contact.setMobile(null);
					}
				} else if (type == 1) {
					contact.setMobile(null);
				}
			}
		}
		return contacts;
	}
}
