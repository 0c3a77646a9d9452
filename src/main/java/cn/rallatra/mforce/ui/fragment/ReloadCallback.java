/*
 * Runs after the network check started by loadAccountSession: it closes the fragment's waiting
 * dialog if it is showing, then opens registration with the login fields the fragment filled in.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.utils.NetworkCheckCallback;

final class ReloadCallback implements NetworkCheckCallback {
	final SelectIdentityListFragment fragment;

	ReloadCallback(SelectIdentityListFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * 关闭等待框并进入注册。
	 */
	@Override
	public final void onComplete() {
		if ((fragment.progressDialog5 != null) && fragment.progressDialog5.isShowing()) {
			fragment.progressDialog5.dismiss();
		}
		fragment.startRegister(fragment.loginName, fragment.loginPassword, fragment.loginToken, fragment.loginMobile, fragment.loginEmail);
	}

}
