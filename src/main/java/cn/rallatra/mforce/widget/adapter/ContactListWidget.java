package cn.rallatra.mforce.widget.adapter;

/**
 * Contact list of a department ("itemContactList", "itemDepartmentContactList"): the person
 * contacts (type 1) related to the signed-in user, listed and opened as in ContactListFragment2.
 */
public class ContactListWidget extends ContactListFragment2 {

    @Override
    protected int getContactType() {
        // Type 1 picks person contacts, where the class pages use type 11.
        return 1;
    }
}
