package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ContactLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Full-list loader (id 0) of ContactSwitchFragment: the members (type 13) of the students of one
 * organization, the same rows that ContactExcludeLoader searches in. The constructor takes the
 * picker arguments of ContactLoader unchanged (mode, flags, filter ids, multi choice, parent
 * contact id, the owning user id), so sorting into sections and the special entries still follow
 * the mode bits.
 */
public final class SearchableListLoader extends ContactLoader {
	/**
	 * Null until setSearch is called.
	 */
	private String orgId;
	private String orgName;
	private boolean excludeOwner;

	public SearchableListLoader(Context context, int mode, int flags,
			String[] filterIds, boolean multiChoice, String parentContactId,
			String userId) {
		super(context, mode, flags, filterIds, multiChoice, parentContactId,
				userId);
	}

	/**
	 * Call before loading, because queryContacts reads these values. With excludeOwner, the
	 * contact that owns this organization for the user (Contact.findOwnerContact) is left out.
	 * cardList only tells which adapter the fragment shows the rows in (cards or plain rows); the
	 * rows are the same.
	 */
	public final void setSearch(String orgId, String orgName, boolean cardList,
			boolean excludeOwner) {
		this.orgId = orgId;
		this.orgName = orgName;
		this.excludeOwner = excludeOwner;
	}

	@Override
	protected final List<Contact> queryContacts() {
		Context context = getContext();
		String userId = getKeyword();
		ArrayList<Contact> result = Contact.searchOrgMembers(context, orgId,
				userId, orgName, null);
		// Null or empty results skip the filters below.
		if (result == null || result.isEmpty()) {
			return result;
		}
		// As in the other school loaders, a role-13 user sees type-13 rows without name and mobile.
		if (UserManager.getUserRole() == 13) {
			for (Contact contact : result) {
				if (contact.getType() == 13) {
					contact.setName(null);
					contact.setMobile(null);
				}
			}
		}
		if (excludeOwner) {
			Contact owner = Contact.findOwnerContact(context, orgId, userId);
			String ownerId = owner != null ? owner.getContactId() : null;
			// With no owner, or an owner without an id, the list stays unchanged.
			if (!StringUtil.isEmpty(ownerId)) {
				Iterator<Contact> it = result.iterator();
				while (it.hasNext()) {
					if (StringUtil.equalsNonNull(it.next().getContactId(), ownerId)) {
						it.remove();
						// Only the first row with the owner's id is removed.
						break;
					}
				}
			}
		}
		// Returns the list from searchOrgMembers, changed in place.
		return result;
	}
}
