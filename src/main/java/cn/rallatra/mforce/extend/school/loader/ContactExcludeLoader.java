/*
 * Searches an organisation's members for a user, can drop the contact found by findOwnerContact
 * from the results, and blanks name and mobile of type-13 contacts when the user role is 13.
 * setUserFilter supplies the user ID and filter key the query uses, so it must be called before
 * loading.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ContactSearchListLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人搜索排除加载器
 * 
 */
public final class ContactExcludeLoader extends ContactSearchListLoader {
	public String userId;
	public String filterKey;
	public String searchText;
	/**
	 * When true, buildResults looks up the user's contact and removes the first result with the
	 * same contact ID.
	 */
	private boolean excludeMatch;
	/**
	 * Kept across loads; a later lookup that returns null leaves the previous ID in place.
	 */
	private String matchedName;

	public ContactExcludeLoader(Context context, int gid,
			String[] projection, boolean orderByType, String matchField,
			String keyword) {
		super(context, gid, projection, orderByType, matchField, keyword);
	}

	@Override
	protected final List<Contact> buildResults() {
		if (excludeMatch) {
			// 记录需要从结果中排除的联系人ID
			Contact user = Contact.findOwnerContact(getContext(), userId,
					getGroupName());
			if (user != null) {
				matchedName = user.getContactId();
			}
		}

		ArrayList<Contact> result = Contact.searchOrgMembers(getContext(),
				userId, getGroupName(), filterKey, searchText);
		Context ctx = getContext();
		String gn = getGroupName();
		// 屏蔽联系人的个人信息
		if (UserManager.getUserRole() == 13 && result != null
				&& !result.isEmpty()) {
			for (Contact contact : result) {
				int type = contact.getType();
				if (type == 13) {
					contact.setName(null);
					contact.setMobile(null);
				}
			}
		}
		// Only the first match is removed, and the loop breaks right after remove, so iteration
		// never continues over the modified list.
		if (excludeMatch && !StringUtil.isEmpty(matchedName) && result != null) {
			for (Contact contact : result) {
				if (StringUtil.equalsNonNull(contact.getContactId(),
						matchedName)) {
					result.remove(contact);
					break;
				}
			}
		}
		return result;
	}

	public final void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public final void setUserFilter(String userId, String filterKey,
			boolean excludeMatch) {
		this.userId = userId;
		this.filterKey = filterKey;
		this.excludeMatch = excludeMatch;
	}
}
