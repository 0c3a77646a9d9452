package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactUris;

import java.util.ArrayList;

/**
 * Loads the members (type 12) of one organization, ordered by pinyin, as
 * Contact.listContactsByOrg reads them. Reloads when contacts change.
 */
public final class SimpleGroupListLoader extends ObservedLoader<ArrayList<Contact>> {
	private final String orgId;
	private final String userId;

	public SimpleGroupListLoader(Context context, String orgId, String userId) {
		// Watches the contact URI, so changes to contacts reload the list.
		super(context, ContactUris.contactUri);
		this.orgId = orgId;
		this.userId = userId;
	}

	@Override
	public ArrayList<Contact> loadInBackground() {
		return Contact.listContactsByOrg(getContext(), orgId, userId);
	}
}
