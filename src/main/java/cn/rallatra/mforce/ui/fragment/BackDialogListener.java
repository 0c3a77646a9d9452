package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

/**
 * Calls exitOrganization for whichever dialog button it is attached to. The button index is
 * ignored.
 */
final class BackDialogListener implements DialogInterface.OnClickListener {
	final OrganizationListFragment owner;

	BackDialogListener(OrganizationListFragment paramOrganizationListFragment) {
		this.owner = paramOrganizationListFragment;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		this.owner.exitOrganization();
	}
}
