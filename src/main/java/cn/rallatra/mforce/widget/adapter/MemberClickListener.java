/*
 * Click listener that opens the member operation screen for one message body, using its app id and
 * id. The click is ignored when either value is empty. The intent comes from
 * MsgMember.createOperationIntent and is started through WidgetHelper.startIntentFromWidget with
 * the widget host.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.message.MessageBody;
import cn.rallatra.mforce.ui.MsgMember;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

final class MemberClickListener implements View.OnClickListener {
	final MessageBody member;
	final WidgetEnvironment host;

	MemberClickListener(final MessageBody member,
			final WidgetEnvironment host) {
		this.member = member;
		this.host = host;
	}

	@Override
	public final void onClick(View view) {
		if(!StringUtil.isEmpty(this.member.getAppId()) &&
				!StringUtil.isEmpty(this.member.getId())) {
			Intent intent = MsgMember.createOperationIntent(
					this.host.getContext(), this.member.getAppId(),
					this.member.getId(), null);
			WidgetHelper.startIntentFromWidget(this.host, intent);
		}
	}
}
