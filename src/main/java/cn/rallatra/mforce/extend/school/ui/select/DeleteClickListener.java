/*
 * Positive-button handler for the delete confirmation dialog built by StudentParentDetailFragment.
 * It dismisses the dialog, submits the request through ContactManager.verifyContact for the
 * current user, and shows a progress message on the owner fragment only when the request is
 * started.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.content.DialogInterface;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.soldalix.mforce.R;

final class DeleteClickListener implements DialogInterface.OnClickListener {
	final String contactId;

	/**
	 * Organisation id that the fragment looks up when the delete button is pressed; it is passed
	 * to verifyContact as its owner argument.
	 */
	final String ownerId;

	final StudentParentDetailFragment owner;

	DeleteClickListener(StudentParentDetailFragment owner,
			String contactId, String ownerId) {
		this.owner = owner;
		this.contactId = contactId;
		this.ownerId = ownerId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		final StudentParentDetailFragment owner = this.owner;
		Activity activity = owner.getActivity();
		ContactManager manager = new ContactManager(activity);
		String contactId = this.contactId;
		String userId = UserInfo.getInstance().getUserId();
		String ownerId = this.ownerId;
		// Operation code "d" asks verifyContact to delete the contact.
		String op = "d";
		// A false return means the request was not started, so the progress message is not shown.
		if (manager.verifyContact(userId, contactId, ownerId, op,
				AppConfig.getClientVersion(),
				new WeakResultCallback(owner))) {
			owner.showProgressMessage(owner
					.getString(R.string.submitting_data));
		}
	}

}
