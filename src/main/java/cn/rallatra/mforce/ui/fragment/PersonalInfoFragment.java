/*
 * Personal-info step of registration, reached from PasswordFragment with arguments that already
 * hold the password. submitProfile hides the keyboard, copies those arguments, adds the trimmed
 * name and the avatar URL, and adds CompanyInfoFragment2 over this fragment, hiding it and putting
 * the change on the back stack so Back returns here.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class PersonalInfoFragment extends PersonalInfoFragment2 {

	public static PersonalInfoFragment newFragment(Bundle arguments) {
		PersonalInfoFragment fragment = new PersonalInfoFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected final int getTitleBarStyle() {
		return 0;
	}

	@Override
	protected final void submitProfile() {
		dismissKeyboard();

		String name = getNameEdit().getText().toString().trim();

		String iconUrl = getAvatarUrl();

		Bundle originalArgs = getArguments();
		// Copied so this fragment's own arguments stay unchanged if Back brings it back.
		Bundle copiedArgs = new Bundle(originalArgs);

		copiedArgs.putString("name",
				name);
		copiedArgs.putString("avatar",
				iconUrl);

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		CompanyInfoFragment2 nextFragment = new CompanyInfoFragment2();

		nextFragment.setArguments(copiedArgs);

		transaction.add(R.id.content_frame, nextFragment).hide(this)
				.addToBackStack(null).commit();
	}

	@Override
	public final void onViewCreated(View contentView, Bundle savedInstanceState) {
		super.onViewCreated(contentView, savedInstanceState);
		// The left title button is relabelled Back, since this step follows the password step.
		UiUtils.setupTitleLeftBack(contentView, this).setText(R.string.back);

		getNameEdit().requestFocus();
	}

}
