/*
 * Confirms removal of one member from the organization shown by an OrganizationManageFragment:
 * when the dialog's button is pressed, it sends a request through ContactManager and shows a
 * submitting message on the fragment only if that request is accepted.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.PickerBridge;
import cn.soldalix.mforce.R;

final class DeleteMemberListener implements DialogInterface.OnClickListener {

    final OrganizationManageFragment fragment;
    final String memberId;
    /**
     * True when the member's org id equals the fragment's contactId, as worked out in
     * OrganizationManageFragment.onItemDelete before this listener is built.
     */
    final boolean isSelf;

    DeleteMemberListener(OrganizationManageFragment organizationmanagefragment, String s, boolean flag)
    {
    	fragment = organizationmanagefragment;
        memberId = s;
        isSelf = flag;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        ContactManager manager = new ContactManager(fragment.getActivity());
        PickerBridge pickerbridge = AppConfig.defaultService;
        if(manager.sendContactApply(fragment.contactId, memberId, "z", pickerbridge.getSubtitle(), isSelf, new WeakResultCallback(fragment)))
        	fragment.showProgressMessage(fragment.getString(R.string.submitting_data));
    }
}
