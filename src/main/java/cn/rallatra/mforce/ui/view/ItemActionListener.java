/*
 * Receives edit requests for a contact group record and footer-button clicks from the contact
 * list.
 */
package cn.rallatra.mforce.ui.view;

import cn.rallatra.mforce.logic.db.ContactGroupRecord;

public abstract interface ItemActionListener {
    boolean onEditItem(ContactGroupRecord contactGroupRecord);
    void onFooterClick();
}
