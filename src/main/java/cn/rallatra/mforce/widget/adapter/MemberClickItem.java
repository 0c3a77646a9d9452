/*
 * Member row of a card that, on click, opens the member screen listing the recipients of the
 * host's current message.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.ui.MsgMember;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class MemberClickItem extends CardMember {

	private void showDetail() {
		WidgetEnvironment host = getHost();

		WidgetHelper.startIntentFromWidget(
				host,
				MsgMember.createMultiToIntent(host.getContext(),
						host.getAppId(), host.getMsgId(), getRecipients(host)));
	}

	@Override
	public void onClick(View v) {
		showDetail();
	}
}
