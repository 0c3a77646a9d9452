package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * One chat message of the IMMsg table (ImUris.imUri). direction 0 is sent by the user, 1 received.
 * status: received 0 unread / 1 read; sent 2 waiting, 3 sending, 4 delivered, 5 failed, 1 stored
 * from the server. syncStatus: 1 the read state is not yet reported, 2 nothing to report, 3
 * reported.
 */
public final class ImMessage extends BaseDao {

    private static final Uri uri = ImUris.imUri;

    /**
     * IMMsg LEFT JOIN Contact.
     */
    private static final Uri contactUri = ImUris.imSessionUri;

    /**
     * fromCursor reads by position: 0 _id through 14 ext.
     */
    private static final String[] columns = {
            "IMMsg._id", "IMMsg.userId", "IMMsg.msgId", "IMMsg.contactId", "IMMsg.childContactId",
            "IMMsg.direction", "IMMsg.type", "IMMsg.status", "IMMsg.syncStatus", "IMMsg.mt",
            "IMMsg.textContent", "IMMsg.localTimestamp", "IMMsg.remoteTimestamp", "IMMsg.bId",
            "IMMsg.ext"
    };

    /**
     * columns followed by the contact's name, position, type and avatar (15 to 18).
     */
    private static final String[] contactColumns = {
            "IMMsg._id", "IMMsg.userId", "IMMsg.msgId", "IMMsg.contactId", "IMMsg.childContactId",
            "IMMsg.direction", "IMMsg.type", "IMMsg.status", "IMMsg.syncStatus", "IMMsg.mt",
            "IMMsg.textContent", "IMMsg.localTimestamp", "IMMsg.remoteTimestamp", "IMMsg.bId",
            "IMMsg.ext", "Contact.name", "Contact.position", "Contact.type", "Contact.avatar"
    };

    private static final String[] msgIdColumns = { "msgId" };

    private static final String[] contactIdColumns = { "contactId" };

    private static final String[] remoteTimestampColumns = { "MAX(remoteTimestamp)" };

    private String msgId;

    private String contactId;

    private String childContactId;

    private int direction;

    private int type;

    private int status;

    private int syncStatus;

    private String mt;

    private String textContent;

    private long localTimestamp;

    private long remoteTimestamp;

    private String bId;

    private String ext;

    /**
     * Only set by the findWithContact queries; null when the contact row is missing.
     */
    private Contact contact;

    /**
     * withContact must only be true for cursors over contactColumns, as positions 15 to 18 exist
     * only there.
     */
    private static ImMessage fromCursor(Cursor cursor, boolean withContact) {
        ImMessage message = new ImMessage();
        // _id and userId belong to BaseDao, hence its setters.
        message.setId(cursor.getLong(0));
        message.setUserId(cursor.getString(1));
        message.msgId = cursor.getString(2);
        message.contactId = cursor.getString(3);
        message.childContactId = cursor.getString(4);
        message.direction = cursor.getInt(5);
        message.type = cursor.getInt(6);
        message.status = cursor.getInt(7);
        message.syncStatus = cursor.getInt(8);
        message.mt = cursor.getString(9);
        message.textContent = cursor.getString(10);
        message.localTimestamp = cursor.getLong(11);
        message.remoteTimestamp = cursor.getLong(12);
        message.bId = cursor.getString(13);
        message.ext = cursor.getString(14);
        // A null Contact.name means the LEFT JOIN found no contact row, so contact stays null
        // rather than an empty Contact.
        if (withContact && !cursor.isNull(15)) {
            Contact c = new Contact();
            c.setContactId(message.contactId);
            c.setName(cursor.getString(15));
            c.setPosition(cursor.getString(16));
            c.setType(cursor.getInt(17));
            c.setAvatar(cursor.getString(18));
            c.setUserId(message.getUserId());
            message.contact = c;
        }
        return message;
    }

    /**
     * Reads the first row, or null; the cursor is always closed.
     */
    private static ImMessage readOne(Cursor cursor, boolean withContact) {
        try {
            return hasFirstRow(cursor) ? fromCursor(cursor, withContact) : null;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * This reads the plain table, so contact is always null.
     */
    public static ImMessage findById(Context context, long id) {
        return readOne(queryRows(context, uri, columns, "_id=?",
                new String[] { String.valueOf(id) }), false);
    }

    /**
     * The message with its contact.
     */
    public static ImMessage findFullById(Context context, long id) {
        return findWithContactById(context, id);
    }

    public static ImMessage findWithContactById(Context context, long id) {
        return readOne(queryRows(context, contactUri, contactColumns, "IMMsg._id=?",
                new String[] { String.valueOf(id) }), true);
    }

    /**
     * The argument order is userId then msgId, unlike findByMsgId. Swapped strings find nothing,
     * and no error is raised.
     */
    public static ImMessage findWithContactByMsgId(Context context, String userId, String msgId) {
        return readOne(queryRows(context, contactUri, contactColumns,
                "IMMsg.msgId=? AND IMMsg.userId=?", new String[] { msgId, userId }), true);
    }

    public static ImMessage findByMsgId(Context context, String msgId, String userId) {
        return readOne(queryRows(context, uri, columns, "msgId=? AND userId=?",
                new String[] { msgId, userId }), false);
    }

    public static ImMessage findByMsgIdAndContact(Context context, String msgId, String contactId,
            String userId) {
        return readOne(queryRows(context, uri, columns, "msgId=? AND contactId=? AND userId=?",
                new String[] { msgId, contactId, userId }), false);
    }

    /**
     * The user's next message to the contact after row prevId, or null.
     */
    public static ImMessage findNext(Context context, long prevId, String contactId, String userId) {
        // direction 0 keeps this to messages the user sent. _id order stands for insertion order,
        // so repeated calls walk one conversation's outgoing messages; prevId 0 gives the oldest.
        return readOne(queryRowsOrdered(context, uri, columns,
                "_id>? AND contactId=? AND direction=? AND userId=?",
                new String[] { String.valueOf(prevId), contactId, String.valueOf(0), userId },
                "_id ASC LIMIT 1"), false);
    }

    /**
     * The user's message to the contact just before row id, or null.
     */
    public static ImMessage findPrevious(Context context, long id, String contactId, String userId) {
        // This goes the other way from findNext over the same sent messages of the contact.
        return readOne(queryRowsOrdered(context, uri, columns,
                "_id<? AND contactId=? AND direction=? AND userId=?",
                new String[] { String.valueOf(id), contactId, String.valueOf(0), userId },
                "_id DESC LIMIT 1"), false);
    }

    public static boolean hasMessage(Context context, String msgId, String contactId, String userId) {
        return hasRows(queryRows(context, uri, COUNT_COLUMNS,
                "msgId=? AND contactId=? AND userId=?", new String[] { msgId, contactId, userId }));
    }

    /**
     * If the same msgId is stored under several contacts, the contact of whichever row comes first
     * is returned.
     */
    public static String getContactIdByMsgId(Context context, String msgId, String userId) {
        return getFirstString(queryRows(context, uri, contactIdColumns, "msgId=? AND userId=?",
                new String[] { msgId, userId }));
    }

    /**
     * Distinct contacts of these messages, or null.
     */
    public static ArrayList<String> getContactIdsByMsgIds(Context context, String[] msgIds,
            String userId) {
        return queryStringsIn(context, uri, contactIdColumns, "msgId", msgIds, "userId", userId);
    }

    /**
     * 0 when the conversation has no message.
     */
    public static long getLastRemoteTimestamp(Context context, String contactId, String userId) {
        // MAX over no rows still yields one row holding null, so hasFirstRow alone does not mean
        // there are messages.
        Cursor cursor = queryRows(context, uri, remoteTimestampColumns,
                "contactId=? AND userId=?", new String[] { contactId, userId });
        try {
            return hasFirstRow(cursor) ? cursor.getLong(0) : 0L;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Received messages read here whose read state is still to be reported, or null.
     */
    public static ArrayList<String> loadReadIds(Context context, String userId) {
        // direction 1 is received, status 1 is read and syncStatus 1 is not yet reported;
        // markSynced then moves these rows to 3.
        return getStringList(queryRows(context, uri, msgIdColumns,
                "direction=? AND status=? AND syncStatus=? AND userId=?",
                new String[] { String.valueOf(1), String.valueOf(1), String.valueOf(1), userId }),
                true);
    }

    /**
     * Of these received messages, those whose read state is still to be reported, or null.
     */
    public static ArrayList<String> filterUnsent(Context context, ArrayList<String> msgIds,
            String userId) {
        // No ids gives null, the same as no match, so callers only test for null.
        if (msgIds == null || msgIds.isEmpty()) {
            return null;
        }
        // Unlike loadReadIds, status is not tested: every listed received message still at
        // syncStatus 1 is returned, read or not.
        return queryStringsByIds(context, uri, msgIdColumns, "msgId",
                msgIds.toArray(new String[msgIds.size()]),
                new String[] { "syncStatus", "direction", "userId" },
                new String[] { String.valueOf(1), String.valueOf(1), userId });
    }

    /**
     * Moves the user's message to sending (3).
     */
    public static int markSent(Context context, String contactId, String msgId, String userId) {
        ContentValues values = new ContentValues(1);
        values.put("status", 3);
        return updateRows(context, uri, values, "contactId=? AND msgId=? AND userId=?",
                new String[] { contactId, msgId, userId });
    }

    /**
     * The read state of these messages has been reported: syncStatus 1 becomes 3. Returns -1 for
     * no ids.
     */
    public static int markSynced(Context context, String userId, String[] msgIds) {
        // -1 tells "no ids given" apart from 0, which means no row changed.
        if (msgIds == null || msgIds.length == 0) {
            return -1;
        }
        ContentValues values = new ContentValues(2);
        values.put("syncStatus", 3);
        values.put("don't notify", true);
        StringBuilder where = new StringBuilder();
        // Only rows still at 1 change. Rows already reported (3) or with nothing to report (2) are
        // left as they are; for example, ids a (1) and b (3) update one row.
        String[] args = buildSelectionArgsList(where, "msgId", msgIds,
                new String[] { "syncStatus", "userId" }, new String[] { String.valueOf(1), userId });
        return updateRows(context, uri, values, where.toString(), args);
    }

    /**
     * The status value is stored without a check; the codes are listed on the class.
     */
    public static int updateStatus(Context context, long id, int status) {
        ContentValues values = new ContentValues(1);
        values.put("status", status);
        return updateRows(context, uri, values, "_id=?", new String[] { String.valueOf(id) });
    }

    @Override
    public final void fillValues(ContentValues values) {
        // Null strings and zero timestamps are left out, so an update does not blank them. The
        // four int fields are always written, so an unset 0 overwrites the stored value.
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
        if (childContactId != null) {
            values.put("childContactId", childContactId);
        }
        values.put("direction", direction);
        values.put("type", type);
        values.put("status", status);
        values.put("syncStatus", syncStatus);
        if (mt != null) {
            values.put("mt", mt);
        }
        if (textContent != null) {
            values.put("textContent", textContent);
        }
        if (localTimestamp != 0) {
            values.put("localTimestamp", localTimestamp);
        }
        if (remoteTimestamp != 0) {
            values.put("remoteTimestamp", remoteTimestamp);
        }
        if (bId != null) {
            values.put("bId", bId);
        }
        if (ext != null) {
            values.put("ext", ext);
        }
    }

    @Override
    protected final Uri insert(Context context) {
        return insertRow(context, uri, toContentValues());
    }

    public final Contact getContact() {
        return contact;
    }

    public final String getMsgId() {
        return msgId;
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

    public final String getChildContactId() {
        return childContactId;
    }

    public final void setChildContactId(String childContactId) {
        this.childContactId = childContactId;
    }

    public final void setDirection(int direction) {
        this.direction = direction;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public final String getMt() {
        return mt;
    }

    public final void setMt(String mt) {
        this.mt = mt;
    }

    public final String getTextContent() {
        return textContent;
    }

    public final void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public final void setLocalTimestamp(long localTimestamp) {
        this.localTimestamp = localTimestamp;
    }

    public final long getRemoteTimestamp() {
        return remoteTimestamp;
    }

    public final void setRemoteTimestamp(long remoteTimestamp) {
        this.remoteTimestamp = remoteTimestamp;
    }

    public final void setBId(String bId) {
        this.bId = bId;
    }

    public final void setExt(String ext) {
        this.ext = ext;
    }
}
