/*
 * Contact list loader that appends the IM session contacts for the group name after the results of
 * ContactSearchListLoader.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.Contact;

import java.util.ArrayList;
import java.util.List;

public final class ExtendedContactLoader extends ContactSearchListLoader {

	public ExtendedContactLoader(Context context, int type,
			String[] userRequired, String orid, String tid) {
		super(context, type, userRequired, true, orid, tid);
	}

	@Override
	protected final List<Contact> buildResults() {
		List<Contact> contactList = super.buildResults();
		
		List<Contact> externals = Contact.listIMSessionContacts(getContext(),
				getGroupName());
		
		// Externals are appended only when there are some. A null base list is replaced by a new
		// list so they are not lost, while a null base with no externals still returns null.
		if (externals != null && !externals.isEmpty()) {
			if (contactList == null) {
				contactList = new ArrayList<Contact>();
			}
			contactList.addAll(externals);
		}
		return contactList;
	}

}
