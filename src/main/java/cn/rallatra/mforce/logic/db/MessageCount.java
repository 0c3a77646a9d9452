package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Red-dot counts of one event (msgId) of an app, in the MsgUnReadCount table
 * (MessageUnreadCountUris.uri): unC unread count, nN new count, lMt last modify time, qT the time
 * the user last read it, rt the time of the message that carried the counts.
 */
public final class MessageCount extends BaseDao {

    private static final Uri uri = MessageUnreadCountUris.uri;

    private static final String[] msgIdColumns = { "msgId" };

    private String appId;

    private String msgId;

    private int unreadCount;

    private int newCount;

    private long lastTime;

    private long readTime;

    private long msgTime;

    /**
     * Those of msgIds that already have a count row for the app, or null.
     */
    public static ArrayList<String> queryExistingMsgIds(Context context, String[] msgIds,
            String appId, String userId) {
        return queryStringsByIds(context, uri, msgIdColumns, "msgId", msgIds,
                new String[] { "appId", "userId" }, new String[] { appId, userId });
    }

    /**
     * The user has seen the event: its unread and new counts drop to 0.
     */
    public static int clearUnread(Context context, String appId, String userId, String msgId) {
        ContentValues values = new ContentValues(2);
        values.put("unC", 0);
        values.put("nN", 0);
        return updateRows(context, uri, values, "appId=? AND userId=? AND msgId=?",
                new String[] { appId, userId, msgId });
    }

    @Override
    public final void fillValues(ContentValues values) {
        if (appId != null) {
            values.put("appId", appId);
        }
        String userId = getUserId();
        if (userId != null) {
            values.put("userId", userId);
        }
        if (msgId != null) {
            values.put("msgId", msgId);
        }
        values.put("unC", unreadCount);
        values.put("nN", newCount);
        values.put("lMt", lastTime);
        values.put("qT", readTime);
        values.put("rt", msgTime);
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public final void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public final void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public final void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public final void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }
}
