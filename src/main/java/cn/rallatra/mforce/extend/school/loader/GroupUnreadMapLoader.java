package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

/**
 * The unread counts of one organization and its members in one app (see UnreadGroupMapLoader)
 * for ContactListFragment3.
 */
public final class GroupUnreadMapLoader extends UnreadGroupMapLoader {
	public GroupUnreadMapLoader(Context context, String appId, String contactId, String userId) {
		// Arguments pass through in the same order to UnreadGroupMapLoader.
		super(context, appId, contactId, userId);
	}
}
