package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.DialogInterface;

import cn.rallatra.mforce.logic.PreferenceUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

/**
 * OK handler of the tip dialog that TextSwitchItem shows when switching on. It marks the owner
 * confirmed for this instance and stores a per-user flag keyed by widget type and behavior id, so
 * later switches skip the prompt.
 */
final class SwitchConfirmListener implements DialogInterface.OnClickListener {
	final TextSwitchItem owner;

	SwitchConfirmListener(TextSwitchItem owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.confirmed = true;

		WidgetEnvironment env = owner.getHost();
		Context context = env.getContext();
		String widgetKey = owner.getWidgetType();
		env.getAppId();
		PreferenceUtils.setWntfFlag(context, widgetKey,
				env.getBehaviorId(),
				UserInfo.getInstance().getUserId());
	}
}
