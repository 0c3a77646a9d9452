package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.Contact;

import java.util.List;

/**
 * The search of ContactFilteredLoader's list: the contacts related to the course contact that
 * match the keyword.
 */
public final class ContactFilteredSearchLoader extends ContactSearchListLoader {

    private final String courseName;

    private final String contactId;

    public ContactFilteredSearchLoader(Context context, int mode, String[] extraKeys,
            String orgKey, String userId, String courseName, String contactId) {
        super(context, mode, extraKeys, false, orgKey, userId);
        this.courseName = courseName;
        this.contactId = contactId;
    }

    public final void setKeyword(String keyword) {
        // Only stores the keyword and starts no load. updateQuery is the one that reloads.
        setQuery(keyword);
    }

    @Override
    protected List<Contact> buildResults() {
        // A contact is kept only if it matches the query and is also related. getGroupName() goes
        // in as the user id.
        return ContactFilteredLoader.filterByRelation(getContext(), super.buildResults(),
                contactId, courseName, getGroupName());
    }
}
