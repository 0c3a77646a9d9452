/*
 * Handles taps on the member grid of the contact-editing fragment, mirroring the manager listener.
 * Position value 2 opens the tapped contact's info screen. Position value 0 opens a select-all
 * contact picker, preloaded with the ids from the fragment's membersAdapter, under request code 1.
 * Other positions return false.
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
 * 商家客户联系人选择列表项的点击监听器
 *
 */
final class ContactSelectListener extends MemberClickListener {

    /**
     * 商家客户联系人选择列表项Fragment
     */
    private final EditCustomerContactFragment fragment;

    /**
     * 创建商家客户联系人选择列表项的点击监听器对象
     *
     * @param fragment 商家客户联系人选择列表项Fragment对象
     */
    ContactSelectListener(EditCustomerContactFragment fragment) {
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
            List<Contact> members = fragment.membersAdapter.getItems();
            String[] classes;
            // When there are no members, null is passed instead of an empty array.
            if ((members != null) && !members.isEmpty()) {
                List<String> list = new ArrayList<String>();
                for (Contact model : members) {
                    list.add(model.getContactId());
                }
                classes = list.toArray(new String[list.size()]);
            } else {
                classes = null;
            }

            // The first id array is null; the current member ids go in the second argument.
            Intent intent = SelectContactList.buildSelectAllIntent(fragment.getActivity(), (String[]) null, classes);
            // Request code 1 separates this result from the manager picker's code 0.
            fragment.startActivityForResult(intent, 1);
            return true;
        }
        return false;
    }
}
