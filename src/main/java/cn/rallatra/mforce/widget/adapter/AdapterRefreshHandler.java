/*
 * Posts a content-change notification when a message with what == 1 arrives. It takes the app and
 * message ids from the owning fragment's host and looks up the parent message id for the current
 * user. It then notifies observers of that parent's single-message URI.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

final class AdapterRefreshHandler extends Handler {
    AdapterRefreshHandler(QuestionReplyFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        // Only code 1 does any work; every other code falls through to the empty default.
        switch (message.what) {
            case 1:
                WidgetEnvironment host = this.owner.getHost();
                Context context = host.getContext();
                String appId = host.getAppId();
                String msgId = host.getMsgId();
                String userId = UserInfo.getInstance().getUserId();
                String parentMsgId = AppMsg.getParentMsgId(context, appId, msgId, userId);
                // A null parent id becomes an empty string, so the URI is still built and
                // notifyChange still runs.
                Uri notifyUri = AppMsgManager.getSingleMsgNotifyUri(appId, parentMsgId != null ? parentMsgId : "");
                context.getContentResolver().notifyChange(notifyUri, null);
                break;
            default:
                break;
        }
    }

    final QuestionReplyFragment owner;
}
