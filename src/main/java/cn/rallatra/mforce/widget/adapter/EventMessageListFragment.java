/*
 * Narrows the reply message list to one event, whose id comes from the host's "event_id" argument
 * and is returned by initLoader(). loadView stores that id before building the view. getSelection
 * and getSelectionArgs then restrict rows to that event's group, and the paging hooks tag each
 * outgoing request with it. showOptionsDialog marks the event's messages as read, both locally and
 * with a message sent to the server.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.MessageCount;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class EventMessageListFragment extends ReplyMsgListFragment {

	private String eventId;

	/**
	 * Selects undeleted type-3006 rows of the current app and user in two cases. The first is a
	 * reply to a root message the user sent in this group; a root message is one with no parent.
	 * The second is a reply to a group message that itself received a type-3006 reply from the
	 * user. The statement uses 13 placeholders, which must stay in step with getSelectionArgs.
	 */
	@Override
	public final String getSelection() {
		StringBuilder sb = new StringBuilder();
		sb.append("appId=? AND ");
		sb.append("userId=? AND ");
		sb.append("status NOT IN ('0','d') AND "); // 获取未删除的消息
		sb.append("type=? AND (");
		sb.append("parentMsgId IN ( ");
		// 以下是获取根消息
		sb.append("SELECT msgId FROM ");
		sb.append("AppMsg WHERE ");
		sb.append("appId=? AND ");
		sb.append("userId=? AND ");
		sb.append("groupRule=? AND ");
		sb.append("fromUserId=? AND ");
		sb.append("status NOT IN ('0','d')");
		sb.append(" AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='')) OR ");
		// 以下是获取子消息
		sb.append("parentMsgId IN ( ");
		sb.append(" SELECT msgId FROM ");
		sb.append("AppMsg WHERE ");
		sb.append("appId=? AND ");
		sb.append("userId=? AND ");
		sb.append("groupRule=? AND ");
		// 以下是获取有回复的根消息
		sb.append("msgId IN (");
		sb.append("SELECT parentMsgId FROM ");
		sb.append("AppMsg WHERE ");
		sb.append("appId=? AND ");
		sb.append("fromUserId=? AND ");
		sb.append("type=? AND ");
		sb.append("status NOT IN ('0','d')");
		sb.append(" AND AppMsg.parentMsgId IS NOT NULL) ");
		sb.append("))");
		return sb.toString();
	}

	@Override
	public final String[] getSelectionArgs() {
		WidgetEnvironment host = getHost();
		String appId = host.getAppId();
		String userId = UserInfo.getInstance().getUserId();
		return new String[] { 
				appId, userId, "3006", 
				appId, userId, initLoader(), userId,
				appId, userId, initLoader(), 
				appId, userId, "3006"
			};
	}

	@Override
	protected final void showOptionsDialog() {
		WidgetEnvironment host = getHost();
		MessageCount.clearUnread(host.getContext(), host.getAppId(),
				UserInfo.getInstance().getUserId(), initLoader());
		AppMsg.updateLocalStatusByGroupParent(host.getContext(), host.getAppId(),
				UserInfo.getInstance().getUserId(), initLoader());

		MqttMessage item = new MqttMessage();
		item.setAppId(host.getAppId());
		NetworkUtils2.prepareMessage(item);
		item.setGrouping(initLoader());
		item.setType("3002");
		item.setContent("read");
		sendResend(item);
	}

	@Override
	protected final AppMsg findLatestMsg() {
		WidgetEnvironment host = getHost();
		return AppMsg.findLatestByGroupRule(host.getContext(), host.getAppId(),
				UserInfo.getInstance().getUserId(), initLoader());
	}

	/**
	 * Returns the event id read in loadView, or null if the arguments had no "event_id".
	 */
	protected String initLoader() {
		return eventId;
	}

	@Override
	protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
		Bundle extras = getHost().getArguments();
		// Runs on every call and before super.loadView, so initLoader() already holds the id when
		// the view is built.
		eventId = extras.getString("event_id");
		return super.loadView(convertView, inflater, parent);
	}

	@Override
	protected final void fillFirstPageTime(MqttMessage message) {
		// The superclass fills the paging fields first; grouping is then added so the request only
		// asks for this event.
		super.fillFirstPageTime(message);
		message.setGrouping(initLoader());
	}

	@Override
	protected final void fillNextPageTime(MqttMessage message) {
		super.fillNextPageTime(message);
		message.setGrouping(initLoader());
	}

}
