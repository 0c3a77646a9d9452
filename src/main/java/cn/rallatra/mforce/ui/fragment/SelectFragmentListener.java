/*
 * Progress-dialog callback for the sender that submit creates: after calling the base handler for
 * a received ref id, it clears the owner's submitting flag so submit can run again.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;

import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.ProgressDialogCallback;

final class SelectFragmentListener extends ProgressDialogCallback {
	final SelectGroupsAndPersonsFragment owner;

	public SelectFragmentListener(SelectGroupsAndPersonsFragment owner,
			Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public void onRefReceived(MessageSender sender, String refId) {
		super.onRefReceived(sender, refId);
		owner.submitting = false;
	}

}
