/*
 * Dialog click listener that, for whichever button it is attached to, calls exitOrganization on
 * the OrganizationListFragment it was built with.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class BackDialogListener implements DialogInterface.OnClickListener {
	final OrganizationListFragment owner;

	BackDialogListener(OrganizationListFragment organizationListFragment) {
		this.owner = organizationListFragment;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		this.owner.exitOrganization();
	}
}
