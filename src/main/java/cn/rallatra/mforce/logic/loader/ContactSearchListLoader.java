package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact picker's search: the contacts the mode selects (as ContactLoader queries them),
 * narrowed to those matching the typed query, without a section index. Subclasses change the
 * source list through buildResults and the match rule through matchesQuery.
 */
public class ContactSearchListLoader extends ContactLoader {

    private String query;

    /**
     * @param mode        the picker mode bits, as for ContactLoader
     * @param projection  the extra keys (ids) the mode's query uses
     * @param includeFlag passed on to the query
     * @param orgId       the organisation the list is limited to
     * @param groupName   the owning user id
     */
    public ContactSearchListLoader(Context context, int mode, String[] projection,
            boolean includeFlag, String orgId, String groupName) {
        // Flags are always 0 for the search.
        super(context, 0, mode, projection, includeFlag, orgId, groupName);
    }

    protected final String getGroupName() {
        return getKeyword();
    }

    protected final String[] getProjection() {
        return getExtraKeys();
    }

    protected final String getQuery() {
        return query;
    }

    /**
     * Sets the query for the next load.
     */
    public final void setQuery(String query) {
        this.query = query;
    }

    /**
     * Sets the query and reloads.
     */
    public final void updateQuery(String query) {
        this.query = query;
        // onContentChanged reloads at once when started, and otherwise marks the change for the
        // next start.
        onContentChanged();
    }

    /**
     * Contacts with these names are left out of the results.
     */
    public final void setExcludedNames(String[] names) {
        setExcludedKeys(names);
    }

    @Override
    protected final List<Contact> queryContacts() {
        return buildResults();
    }

    /**
     * The mode's contacts that match the query; all of them for an empty query. Null when the
     * query finds nothing.
     */
    protected List<Contact> buildResults() {
        List<Contact> contacts = super.queryContacts();
        // The query is read once, so a value set during a load cannot mix with the old one within
        // a pass.
        String q = query;
        // A null or empty query returns the parent's list itself, not a copy.
        if (contacts == null || StringUtil.isEmpty(q)) {
            return contacts;
        }
        // Lowered once. Name and pinyin are lowered too, so "Li" matches the name "Lily".
        String matchValue = q.toLowerCase();
        List<Contact> matched = new ArrayList<Contact>();
        for (Contact contact : contacts) {
            if (matchesQuery(contact, matchValue)) {
                matched.add(contact);
            }
        }
        // No match gives an empty list. Null comes only from the parent's query.
        return matched;
    }

    /**
     * A contact matches on its name, its full pinyin (lower case) or its mobile number.
     */
    protected boolean matchesQuery(Contact item, String matchValue) {
        if (item == null) {
            return false;
        }
        String name = item.getName();
        if (name != null && name.toLowerCase().contains(matchValue)) {
            return true;
        }
        String quanPin = item.getQuanPin();
        if (quanPin != null && quanPin.toLowerCase().contains(matchValue)) {
            return true;
        }
        String mobile = item.getMobile();
        // The mobile number is not lowered. Digits are the same in either case.
        return mobile != null && mobile.contains(matchValue);
    }
}
