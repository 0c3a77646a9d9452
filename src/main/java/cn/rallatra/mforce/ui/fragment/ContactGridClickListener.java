/*
 * Handles taps on the manager grid of the contact-editing fragment. Position value 2 opens the
 * tapped contact's info screen. Position value 0 launches a contact picker that is preloaded with
 * the current manager ids and a count, and its result returns to the fragment under request code
 * 0. The listener reads the fragment's managersAdapter and writes the fragment's managerCount
 * field, so all state lives in the fragment. Any other position returns false and leaves the click
 * unhandled.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家客户关系人列表项的点击监听器
 *
 */
final class ContactGridClickListener extends ManagerClickListener {

    /**
     * 商家客户关系人列表Fragment对象
     */
    private final EditCustomerContactFragment fragment;

    /**
     * 创建商家客户关系人列表项的点击监听器对象
     *
     * @param fragment 商家客户关系人列表Fragment对象
     */
    ContactGridClickListener(EditCustomerContactFragment fragment) {
        // The base listener gets the same fragment; this class keeps its own typed reference so it
        // can reach EditCustomerContactFragment members.
        super(fragment);
        this.fragment = fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onMemberClick(MemberGridView gridView, int position, View view, Object data) {
        if (position == 2) {
            // The data argument is cast with no check, so for position 2 the grid must pass a
            // Contact.
            Contact contact = (Contact) data;
            Intent intent = ContactInfo.createIntentWithAvatar(fragment.getActivity(), contact.getType(),
                    contact.getContactId(), contact.getName(), contact.getAvatar(), false);
            fragment.startActivity(intent);
            return true;
        }
        if (position == 0) {
            @SuppressWarnings("unchecked")
            List<Contact> managers = fragment.managersAdapter.getItems();
            String[] manager;
            // A missing or empty manager list becomes null rather than an empty array, so the
            // picker gets no preset ids.
            if ((managers != null) && !managers.isEmpty()) {
                List<String> list = new ArrayList<String>();
                for (Contact model : managers) {
                    list.add(model.getContactId());
                }
                manager = list.toArray(new String[list.size()]);
            } else {
                manager = null;
            }

            // 记录已选择的关系人数量
            ArrayList<Contact> members = fragment.getManagerItems();
            // The count is stored on the fragment before the picker starts and is passed along
            // with it; for example, three current managers give a managerCount of 3.
            fragment.managerCount = members.size();
            Intent intent = SelectContactList.buildCountedFilterIntent(
                    fragment.getActivity(), manager, null, fragment.managerCount);
            // Request code 0 keeps this picker's result apart from the member picker, which uses
            // code 1.
            fragment.startActivityForResult(intent, 0);
            return true;
        }
        return false;
    }
}
