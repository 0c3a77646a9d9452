/*
 * Opens the contact info screen when a contact in the managers grid is tapped with action code 2.
 * The data is cast to Contact, and its type, id, name and avatar build the intent through
 * ContactInfo.createIntentWithAvatar; the event then counts as handled. Any other action code
 * returns false, leaving the event unhandled.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

public class ManagerClickListener implements MemberGridListener {

    final ContactMemberFragment fragment;

    /**
     * Created through ContactMemberFragment.createManagerListener, which passes the fragment that
     * supplies both the context and startActivity.
     */
    protected ManagerClickListener(ContactMemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMemberClick(MemberGridView view, int what, View v,
            Object data) {
        boolean consumed = false;

        switch (what) {
            case 2:
                Contact contact = (Contact) data;
                Intent intent = ContactInfo.createIntentWithAvatar(
                        fragment.getActivity(), contact.getType(),
                        contact.getContactId(), contact.getName(),
                        contact.getAvatar(), false);
                fragment.startActivity(intent);
                consumed = true;
                break;
        }
        return consumed;
    }
}
