/*
 * Group loader that adds the IM session contacts matched by the current keyword after the results
 * of ContactLoader's own query.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.Contact;

import java.util.ArrayList;
import java.util.List;

public final class ExtendedGroupLoader extends ContactLoader {

	public ExtendedGroupLoader(Context context, int type, int customType,
			String[] names, String currentOragnId, String currentKeyword) {
		super(context, type, customType, names, true, currentOragnId,
				currentKeyword);
	}

	@Override
	protected final List<Contact> queryContacts() {
		List<Contact> result = super.queryContacts();
		
		List<Contact> externals = Contact.listIMSessionContacts(getContext(),
				getKeyword());
		
		// Same merge rule as the contact loader: a null base result becomes a fresh list only when
		// there are externals to add. Otherwise the base result is returned as it came, null
		// included.
		if (externals != null && !externals.isEmpty()) {
			if (result == null) {
				result = new ArrayList<Contact>();
			}
			result.addAll(externals);
		}
		return result;
	}
}
