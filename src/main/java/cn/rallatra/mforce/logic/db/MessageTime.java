package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * One time entry (start, end, reminder, ...) of an app message, in the MsgTime table
 * (MessageTemplateUris.uri). time is the server's text, timestamp its millis (-1 when it could
 * not be read). Unset string fields are skipped on write.
 */
public final class MessageTime extends BaseDao {

    private static final Uri uri = MessageTemplateUris.uri;

    /**
     * fromCursor reads by position.
     */
    private static final String[] columns = {
            "_id", "userId", "appId", "msgId", "timeId", "type", "status", "time", "timestamp",
            "title", "createTimestamp"
    };

    private static final String[] timeIdColumns = { "timeId" };

    private String appId;

    private String msgId;

    private String timeId;

    private String type;

    private String status;

    private String time;

    private long timestamp;

    private String title;

    private long createTimestamp;

    private static MessageTime fromCursor(Cursor cursor) {
        MessageTime item = new MessageTime();
        item.setId(cursor.getLong(0));
        item.setUserId(cursor.getString(1));
        item.appId = cursor.getString(2);
        item.msgId = cursor.getString(3);
        item.timeId = cursor.getString(4);
        item.type = cursor.getString(5);
        item.status = cursor.getString(6);
        item.time = cursor.getString(7);
        item.timestamp = cursor.getLong(8);
        item.title = cursor.getString(9);
        item.createTimestamp = cursor.getLong(10);
        return item;
    }

    private static MessageTime readOne(Cursor cursor) {
        try {
            return hasFirstRow(cursor) ? fromCursor(cursor) : null;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * The message's entry of this type (e.g. "end") that is not deleted, or null.
     */
    public static MessageTime findByMsgAndType(Context context, String msgId, String userId,
            String type) {
        return readOne(queryRows(context, uri, columns,
                "msgId=? AND type=? AND (status NOT IN ('0','d') OR status IS NULL) AND userId=?",
                new String[] { msgId, type, userId }));
    }

    /**
     * The app's "end" entry with the latest time, or null.
     */
    public static MessageTime findLatestEnd(Context context, String appId, String userId) {
        return readOne(queryRowsOrdered(context, uri, columns,
                "appId=? AND type=? AND (status NOT IN ('0','d') OR status IS NULL) AND userId=?",
                new String[] { appId, "end", userId }, "timestamp DESC LIMIT 1"));
    }

    /**
     * Those of timeIds already stored for the message, or null.
     */
    public static ArrayList<String> findTimeIds(Context context, String[] timeIds, String appId,
            String msgId, String userId) {
        return queryStringsByIds(context, uri, timeIdColumns, "timeId", timeIds,
                new String[] { "appId", "msgId", "userId" }, new String[] { appId, msgId, userId });
    }

    @Override
    public final void fillValues(ContentValues values) {
        String userId = getUserId();
        if (userId != null) {
            values.put("userId", userId);
        }
        if (appId != null) {
            values.put("appId", appId);
        }
        if (msgId != null) {
            values.put("msgId", msgId);
        }
        if (timeId != null) {
            values.put("timeId", timeId);
        }
        if (type != null) {
            values.put("type", type);
        }
        if (status != null) {
            values.put("status", status);
        }
        if (time != null) {
            values.put("time", time);
        }
        values.put("timestamp", timestamp);
        if (title != null) {
            values.put("title", title);
        }
        values.put("createTimestamp", createTimestamp);
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getMsgId() {
        return msgId;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final String getTimeId() {
        return timeId;
    }

    public final void setTimeId(String timeId) {
        this.timeId = timeId;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getTime() {
        return time;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }
}
