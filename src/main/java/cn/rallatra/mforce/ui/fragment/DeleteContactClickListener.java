/*
 * Handles the OK button of the delete-contact dialog. It asks ContactManager to send a "d" request
 * for the stored contact id, with the fragment wrapped in a WeakResultCallback. The fragment's
 * submitting progress message is shown only when the request was accepted.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.ContactManager;
import cn.soldalix.mforce.R;

final class DeleteContactClickListener implements DialogInterface.OnClickListener {

	final EditCustomerContactFragment2 fragment;

	final String contactId;

	DeleteContactClickListener(EditCustomerContactFragment2 cus, String id) {
		this.fragment = cus;
		this.contactId = id;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		boolean succ = new ContactManager(fragment.getActivity())
				.sendContactRequest(contactId, "d",
						AppConfig.getClientType(), new WeakResultCallback(
								fragment));
		if (succ) {
			fragment.showProgressMessage(fragment
					.getString(R.string.submitting_data));
		}
	}
}
