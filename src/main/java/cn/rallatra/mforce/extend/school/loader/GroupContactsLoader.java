/*
 * Search loader that appends, after the base search results, contacts related by relation type to
 * the user whose ID is passed as the keyword.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ContactSearchListLoader;

import java.util.ArrayList;
import java.util.List;

public final class GroupContactsLoader extends ContactSearchListLoader {

	private String userId;
	private Context context;

	public GroupContactsLoader(Context context, int id, String[] projection,
			String matchField, String keyword) {
		super(context, id, projection, true, matchField, keyword);
		this.context = context;
		this.userId = keyword;
	}

	@Override
	protected final List<Contact> buildResults() {
		List<Contact> contacts = super.buildResults();

		// 查询当前用户
		Contact user = Contact.getContactById(context, userId, userId);
		// If the user is not found only base results are returned; otherwise the user's own
		// contact type selects the related contacts.
		if (user != null) {
			String[] enabledUris = new String[] { "1", "2" };
			List<Contact> extras = Contact.listContactsByRelationType(context,
					this.userId, enabledUris, user.getType());
			if (extras != null && !extras.isEmpty()) {
				if (contacts == null) {
					contacts = new ArrayList<Contact>();
				}
				contacts.addAll(extras);
			}
		}
		return contacts;
	}

}
