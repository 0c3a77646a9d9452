/*
 * Group member loader whose query replaces ContactLoader's with a related-contact lookup keyed by
 * the current keyword.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.Contact;

import java.util.List;

public final class GroupMemberLoader extends ContactLoader {

	public GroupMemberLoader(Context ctxt, int type, int customType, String[] names,
			String orgId, String teamId) {
		super(ctxt, type, customType, names, true, orgId, teamId);
	}

	@Override
	protected final List<Contact> queryContacts() {
		// Skips super.queryContacts() entirely. Results come only from listRelatedWithParent,
		// called with the fixed arrays {6} and {5} and getExtraKeys().
		List<Contact> contacts = Contact.listRelatedWithParent(getContext(),
				getKeyword(), new int[] { 6 },
				getExtraKeys(), new int[] { 5 });
		return contacts;
	}
}
