/*
 * Submits the package ids selected in the owning fragment when the dialog is clicked. selectedIds
 * is read at click time.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
	final BusinessPkgChangeFragment host;

	DialogOkListener(BusinessPkgChangeFragment owner) {
		host = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		host.submitPackages(host.selectedIds);
	}
}
