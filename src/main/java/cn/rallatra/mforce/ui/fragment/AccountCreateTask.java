/*
 * Runs three seconds after PasswordFragment shows its registration result dialog, posted from
 * handleRegisterResponse. If the fragment is still added and the first user in the response has a
 * user id, a company id and a non-empty token, it opens AccountInitialization with those values
 * and the typed password and finishes the activity. Otherwise it falls back to a normal login with
 * the company account, reports a failed start through onLoginFailed, and dismisses dialog3.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.PimInfo;
import cn.rallatra.mforce.logic.transport.data.PimTokenResp;
import cn.rallatra.mforce.logic.transport.data.PinyinUserInfo;
import cn.rallatra.mforce.ui.AccountInitialization;

import java.util.List;

final class AccountCreateTask implements Runnable {
	final PasswordFragment fragment;
	final PimInfo info;
	final PimTokenResp result;
	final String companyAccount;
	
	AccountCreateTask(PasswordFragment passwordFragment, PimInfo pimInfo, PimTokenResp pimTokenResp, String account) {
		this.fragment = passwordFragment;
		this.info = pimInfo;
		this.result = pimTokenResp;
		this.companyAccount = account;
	}

	@Override
	public final void run() {
		// A detached fragment has no activity or arguments to work with, so the whole task is
		// skipped.
		if (this.fragment.isAdded()) {
			String accountName = this.fragment.getArguments().getString(
					"account_name");
			String password = this.fragment.passwordEdit.getText().toString()
					.trim();
			List<PinyinUserInfo> users = this.info.getUsers();
			if ((users != null) && (!users.isEmpty())) {
				// Only the first entry is used; a null or empty list, or a null first entry, goes
				// straight to the login fallback.
				PinyinUserInfo pui = users.get(0);
				if (pui != null) {
					Long userId = pui.getUserId();
					Long organizationId = pui.getCompanyId();
					String token = this.result.getTokenId();
					if ((userId != null) && (organizationId != null)
							&& (!StringUtil.isEmpty(token))) {
						Intent intent = AccountInitialization.createIntentWithAccount(
								this.fragment.getActivity(), accountName, password,
								String.valueOf(userId),
								String.valueOf(organizationId), token,
								String.valueOf(pui.getOrgId()), null);

						this.fragment.startActivity(intent);
						this.fragment.getActivity().finish();
						return;
					}
				}
			}
			// The fallback login starts only when none is already in progress.
			if ((!this.fragment.isLoggingIn())
					&& (!this.fragment.login(this.companyAccount,
							accountName, password))) {
				this.fragment.onLoginFailed(null);
			}
			if ((this.fragment.dialog3 != null)
					&& (this.fragment.dialog3.isShowing()))
				this.fragment.dialog3.dismiss();
		}
	}
}
