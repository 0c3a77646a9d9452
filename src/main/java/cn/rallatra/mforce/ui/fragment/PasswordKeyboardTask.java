/*
 * Posted 50 ms after PasswordFragment builds its view, it opens the soft keyboard on that
 * fragment's password field.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.android.framework.util.UiUtil;

final class PasswordKeyboardTask implements Runnable {
	final PasswordFragment fragment;

	PasswordKeyboardTask(PasswordFragment passwordFragment) {
		this.fragment = passwordFragment;
	}

	@Override
	public final void run() {
		UiUtil.showSoftInput(this.fragment.getActivity(),
				this.fragment.passwordEdit);
	}
}
