/*
 * Contact list loader that replaces the search query of ContactSearchListLoader with a single
 * related-contact lookup by group name.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.Contact;

import java.util.List;

public final class ContactListLoader extends ContactSearchListLoader {

	public ContactListLoader(Context context, int type,
			String[] userRequired, String orgId, String teamId) {
		super(context, type, userRequired, true, orgId, teamId);
	}

	@Override
	protected final List<Contact> buildResults() {
		// Does not call the superclass query: the group name, the fixed arrays {6} and {5} and the
		// projection go to listRelatedWithParent, and its result is returned unchanged.
		List<Contact> contacts = Contact.listRelatedWithParent(getContext(),
				getGroupName(), new int[] { 6 },
				getProjection(), new int[] { 5 });
		
		return contacts;
	}
}
