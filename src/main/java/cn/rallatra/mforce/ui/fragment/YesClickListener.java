/*
 * Yes button of PasswordFragment's cancel prompt: it sets editConfirmed so isSelectable returns
 * false from then on, then repeats the back press.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class YesClickListener implements DialogInterface.OnClickListener {
	final PasswordFragment fragment;

	YesClickListener(PasswordFragment passwordFragment) {
		this.fragment = passwordFragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.fragment.editConfirmed = true;
		this.fragment.getActivity().onBackPressed();
	}
}
