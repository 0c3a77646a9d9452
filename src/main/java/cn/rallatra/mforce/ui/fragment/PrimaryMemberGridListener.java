/*
 * Click handler for the owner's manager grid. whatClick 0 opens a contact picker with request code
 * 101, passing the ids already shown in managerAdapter and the current manager count. whatClick 2
 * opens the clicked contact's info screen. The method returns true for these two cases and false
 * for any other value.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class PrimaryMemberGridListener implements MemberGridListener {

    PrimaryMemberGridListener(EditCustomerFragment cardkindedit) {
        owner = cardkindedit;
    }
    
    final EditCustomerFragment owner;

    @Override
    public boolean onMemberClick(MemberGridView memberGrid, int whatClick, View clicked, Object data) {
        boolean stop = false;
        if (whatClick == 0) {
            //add manager
            List tlist = owner.managerAdapter.getItems();
            List sList = new ArrayList();
            String as[] = null;
            if (tlist != null && !tlist.isEmpty()) {
                Contact c;
                // The for-update clause adds c's id after the body has fetched c, so each item is
                // collected in order; every item must be a Contact.
                for (Iterator iterator = tlist.iterator(); iterator
                        .hasNext(); sList.add(c.getContactId())) {
                    c = (Contact) iterator.next();
                }

                as = (String[]) sList.toArray(new String[sList.size()]);
            }
            // pendingIndex is set to the manager count before the picker opens, so with 2 managers
            // both it and the picker's count argument are 2.
            owner.pendingIndex = owner.managers.size();

            // The id array stays null when the adapter holds no items.
            Intent intent = SelectContactList.buildCountedFilterIntent(owner.getActivity(), as, null, owner.pendingIndex);
            owner.startActivityForResult(intent, 101);

            stop = true;
        } else if (whatClick == 2) {
            //shows contact detail
            Contact contact = (Contact) data;
            Intent intent = ContactInfo.createIntentWithAvatar(owner.getActivity(), contact.getType(),
                    contact.getContactId(), contact.getName(),
                    contact.getAvatar(), false);
            owner.startActivity(intent);

            stop = true;
        }
        return stop;
    }
}
