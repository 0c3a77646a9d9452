/*
 * Holds a saved login account and a target user id; after the network check it switches the
 * fragment to that identity, using the decoded saved password.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.logic.db.LoginAccount;
import cn.rallatra.mforce.logic.db.StringCipher;
import cn.rallatra.mforce.utils.NetworkCheckCallback;
import cn.soldalix.mforce.R;

final class SwitchAccountCallback implements NetworkCheckCallback {
	final SelectIdentityListFragment fragment;

	final LoginAccount accountRecord;

	final String targetId;

	SwitchAccountCallback(SelectIdentityListFragment fragment, LoginAccount loginAccount, String id) {
		this.fragment = fragment;
		accountRecord = loginAccount;
		targetId = id;
	}

	/**
	 * 切换身份。
	 */
	@Override
	public final void onComplete() {
		// Skipped once the fragment is detached, since the switch needs its activity and string
		// resources.
		if (fragment.isAdded()) {
			fragment.getActivity();
			fragment.switchAccount(accountRecord.getAccountName(),
					StringCipher.decode(accountRecord.getPassword()), targetId,
					fragment.getString(R.string.select_identity_list_switching));
		}
	}

}
