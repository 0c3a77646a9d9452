/*
 * OK-button handler for PersonInfoEditorFragment's confirmation dialogs. After dismissing the
 * dialog, action 0 saves the edited contact and action 1 submits status "d" for that contact
 * together with the default service id.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	ConfirmDialogListener(PersonInfoEditorFragment owner, int action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		switch (this.action) {
		case 0:
			this.owner.saveChanges();
			break;
		case 1:
	FragmentActivity activity = this.owner.getActivity();
			String contactId = this.owner.contactId;
	PersonInfoEditorFragment fragment = this.owner;
	Contact contact = Contact.getContactById(activity, contactId, UserInfo.getInstance().getUserId());
	// The organization id comes from the locally stored contact and is empty when no contact is
	// found.
	String orgId = contact != null ? contact.getOrgId() : "";
	PersonInfoEditorFragment.submitContactStatus(this.owner, this.owner.contactId, orgId,
				"d", AppConfig.defaultService.getServiceId());
			break;
		}
	}

	final PersonInfoEditorFragment owner;
	final int action;
}
