/*
 * Handles taps on ParentDelegateFragment's delegate grid. The add button opens the delegate
 * selection screen for a result, and a member tap opens that contact's info screen. The selection
 * is started through the host fragment, so the host's onActivityResult receives the chosen contact
 * under request code 3054.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.view.View;

import cn.rallatra.mforce.extend.school.ui.SelectParentDelegate;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

public final class ParentDelegateGridListener implements MemberGridListener {

    final ParentDelegateFragment host;

    public ParentDelegateGridListener(ParentDelegateFragment h) {
        host = h;
    }

    @Override
    public boolean onMemberClick(MemberGridView grid, int id, View view, Object tag) {

        switch (id) {

        // add button
        case 0: {
            host.startActivityForResult(
                    SelectParentDelegate.createIntent(host.getActivity(),host.contactId,host.contactName),
                    3054);
            break;
        }

        // member item
        case 2: {
            // A member cell's tag must be the Contact it shows, or this cast fails.
            Contact c = (Contact) tag;
            host.startActivity(ContactInfo.createIntentWithAvatar(host.getActivity(),
                    c.getType(), c.getContactId(), c.getName(), c.getAvatar(),true));
            break;
        }

        default:
            break;

        }

        return false;
    }
}
