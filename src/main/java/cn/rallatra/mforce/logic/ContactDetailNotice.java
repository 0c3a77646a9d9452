package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.db.Contact;

import java.util.ArrayList;

/**
 * The contacts (with their relation state) that a contact or a new department is to be related
 * to; see ContactManager.updateContactRelations and createDepartment.
 */
public final class ContactDetailNotice {

    private ArrayList<Contact> contacts;

    public final ArrayList<Contact> getContacts() {
        return contacts;
    }

    public final void setContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }
}
