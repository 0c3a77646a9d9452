/*
 * Button item that opens a configured behavior for an event tag. The button is shown and made
 * clickable only for a member of the current message. Its click passes the tag and the message id
 * on as arguments.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class EventTagFragment extends BaseButtonItem {

	private String eventTag;

	@Override
	protected final void onViewBound(View view) {
		WidgetEnvironment host = getHost();
		MqttMessage info = host.getAppInfo();
		// The item is set up only if app info exists, its type is not "7", and the current user is
		// found as a member of this message. The user id serves as both user arguments.
		if (info != null && !"7".equals(info.getType()) && MsgMember2.findMemberByMsgMemberUser(host.getContext(),
				host.getAppId(), UserInfo.getInstance().getUserId(), UserInfo.getInstance()
						.getUserId(), host.getMsgId()) != null) {
			// The tag is read only here, so it stays null when the condition above fails. In that
			// case no click listener is set.
			eventTag = getHost().getArguments().getString("event_tag");
			inflateItem(view, getProperty(), R.drawable.ic_add);
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		WidgetEnvironment host = getHost();
		Bundle args = new Bundle();
		args.putString("event_tag", eventTag);
		// The message id is passed as "grouping", and the behavior id comes from this item's
		// property.
		args.putString("grouping", host.getMsgId());
		WidgetHelper.openBehavior(host, host.getAppId(), null,
				WidgetHelper.getBehaviorId(getProperty()), args);
	}

}
