package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.ui.Login;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.utils.NetworkCheckCallback;

/**
 * Runs after the sign-out. It opens login and broadcasts finish so identity screens close.
 */
final class LoginRedirectCallback implements NetworkCheckCallback {
	final SelectIdentityListFragment fragment;

	LoginRedirectCallback(SelectIdentityListFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * 跳转到登录界面。
	 */
	@Override
	public final void onComplete() {
		fragment.startActivity(Login.createIntent(fragment.getActivity()));
		MFBaseActivity.sendFinishBroadcast(fragment.getActivity());
	}
}
