/*
 * Receives calls that the bound service makes back into the app. It forwards most intents, events
 * and state queries to `MForceApp`. User-info change intents are handled here, refreshing the user
 * agent only when the account value changes.
 */
package cn.rallatra.mforce;

import android.content.Intent;

import cn.rallatra.mforce.logic.UserInfo;

final class ServiceCallbackImpl extends ServiceCallbackStub {
	final MForceApp app;
	private String lastAccount;

	ServiceCallbackImpl(MForceApp app) {
		this.app = app;
	}

	@Override
	public final void dispatchIntent(Intent intent) {
		String action = intent.getAction();
		if ("cn.soldalix.mforce.action.USER_INFO_CHANGED".equals(action)) {
			intent.setExtrasClassLoader(UserInfo.class.getClassLoader());
			// The class loader must be set before the parcelable extra can be unmarshalled. The
			// returned value is not used; the account compared below is read from the `UserInfo`
			// singleton.
			intent.getParcelableExtra("user_info");
			String account = UserInfo.getInstance().getToken();
			// Triggers on any change, including to or from null. For example, "a"→"b" or "a"→null
			// refreshes, while null→null or "a"→"a" does not.
			if ((account != null && !account.equals(this.lastAccount))
					|| (account == null && this.lastAccount != null)) {
				this.lastAccount = account;
				MForceApp.refreshUserAgent();
			}
		} else {
			this.app.dispatchIntent(intent);
		}
	}

	@Override
	public final void reportEvent(String module, String eventId, long userId,
			long token, long extra) {
		this.app.postProgress(module, eventId, userId, token, extra);
	}

	@Override
	public final boolean isServiceActive() {
		return MForceApp.hasActiveTask();
	}

	@Override
	public final int getServiceState() {
		return MForceApp.getActivityState();
	}
}
