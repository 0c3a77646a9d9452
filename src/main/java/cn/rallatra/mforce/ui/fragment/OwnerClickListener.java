/*
 * Dialog button listener that, for any button, marks the owner's selected message in its app
 * through markMessageStatus.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class OwnerClickListener implements DialogInterface.OnClickListener {
	final AppMessageListFragment owner;
	
	OwnerClickListener(AppMessageListFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.markMessageStatus(owner.appId, owner.selectedMessageId);
	}
}
