/*
 * Queries an organisation's contacts with vcard data, using the base keyword plus one extra
 * filter, then blanks name and mobile of type-13 contacts when the user role is 13.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;

import java.util.ArrayList;

/**
 * 联系人列表过滤加载器
 * 
 */
public final class FilteredContactListLoader extends BasicContactListLoader {

	private String filterKey;
	private Context context4;

	public FilteredContactListLoader(Context context, String schoolId,
			String classId, String keyword, String sortSql) {
		super(context, schoolId, classId, keyword);
		// The sortSql argument is stored as the query's second filter, not as a sort order.
		this.filterKey = sortSql;
		this.context4 = context;
	}

	@Override
	protected final ArrayList<Contact> queryContacts() {
		ArrayList<Contact> contacts = Contact.listByOrgWithVcard(context4,
				getSchoolId(), getClassId(), getFilterKey(), filterKey);
		Context ctx = getContext();
		String startBy = getClassId();
		// 屏蔽联系人的个人信息
		if (UserManager.getUserRole() == 13 && contacts != null
				&& !contacts.isEmpty()) {
			for (Contact contact : contacts) {
				int type = contact.getType();
				if (type == 13) {
					contact.setName(null);
					contact.setMobile(null);
				}
			}
		}
		return contacts;
	}
}
