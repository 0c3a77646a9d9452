/*
 * Handles the discard confirmation: sets the fragment's contactChanged so its isSelectable check
 * stops intercepting, then backs out of the activity.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

/**
 * 放弃编辑的OnClickListener
 */
final class DiscardClickListener implements DialogInterface.OnClickListener {
	final EditCustomerContactFragment2 fragment;

	DiscardClickListener(EditCustomerContactFragment2 cus) {
		this.fragment = cus;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.fragment.contactChanged = true;
		this.fragment.getActivity().onBackPressed();
	}
}
