/*
 * Shows a contact's members as a grid with the current user first, and starts messaging or
 * contact-detail screens from member actions. loadMembers fetches child contacts of type 13,
 * records every id in memberIds for the message action, and moves the current user to the front or
 * appends them. refresh repopulates the grid and posts a ScrollToTopTask so the scroll view
 * returns to the top. memberIds is created in onCreate and must exist before loadMembers runs.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.os.Bundle;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.SelectContactOrGroupList;
import cn.rallatra.mforce.ui.fragment.ContactInfoGroupFragment;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <pre>
 * 家长信息
 * </pre>
 */
public final class ParentInfoFragment extends ContactInfoGroupFragment {

    private ArrayList<String> memberIds;

    /**
     * The modifyMode flag is stored under the read_only key.
     */
    public static ParentInfoFragment newFragment(String id,
            String name, boolean modifyMode) {
        Bundle args = new Bundle();
        args.putString("contact_id", id);
        args.putString("contact_name", name);
        args.putBoolean("read_only", modifyMode);
        ParentInfoFragment fragment = new ParentInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final void refresh() {
        populateMembers(getContactId());
        // Posting defers the scroll until the view has handled the repopulated grid.
        memberGrid.post(new ScrollToTopTask(this));
    }

    @Override
    protected final void populateMembers(String contactId) {
        super.populateMembers(contactId);
        memberGrid.setSortMode(0);
    }

    /**
     * Action 0 opens message composition for all collected member ids with type "3001" and request
     * code 1. Action 2 opens the detail screen of the Contact passed as object, using the
     * fragment's readOnly flag. Every action returns true.
     */
    @Override
    protected final boolean onMemberAction(int what, Object object) {
        boolean ret = true;
        switch (what) {
            case 0: {
                // 发消息
                startActivityForResult(SelectContactOrGroupList.buildMessageIntent(
                        getActivity(), memberIds.toArray(new String[memberIds.size()]), "3001"),
                        1);
                break;
            }
            case 2:
                Contact c = (Contact) object;
                String contactId = c.getContactId();
                int type = c.getType();
                startActivity(ContactInfo.createIntentWithAvatar(getActivity(), type, contactId, c.getName(), c.getAvatar(), readOnly));
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    protected final boolean shouldObserveChanges() {
        return true;
    }

    @Override
    protected final ArrayList<Contact> loadMembers(String contactId) {
        boolean hasSelf = false;
        Contact self = null;
        final String userId = UserInfo.getInstance().getUserId();
        ArrayList<Contact> members = Contact.listChildContacts(getActivity(), contactId, userId,13);
        for (Iterator<Contact> itor = members.iterator(); itor.hasNext();) {
            Contact m = itor.next();
            final String mid = m.getContactId();
            if (userId.equals(mid)) {
                hasSelf = true;
            }
            memberIds.add(m.getContactId());

            // The current user is moved to the front after the loop, so the list is not
            // changed outside the iterator while iterating.
            if (StringUtil.equalsNonNull(mid, userId)) {
                self = m;
            }
        }
        // Example: a fetched list [A, me, B] becomes [me, A, B].
        if (self != null) {
            // 将当前用户放到前头
            members.remove(self);
            members.add(0, self);
        }

        // 添加当前用户
        if (!hasSelf) {
            Contact member = Contact.getContactById(getActivity(), userId, userId);
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        memberIds = new ArrayList<String>();
    }

}
