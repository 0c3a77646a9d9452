package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class YesClickListener implements DialogInterface.OnClickListener {
	final PasswordFragment fragment;

	YesClickListener(PasswordFragment paramPasswordFragment) {
		this.fragment = paramPasswordFragment;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		// Set before onBackPressed, so isSelectable returns false instead of showing the prompt
		// again.
		this.fragment.editConfirmed = true;
		this.fragment.getActivity().onBackPressed();
	}
}
