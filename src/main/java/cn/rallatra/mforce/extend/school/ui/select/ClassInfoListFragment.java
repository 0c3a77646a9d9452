/*
 * Lists a class's members with a parent label, opened from ClassInfoFragment3 with subscription
 * off and observation disabled. Member clicks are routed by position, loadContacts refreshes the
 * class contact for the current user, and company users get the full list with no empty hint.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.soldalix.mforce.R;

public final class ClassInfoListFragment extends ClassInfoFragment2 {
    public static ClassInfoListFragment newInstance(int contactType, String contactId,
                                                    String contactName, boolean subscribe) {
        ClassInfoListFragment f = new ClassInfoListFragment();
        attachContactArgs(f, contactType, contactId, contactName, subscribe);
        return f;
    }

    @Override
    protected final void onStudentItemClick(AdapterView<?> av, View item) {
    }

    @Override
    protected final boolean onStudentMemberClick(int position, Object row) {
        if (position == 2) {
            Contact c = (Contact) row;
            Intent intent = ContactInfo.createIntentWithAvatar(getActivity(),c.getType(), c.getContactId(), c.getName(),
                    c.getAvatar(), false);
            startActivity(intent);
            return true;

        } else if (position == 0) {
            // 不操作
            return true;
        }

        return false;
    }

    @Override
    protected final String getStudentMemberText() {
        return getString(R.string.class_info_parent);
    }

    @Override
    protected final boolean isObservingEnabled() {
        return false;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected final void loadContacts() {
        super.loadContacts();
        String selfId = UserInfo.getInstance().getUserId();
        contact = Contact.getContactById(getActivity(), contactId, selfId);
        setContact(contact);
    }

    @Override
    protected final boolean isShowAll() {
        return UserManager.isCompanyUser(getActivity(), UserInfo.getInstance().getUserId());
    }

    @Override
    protected final boolean isShowEmptyHint() {
        return false;
    }
}
