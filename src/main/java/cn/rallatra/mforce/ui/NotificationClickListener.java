/*
 * Dialog button handler for a highlighted notification: it looks up the stored message by app id,
 * message id and current user id. When found, it starts Index with an intent that wraps a
 * WidgetActivity intent for that message. The notification is finished whether or not the message
 * was found.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.widget.core.WidgetActivity;

final class NotificationClickListener implements DialogInterface.OnClickListener {
	final HighlightedNotification notification;
	final Context context;
	NotificationClickListener(HighlightedNotification n, Context c) {
		this.notification = n;
		this.context = c;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// 查询指定消息
		AppMsg appMsg = AppMsg.findByMsgId(
				context, notification.appId,
				notification.msgId,
				UserInfo.getInstance().getUserId());
		if (appMsg != null) {
			Intent intent = WidgetActivity.createIntent(context,
					appMsg.getAppId(), appMsg.getMsgId(),
					appMsg.getBehaviorId());
			context.startActivity(Index.createIntent(
					context, appMsg.getAppId(), intent));
		}
		notification.finish();
	}
}
