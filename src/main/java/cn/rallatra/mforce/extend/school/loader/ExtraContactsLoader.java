/*
 * Extends the school contact group loader by appending contacts found by relation type for the
 * current user role after the base query's results.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 在联系人列表中追加按关系类型查询的联系人
 * 
 */
public final class ExtraContactsLoader extends SchoolContactGroupLoader {

	private String userId;
	private Context context;

	public ExtraContactsLoader(Context context2, int id, String[] projection,
			String classId, String keyword) {
		super(context2, id, projection, classId, keyword);
		context = context2;
		// The keyword argument also serves as the user ID for the relation lookup.
		userId = keyword;
	}

	/**
	 * 追加按当前用户角色查询到的联系人
	 */
	@Override
	protected final List<Contact> queryContacts() {
		List<Contact> contacts = super.queryContacts();
		Context context = this.context;

		int role = UserManager.getUserRole();

		String[] enabledUris = new String[] { "1", "2" };
		List<Contact> extras = Contact.listContactsByRelationType(this.context,
				userId, enabledUris, role);
		// A null base list is replaced by a new list when extras exist, so null is returned only
		// when the base is null and no extras are found.
		if (extras != null && !extras.isEmpty()) {
			if (contacts == null) {
				contacts = new ArrayList<Contact>();
			}
			contacts.addAll(extras);
		}

		return contacts;
	}

}
