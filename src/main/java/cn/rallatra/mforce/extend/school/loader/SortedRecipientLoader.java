package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.ContactLoader;

/**
 * Full list of a picker screen (loader 0), sorted into sections with the section index first
 * (ContactLoader flags 3), taking the picker arguments of ContactSearchListLoader: the contact
 * scope, the extra keys, multi choice, the parent contact and the owning user. Contacts whose
 * names are ignored are left out, as ContactSearchListLoader.setExcludedNames does for search.
 */
public final class SortedRecipientLoader extends ContactLoader {

	public SortedRecipientLoader(Context context, int mode, String[] extraKeys,
			boolean multiChoice, String parentContactId, String userId) {
		super(context, 3, mode, extraKeys, multiChoice, parentContactId, userId);
	}

	/**
	 * Affects loads that start after the call; matching is by contact name.
	 */
	public final void setIgnoredNames(String[] names) {
		setExcludedKeys(names);
	}
}
