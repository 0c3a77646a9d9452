package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Loads, for one app, the number of unread messages of the organization contactId itself and of
 * each of its members (Contact.listContactsByOrg), as a map from contact id to count; contacts
 * without unread messages are absent, and the map is null when none of them has any. Reloads
 * when app messages or contacts change.
 */
public class UnreadGroupMapLoader extends ObservedLoader<HashMap<String, Integer>> {
	private final String appId;
	private final String contactId;
	private final String userId;

	public UnreadGroupMapLoader(Context context, String appId, String contactId, String userId) {
		super(context, AmUris.uri, ContactUris.contactUri);
		this.appId = appId;
		this.contactId = contactId;
		this.userId = userId;
	}

	@Override
	public HashMap<String, Integer> loadInBackground() {
		HashSet<String> ids = new HashSet<String>();
		if (contactId != null) {
			ids.add(contactId);
			ArrayList<Contact> members = Contact.listContactsByOrg(getContext(), contactId, userId);
			if (members != null) {
				for (Contact c : members) {
					ids.add(c.getContactId());
				}
			}
		}
		return MemberMessageStats.countUnread(getContext(), appId, userId, ids);
	}
}
