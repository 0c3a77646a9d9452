/*
 * Handles taps on OrganizationManageFragment's member grid. A tap of kind 2 opens the tapped
 * contact's detail screen. A tap of kind 0 opens a contact picker that excludes everyone already
 * in the grid, and its result returns to the fragment under request code 7. The return value tells
 * the grid whether the tap was handled.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

import java.util.ArrayList;
import java.util.List;

final class MemberGridListener2 implements MemberGridListener
{

    private final OrganizationManageFragment fragment;

    MemberGridListener2(final OrganizationManageFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMemberClick(final MemberGridView TheGridView,
                                        final int ContactId,
                                        final View view,
                                        final Object contact)
    {
        boolean result = false;
        // 点击联系人
        if (ContactId == 2)
        {
            final Contact c = (Contact) contact;
            OrganizationManageFragment fragment = this.fragment;
            fragment.startActivity(ContactInfo.createIntentWithAvatar(fragment.getActivity(), c.getType(), c.getContactId(),
                    c.getName(), c.getAvatar(), false));
            result = true;
        }
        // 点击添加
        else if (ContactId == 0)
        {
            final List<Contact> clist = this.fragment.memberGrid.getMembers();
            // Stays null when the grid has no members, so the picker gets no exclusion list rather
            // than an empty array.
            String[] exceptList = null;
            if ((clist != null) && !clist.isEmpty())
            {
                final List<String> exceptList2 = new ArrayList<String>();
                for (final Contact c : clist)
                {
                    exceptList2.add(c.getContactId());
                }
                exceptList = exceptList2.toArray(new String[exceptList2.size()]);
            }

            this.fragment.startActivityForResult(SelectContactList.buildServerIntent(this.fragment.getActivity(), exceptList, this.fragment.contactId,
                    this.fragment.contactType), 7);
            result = true;

        }

        return result;
    }

}
