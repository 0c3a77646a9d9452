/*
 * Confirms deletion of an organization: pressing the dialog button sends a request through
 * ContactManager for the stored organization id, with the default PickerBridge's subtitle, and
 * reports back to the fragment through a WeakResultCallback.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.PickerBridge;
import cn.soldalix.mforce.R;

final class DeleteOrganizationListener implements DialogInterface.OnClickListener {
	
	final OrganizationManageFragment fragment;
	/**
	 * The fragment's contactId when the delete button was pressed; being final, it cannot change
	 * for the life of this listener.
	 */
	final String organizationId;
    
    DeleteOrganizationListener(OrganizationManageFragment organizationManageFragment, String s)
    {
    	fragment = organizationManageFragment;
        organizationId = s;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        ContactManager contactManage = new ContactManager(fragment.getActivity());
        PickerBridge pickerbridge = AppConfig.defaultService;
        // Progress is shown only when sendContactRequest accepts the request.
        if(contactManage.sendContactRequest(organizationId, "d", pickerbridge.getSubtitle(), new WeakResultCallback(fragment)))
        	fragment.showProgressMessage(fragment.getString(R.string.submitting_data));
    }
}
