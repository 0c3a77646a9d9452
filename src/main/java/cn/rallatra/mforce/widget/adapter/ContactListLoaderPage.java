package cn.rallatra.mforce.widget.adapter;

import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Class list page ("classList"): the classes (contacts of type 11) of the signed-in user. A
 * subclass may name a first row (loadFirstPage), such as the pseudo class of unassigned members,
 * which opens the behavior with no contact id; and may enable typing to filter the list by name.
 */
public class ContactListLoaderPage extends ContactListFragment2 {

    @Override
    protected int getContactType() {
        return 11;
    }

    /**
     * True to let the user filter the list by typing part of a name.
     */
    protected boolean isFilterEnabled() {
        return false;
    }

    /**
     * Name of an extra first row, or null for none.
     */
    protected String loadFirstPage() {
        return null;
    }

    @Override
    protected void onListReady(ListView listView) {
        listView.setTextFilterEnabled(isFilterEnabled());
    }

    @Override
    protected List<Contact> onContactsLoaded(List<Contact> contacts) {
        String firstName = loadFirstPage();
        // An empty name counts as no extra row, and the loaded list is returned unchanged.
        if (StringUtil.isEmpty(firstName)) {
            return contacts;
        }
        // The extra row is placed ahead of every loaded contact. A null contacts list gives just
        // that one row.
        List<Contact> rows = new ArrayList<Contact>();
        // The made-up row gets only a type and a name. No contact id is set on it.
        Contact first = new Contact();
        first.setType(getContactType());
        first.setName(firstName);
        rows.add(first);
        if (contacts != null) {
            rows.addAll(contacts);
        }
        return rows;
    }
}
