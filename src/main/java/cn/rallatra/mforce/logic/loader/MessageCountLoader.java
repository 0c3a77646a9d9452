package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.AppMsg;

/**
 * Counts the unread replies of one message, reloading when the app's messages change.
 */
public final class MessageCountLoader extends BaseCountLoader {

    private final String msgId;

    public MessageCountLoader(Context context, String appId, String msgId, String userId) {
        // The two middle values are null: the count uses only the app id, msgId and user id.
        super(context, appId, null, null, userId);
        // A list window has no message of its own: its unread roots carry an empty parent id.
        this.msgId = msgId != null ? msgId : "";
    }

    @Override
    public Integer loadInBackground() {
        return AppMsg.countUnreadChildren(getContext(), getAppId(), msgId, getUserId());
    }
}
