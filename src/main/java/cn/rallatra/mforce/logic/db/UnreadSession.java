package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * One conversation of the IMSession table (ConversationUris.messagesUri): the contact (or group
 * chat) it is held with, its latest message and time, the server's session id for a group chat and
 * the count of new messages. Unset fields are skipped on write.
 */
public final class UnreadSession extends BaseDao {

    private static final Uri uri = ConversationUris.messagesUri;

    /**
     * fromCursor reads by position.
     */
    private static final String[] columns = {
            "_id", "userId", "msgId", "contactId", "timestamp", "remoteSessionId", "title",
            "newMsgCount", "cType"
    };

    private static final String[] contactIdColumns = { "contactId" };

    private static final String[] remoteSessionIdColumns = { "remoteSessionId" };

    private String msgId;

    private String contactId;

    /**
     * 0 means unset.
     */
    private long timestamp;

    private String remoteSessionId;

    private String title;

    /**
     * Null means unset.
     */
    private Integer newMsgCount;

    private String cType;

    private static UnreadSession fromCursor(Cursor cursor) {
        UnreadSession session = new UnreadSession();
        session.setId(cursor.getLong(0));
        session.setUserId(cursor.getString(1));
        session.msgId = cursor.getString(2);
        session.contactId = cursor.getString(3);
        session.timestamp = cursor.getLong(4);
        session.remoteSessionId = cursor.getString(5);
        session.title = cursor.getString(6);
        session.newMsgCount = cursor.getInt(7);
        session.cType = cursor.getString(8);
        return session;
    }

    /**
     * The conversation with this contact, or null.
     */
    public static UnreadSession findByContact(Context context, String contactId, String userId) {
        Cursor cursor = queryRows(context, uri, columns, "contactId=? AND userId=?",
                new String[] { contactId, userId });
        try {
            return hasFirstRow(cursor) ? fromCursor(cursor) : null;
        } finally {
            closeCursor(cursor);
        }
    }

    public static boolean hasContact(Context context, String contactId, String userId) {
        return hasRows(queryRows(context, uri, COUNT_COLUMNS, "contactId=? AND userId=?",
                new String[] { contactId, userId }));
    }

    public static boolean hasRemoteSession(Context context, String remoteSessionId, String userId) {
        return hasRows(queryRows(context, uri, COUNT_COLUMNS, "remoteSessionId=? AND userId=?",
                new String[] { remoteSessionId, userId }));
    }

    /**
     * The contact of the conversation the server knows as remoteSessionId, or null.
     */
    public static String getContactIdBySessionId(Context context, String remoteSessionId,
            String userId) {
        return getFirstString(queryRows(context, uri, contactIdColumns,
                "remoteSessionId=? AND userId=?", new String[] { remoteSessionId, userId }));
    }

    /**
     * The server's session id of the conversation with this contact, or null.
     */
    public static String getRemoteSessionIdByContact(Context context, String contactId,
            String userId) {
        return getFirstString(queryRows(context, uri, remoteSessionIdColumns,
                "contactId=? AND userId=?", new String[] { contactId, userId }));
    }

    @Override
    public final void fillValues(ContentValues values) {
        String userId = getUserId();
        if (userId != null) {
            values.put("userId", userId);
        }
        if (msgId != null) {
            values.put("msgId", msgId);
        }
        if (contactId != null) {
            values.put("contactId", contactId);
        }
        if (timestamp != 0) {
            values.put("timestamp", timestamp);
        }
        if (remoteSessionId != null) {
            values.put("remoteSessionId", remoteSessionId);
        }
        if (title != null) {
            values.put("title", title);
        }
        if (newMsgCount != null) {
            values.put("newMsgCount", newMsgCount);
        }
        if (cType != null) {
            values.put("cType", cType);
        }
    }

    @Override
    protected final Uri insert(Context context) {
        return insertRow(context, uri, toContentValues());
    }

    @Override
    protected final int update(Context context) {
        return updateRows(context, uri, toContentValues(), "contactId=? AND userId=?",
                new String[] { contactId, getUserId() });
    }

    /**
     * The conversation has no new message; written as newMsgCount 0.
     */
    public final void clearNewMsgCount() {
        this.newMsgCount = 0;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final String getContactId() {
        return contactId;
    }

    public final void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final String getRemoteSessionId() {
        return remoteSessionId;
    }

    public final void setRemoteSessionId(String remoteSessionId) {
        this.remoteSessionId = remoteSessionId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setCType(String cType) {
        this.cType = cType;
    }
}
