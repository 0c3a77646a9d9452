package cn.rallatra.mforce;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.ui.fragment.ContactListFragment;
import cn.soldalix.mforce.R;

/**
 * Edition helpers over AppConfig.defaultService: the contact list, its loader and picker, and
 * the client type sent with contact changes.
 */
public class AppConfig2 {

	protected AppConfig2() {
	}

	public static String getClientType() {
		return AppConfig.getClientType();
	}

	public static String getAppVersion() {
		return AppConfig.getClientType();
	}

	public static String getDefaultParam() {
		return AppConfig.getClientType();
	}

	public static ContactListFragment newContactListFragment() {
		return AppConfig.defaultService.getHost();
	}

	public static Loader createContactLoader(Context context, int mode, int flags,
			String[] filterIds, boolean multiChoice, String parentContactId, String userId) {
		return AppConfig.defaultService.createLoader(context, mode, flags, filterIds,
				multiChoice, parentContactId, userId);
	}

	public static Intent createContactSelectIntent(Context context, String[] selectedIds,
			String selectType, String messageType) {
		return AppConfig.defaultService.createPickIntentWithTitle(context, selectedIds,
				selectType, messageType);
	}

	/**
	 * Picker of message members, the current ones preselected.
	 */
	public static Intent buildSelectMembersIntent(Context context, String[] members,
			String appId, String msgId) {
		return AppConfig.defaultService.createPickIntentWithTitle(context, members, appId, msgId);
	}

	public static Intent buildSelectorIntent(Context context, String[] types,
			String[] selectedIds) {
		return AppConfig.defaultService.createPickIntentForTypes(context, types, selectedIds);
	}

	public static String getAppTitle(Context context) {
		return AppConfig.getTitle(context);
	}

	/**
	 * Background of the edition's detail screens.
	 */
	public static Drawable getBackground(Context context) {
		return context.getResources().getDrawable(R.drawable.bg_app_detail);
	}
}
