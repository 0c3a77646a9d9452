/*
 * Handles a delete on an OrganizationManageFragment grid item. It finds the Contact at the view's
 * adapter position and calls ContactManager.changeMembers with that single id, the fragment's
 * contact id and "1". The reply goes to the fragment through a weak callback.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.widget.base.grid.OnItemDeleteListener2;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

final class MemberSubmitListener implements OnItemDeleteListener2
{
    private final OrganizationManageFragment fragment;

    MemberSubmitListener(final OrganizationManageFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onItemDelete(final AdapterView theAdapterView, final View view, final int index)
    {
        final int position = theAdapterView.getPositionForView(view);
        final Contact contact = (Contact) theAdapterView.getItemAtPosition(position);

        final String cId = contact.getContactId();
        final ArrayList<String> cIds = new ArrayList<String>();
        cIds.add(cId);
        // A progress message is shown only when changeMembers returns true.
        if (new ContactManager(this.fragment.getActivity()).changeMembers(cIds, this.fragment.contactId, "1", new WeakResultCallback(this.fragment)))
        {
            this.fragment.showProgressMessage(this.fragment.getString(R.string.submitting_data));
        }
    }
}
