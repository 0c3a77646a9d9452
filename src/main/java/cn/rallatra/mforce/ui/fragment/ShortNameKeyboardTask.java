/*
 * Posted 50 ms after CompanyInfoFragment2 builds its view, it opens the soft keyboard on that
 * fragment's short-name field through UiUtil.showSoftInput.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.android.framework.util.UiUtil;

final class ShortNameKeyboardTask implements Runnable {
	final CompanyInfoFragment2 fragment;

	ShortNameKeyboardTask(CompanyInfoFragment2 companyInfoFragment2) {
		this.fragment = companyInfoFragment2;
	}

	@Override
	public final void run() {
		UiUtil.showSoftInput(this.fragment.getActivity(),
				this.fragment.shortNameEdit);
	}
}
