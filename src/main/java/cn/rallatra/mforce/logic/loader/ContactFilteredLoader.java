package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A contact picker's list narrowed to the contacts related to one contact (a course), with the
 * relation's info equal to the course name when one is given. Without a contact id it is the
 * plain ContactLoader list.
 */
public final class ContactFilteredLoader extends ContactLoader {

    private final String courseName;

    private final String contactId;

    public ContactFilteredLoader(Context context, int flags, int mode, String[] extraKeys,
            String orgKey, String userId, String courseName, String contactId) {
        super(context, flags, mode, extraKeys, false, orgKey, userId);
        this.courseName = courseName;
        this.contactId = contactId;
    }

    @Override
    protected List<Contact> queryContacts() {
        // getKeyword() goes in as the userId of the relation lookup. The parent's full list is
        // filtered after it is queried.
        return filterByRelation(getContext(), super.queryContacts(), contactId, courseName,
                getKeyword());
    }

    /**
     * Keeps the contacts related to contactId; the list is changed in place.
     */
    static List<Contact> filterByRelation(Context context, List<Contact> contacts,
            String contactId, String courseName, String userId) {
        // With a null or empty list, or no contact id, the input is returned untouched.
        if (contacts == null || contacts.isEmpty() || StringUtil.isEmpty(contactId)) {
            return contacts;
        }
        ArrayList<String> related = ContactRelation.findChildContactIds(context, contactId,
                courseName, userId);
        // Removal goes through the iterator so the list can shrink while it is walked. The list
        // must support remove().
        Iterator<Contact> iterator = contacts.iterator();
        while (iterator.hasNext()) {
            Contact contact = iterator.next();
            // When the lookup returns null, every contact is removed and the result is an empty
            // list.
            if (related == null || !related.contains(contact.getContactId())) {
                iterator.remove();
            }
        }
        return contacts;
    }
}
