/*
 * Handles a pick in the number-choice dialog by making the picked number the contact's primary
 * one. It reorders the entity's own number list, refreshes the owner's selection entry, and
 * redraws the adapter.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.mforce.logic.LocalContactManager.ContactEntity;

import java.util.ArrayList;

final class MobileChoiceListener implements DialogInterface.OnClickListener {
    final ContactSelectFragment2 owner;
    final String[] mobiles;
    final ContactEntity entity;

    MobileChoiceListener(ContactSelectFragment2 owner, String[] mobiles, ContactEntity entity) {
        this.owner = owner;
        this.mobiles = mobiles;
        this.entity = entity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which indexes the same array the dialog displayed.
        String mobile = mobiles[which];
        String contactId = entity.getContactId();
        // the chosen number moves to the front and becomes the primary one
        ArrayList<String> mobileList = entity.getPhoneNumbers();
        mobileList.remove(mobile);
        mobileList.add(0, mobile);
        // The entry is put back only if the contact was already selected, so an unselected contact
        // stays unselected.
        if (owner.selectedContacts != null
                && owner.selectedContacts.containsKey(contactId)) {
            owner.selectedContacts.remove(contactId);
            owner.selectedContacts.put(contactId, entity);
        }

        if (owner.adapter != null) {
            // Resets the adapter to the full list, so any search results on screen are replaced.
            owner.adapter.setItems(owner.items);
            owner.adapter.notifyDataSetChanged();
        }

    }
}
