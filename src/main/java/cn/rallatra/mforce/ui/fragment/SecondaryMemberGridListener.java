/*
 * Click handler for the owner's member grid. whatClick 0 opens the select-all contact picker with
 * request code 102, passing the ids already in memberAdapter as the second array and null as the
 * first. whatClick 2 opens the clicked contact's info screen. The method returns true for these
 * two cases and false otherwise.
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

final class SecondaryMemberGridListener implements MemberGridListener {

    SecondaryMemberGridListener(EditCustomerFragment cardkindedit) {
        owner = cardkindedit;
    }
    final EditCustomerFragment owner;

    @Override
    public boolean onMemberClick(MemberGridView memberGrid, int whatClick, View clicked, Object data) {
        boolean stop = false;
        if (whatClick == 0) {
            List tlist = owner.memberAdapter.getItems();
            List sList = new ArrayList();
            String as[] = null;
            if (tlist != null && !tlist.isEmpty()) {
                Contact c;
                // The update clause adds each Contact's id after the body fetches it; the array
                // stays null when the adapter is empty.
                for (Iterator iterator = tlist.iterator(); iterator.hasNext(); sList.add(c.getContactId())) {
                    c = (Contact) iterator.next();
                }

                as = (String[]) sList.toArray(new String[sList.size()]);
            }
            Intent intent = SelectContactList.buildSelectAllIntent(owner.getActivity(), (String[]) null, as);
            owner.startActivityForResult(intent, 102);

            stop = true;
        } else if (whatClick == 2) {
            //shows contact detail
            Contact contact = (Contact) data;
            Intent intent2 = ContactInfo.createIntentWithAvatar(owner.getActivity(), contact.getType(),
                    contact.getContactId(), contact.getName(),
                    contact.getAvatar(), false);
            owner.startActivity(intent2);

            stop = true;
        }
        return stop;
    }
}
