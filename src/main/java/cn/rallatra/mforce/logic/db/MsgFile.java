/*
 * Keeps attachment rows for messages in the provider at AttaUri.uri. Each MsgFile mirrors one row:
 * local and remote URI, file name and length, transfer, thumbnail and view states, and extra text
 * kept in the hO column. Finders build a selection from message, app and user ids, run it through
 * BaseDao and turn the cursor into objects with readRow, whose column indices must follow
 * PROJECTION. Single-row finders return null on no match, and list finders built on queryList
 * return null rather than an empty list. The static update methods change the row chosen by its
 * _id and report whether any row changed.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class MsgFile extends BaseDao {
    private String appId;
    private String aId;
    private String msgId;
    /**
     * type, length and the three status fields start at markers meaning not set, which fillValues
     * skips; statuses use -2 so that -1, the not-downloaded state, can still be written.
     */
    private int type = -1;
    private String localUri;
    private String remoteUri;
    private String fileName;
    private long length = -1;
    private int status = -2;
    private int thumbStatus = -2;
    private int viewStatus = -2;
    /**
     * Stored in the provider column named hO.
     */
    private String extra;
    private String desc;
    private String url;

    /**
     * The order of these columns fixes the indices used by readRow; index 12 is hO, read into
     * extra.
     */
    private static final String[] PROJECTION = new String[]{ "appId", "msgId", "type", "localUri",
            "remoteUri", "fileName", "length", "status", "_id", "aId", "thumbStatus",
            "viewStatus", "hO", "desc", "url"
    };
    private static final Uri URI = AttaUri.uri;
    private static final String[] A_ID_PROJECTION = new String[]{ "aId"};
    private static final String[] LOCAL_URI_PROJECTION = new String[]{ "localUri"};
    /**
     * Writes only fields that differ from their unset markers, so an object with just status set
     * yields ContentValues holding status and, when getUserId returns one, userId.
     */
    @Override
    public final void fillValues(ContentValues values) {
        if (null != this.appId) {
            values.put("appId", this.appId);
        }
        if (null != this.aId) {
            values.put("aId", this.aId);
        }
        if (null != this.msgId) {
            values.put("msgId", this.msgId);
        }
        if (-1 != this.type) {
            values.put("type", this.type);
        }
        if (null != this.localUri) {
            values.put("localUri", this.localUri);
        }
        if (null != this.remoteUri) {
            values.put("remoteUri", this.remoteUri);
        }
        if (null != this.fileName) {
            values.put("fileName", this.fileName);
        }
        if (-1 != this.length) {
            values.put("length", this.length);
        }
        if (-2 != this.status) {
            values.put("status", this.status);
        }
        if (-2 != this.thumbStatus) {
            values.put("thumbStatus", this.thumbStatus);
        }
        if (-2 != this.viewStatus) {
            values.put("viewStatus", this.viewStatus);
        }
        if (null != this.extra) {
            values.put("hO", this.extra);
        }
        if (null != this.desc) {
            values.put("desc", this.desc);
        }
        if (null != this.url) {
            values.put("url", this.url);
        }
        final String userId = getUserId();
        if(null != userId) {
            values.put("userId", userId);
        }
    }

    /**
     * Reads the row whose _id equals id; null when none matches.
     */
    public static MsgFile findById(Context context, long id) {
        final Cursor cursor = BaseDao.queryRows(context, URI, PROJECTION, "_id=?", new String[]{String.valueOf(id)});
        return queryFirst(cursor);
    }

    public static MsgFile findByMsgAndUri(Context context, String appId, String msgId, String userId, final String remoteUrl) {
        // The argument array lists msgId first although the method takes appId first; its order
        // must follow the placeholders, not the parameters. Only the first matching row is
        // returned.
        final Cursor cursor = BaseDao.queryRows(context, URI, PROJECTION, "msgId=? AND appId=? AND userId=? AND remoteUri=?",
                new String[]{msgId, appId, userId, remoteUrl});
        return queryFirst(cursor);
    }

    /**
     * Collects the localUri of every attachment row for the user, across all messages and apps.
     */
    public static ArrayList<String> findLocalUris(Context context, String userId ) {
        final Cursor cursor = BaseDao.queryRows(context, URI, LOCAL_URI_PROJECTION, "userId=?", new String[]{userId});
        return BaseDao.getStringList(cursor, false);
    }

    public static ArrayList<MsgFile> findByMsg(Context context, final String appId, final String msgId, final String userId) {
        final Cursor cursor = BaseDao.queryRows(context, URI, PROJECTION, "msgId=? AND appId=? AND userId=?",
                new String[] {msgId, appId, userId});
        return queryList(cursor);
    }

    public static ArrayList<MsgFile> findByTypes(Context context, final String appId, final String msgId, final int[] types, final String userId) {
        ArrayList<MsgFile> list = null;
        // Returns null without querying when types is null or empty.
        if (types != null && types.length > 0) {
            final int l = types.length;
            final StringBuilder where = new StringBuilder();
            where.append("msgId=? AND appId=? AND userId=? AND type IN (?");

            // Three fixed arguments come first, then one per type. For types {1, 4, 9}, l is 3,
            // the array has 6 slots, the selection ends in type IN (?,?,?) and the arguments are
            // msgId, appId, userId, "1", "4", "9".
            final String[] selectionArgs = new String[l + 3];
            selectionArgs[0] = msgId;
            selectionArgs[1] = appId;
            selectionArgs[2] = userId;
            // The first placeholder is already in the opening text, so the loop starts at 1 and
            // adds ",?" for each further type.
            selectionArgs[3] = String.valueOf(types[0]);

            for (int i = 1; i < l; i++) {
                where.append(",?");
                selectionArgs[i + 3] = String.valueOf(types[i]);
            }

            where.append(")");

            // Results come back in aId order, as in findByMsgIds.
            final Cursor cursor = queryRowsOrdered(context, URI, PROJECTION, where.toString(), selectionArgs, "aId ASC");
            list = queryList(cursor);
        }
        return list;
    }

    public static ArrayList<MsgFile> findByMsgIds(Context context, final String appId, final String[] ids, final String userId) {
        ArrayList<MsgFile> list = null;
        if (null != ids && ids.length > 0) {
            final StringBuilder builder = new StringBuilder();
            // buildSelectionArgsList fills builder with the selection text and returns its
            // arguments, matching msgId against ids and appId and userId against the given values.
            final String[] selectionArgs = buildSelectionArgsList(builder, "msgId", ids, new String[]{"appId", "userId"}, new String[]{appId, userId});
            final Cursor cursor = queryRowsOrdered(context, URI, PROJECTION, builder.toString(), selectionArgs, "aId ASC");
            list = queryList(cursor);
        }
        return list;
    }

    public static ArrayList<MsgFile> findByAppIds(Context context, String[] appIds, String userId) {
        ArrayList<MsgFile> list = null;
        if (null != appIds && appIds.length > 0) {
            final StringBuilder where = new StringBuilder();
            // Same pattern with appId as the listed column and userId as the single extra filter;
            // no ordering is requested.
            final String[] selectionArgs = buildSelectionArgs(where, "appId", appIds, "userId", userId);
            final Cursor cursor = queryRows(context, URI, PROJECTION, where.toString(), selectionArgs);
            list = queryList(cursor);
        }
        return list;
    }

    public static ArrayList<String> findLocalUrisByMsg(final Context context, final String[] ids, final String appId, final String userId) {
        // Returns localUri for attachments of the given messages that also match appId and userId.
        return queryStringsByIds(context, URI, LOCAL_URI_PROJECTION, "msgId", ids,
                new String[]{"appId", "userId"}, new String[]{appId, userId});
    }

    public static ArrayList<String> findAIds(Context context, String[] aIds, String appId, String msgId, String userId) {
        ArrayList<String> list = null;
        if (aIds != null && aIds.length > 0) {
            final StringBuilder where = new StringBuilder();
            where.append("msgId=? AND appId=? AND userId=? AND ");
            list = BaseDao.queryStringsBatched(context, URI, A_ID_PROJECTION, where, new String[]{msgId, appId, userId}, "aId", aIds, null, null);
        }
        return list;
    }

    /**
     * Copies one cursor row into file by position; each index must match PROJECTION, and _id goes
     * through setId into the id that equals compares.
     */
    private static void readRow(Cursor cursor, MsgFile file) {
        file.appId = cursor.getString(0);
        file.msgId = cursor.getString(1);
        file.setType(cursor.getInt(2));
        file.localUri = cursor.getString(3);
        file.remoteUri = cursor.getString(4);
        file.fileName = cursor.getString(5);
        file.length = cursor.getInt(6);
        file.status = cursor.getInt(7);
        file.setId(cursor.getLong(8));
        file.aId = cursor.getString(9);
        file.thumbStatus = cursor.getInt(10);
        file.viewStatus = cursor.getInt(11);
        file.extra = cursor.getString(12);
        file.desc = cursor.getString(13);
        file.url = cursor.getString(14);
    }

    /**
     * Removes the attachment row; true when one was removed.
     */
    public static boolean deleteById(final Context context, final long id) {
        return BaseDao.deleteRows(context, URI, "_id=?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Sets status on the row with _id id; true when at least one row changed.
     */
    public static boolean updateStatus(final Context context, final long id, final int status) {
        final ContentValues values = new ContentValues(1);
        values.put("status", status);
        final int result = BaseDao.updateRows(context, URI, values, "_id=?", new String[]{String.valueOf(id)});
        return result > 0;
    }

    /**
     * Puts the attachment back to not downloaded (-1), as a received file starts, so it can be
     * fetched again.
     */
    public static boolean resetDownloadState(final Context context, final long id) {
        return updateStatus(context, id, -1);
    }

    public static boolean updateLocalStatus(final Context context, final long id, final String localUri, final int status) {
        // Sets the local file URI and its status in one update.
        final ContentValues values = new ContentValues(2);
        values.put("status", status);
        values.put("localUri", localUri);
        final int result = BaseDao.updateRows(context, URI, values, "_id=?", new String[] {String.valueOf(id)});
        return result > 0;
    }

    /**
     * isDownload picks the URI column: true stores fileUri in remoteUri, false in localUri; status
     * and thumbStatus are set in the same update.
     */
    public static boolean updateTransfer(final Context context, final long id, final String fileUri, final int status, final int thumb, final boolean isDownload) {
        final ContentValues values = new ContentValues(3);
        values.put("status", status);
        values.put("thumbStatus", thumb);
        values.put(isDownload ? "remoteUri" : "localUri", fileUri);
        final int result = BaseDao.updateRows(context, URI, values, "_id=?", new String[] {String.valueOf(id)});
        return result > 0;
    }

    public static ArrayList<MsgFile> findByContact(Context context, final String appId, final String contactId, final String userId) {
        // The subquery picks the contact's message ids from the IMMsg table; userId is bound
        // twice, once inside it and once for the attachment rows, so the arguments run contactId,
        // userId, appId, userId.
        final String where = "msgId IN (SELECT msgId FROM IMMsg WHERE contactId=? AND userId=?) AND appId=? AND userId=?";
        final Cursor cursor = queryRows(context, URI, PROJECTION, where, new String[]{contactId, userId, appId, userId});
        return queryList(cursor);
    }

    public static ArrayList<String> findAIdsForMsg(final Context context, final String appId, final String[] ids, final String userId) {
        // Null when ids is null or empty. The second filter name carries status=100 ahead of
        // userId, so only rows of the given messages with status 100 and matching appId and userId
        // give their aId.
        return null != ids && ids.length > 0
                ? queryStringsByIds(context, URI, A_ID_PROJECTION, "msgId", ids,
                        new String[]{"appId", "status=100 AND userId"}, new String[]{appId, userId})
                : null;
    }

    public static ArrayList<MsgFile> findPendingByMsgIds(final Context context, final String[] ids, final String userId) {
        ArrayList<MsgFile> list = null;
        if (null != ids && ids.length > 0) {
            final StringBuilder builder = new StringBuilder();
            // Leaves out type 9 and rows whose status is 100, across every app of the user.
            final String[] selectionArgs = buildSelectionArgsList(builder, "msgId", ids, new String[]{"type!=9 AND status!=100 AND userId"},
                    new String[]{userId});
            final Cursor cursor = queryRows(context, URI, PROJECTION, builder.toString(), selectionArgs);
            // Unlike queryList, an empty list comes back when the query runs but matches nothing;
            // null means ids were empty or no cursor came back.
            if (null != cursor) {
                list = new ArrayList<MsgFile>();
                final int count = BaseDao.getRowCount(cursor);
                if (count > 0) {
                    while (cursor.moveToNext()) {
                        final MsgFile data = new MsgFile();
                        list.add(data);
                        readRow(cursor, data);
                    }
                }
            }
            BaseDao.closeCursor(cursor);
        }
        return list;
    }

    public static boolean markThumbDone(final Context context, final long id) {
        final ContentValues values = new ContentValues(2);
        // Sets both status and thumbStatus to 1, while updateThumbStatus sets only thumbStatus.
        values.put("status", 1);
        values.put("thumbStatus", 1);
        final int result = BaseDao.updateRows(context, URI, values, "_id=?", new String[]{ String.valueOf(id)});
        return result > 0;
    }

    public static boolean updateStatusIf(final Context context, final long id, final int status) {
        final ContentValues values = new ContentValues(1);
        values.put("status", status);
        // Only changes a row whose status is currently 1: for a row at status 1,
        // updateStatusIf(context, id, 100) changes it and returns true; at status -1 nothing
        // changes and it returns false.
        final int result = BaseDao.updateRows(context, URI, values, "_id=? AND status=?", new String[]{ String.valueOf(id), String.valueOf
                (1)});
        return result > 0;
    }

    /**
     * Same selection as findByMsg but returns only the first row, or null.
     */
    public static MsgFile findOne(final Context context, final String appId, final String msgId, final String userId) {
        final Cursor cursor = BaseDao.queryRows(context, URI, PROJECTION, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});
        return queryFirst(cursor);
    }

    public static ArrayList<MsgFile> findUnfinished(final Context context, final String appId, final String[] ids, final String userId) {
        ArrayList<MsgFile> list = null;
        if (null != ids && ids.length > 0) {
            final StringBuilder builder = new StringBuilder();
            // Like findPendingByMsgIds but also limited to appId; the same empty-list versus null
            // rule holds.
            final String[] selectionArgs = buildSelectionArgsList(builder, "msgId", ids, new String[]{"appId", "type!=9 AND status!=100 AND userId"},
                    new String[]{appId, userId});
            final Cursor cursor = queryRows(context, URI, PROJECTION, builder.toString(), selectionArgs);
            if (null != cursor) {
                list = new ArrayList<MsgFile>();
                final int count = BaseDao.getRowCount(cursor);
                if (count > 0) {
                    while (cursor.moveToNext()) {
                        final MsgFile data = new MsgFile();
                        list.add(data);
                        readRow(cursor, data);
                    }
                }
            }
            BaseDao.closeCursor(cursor);
        }
        return list;
    }

    public static boolean updateThumbStatus(final Context context, final long id) {
        final ContentValues values = new ContentValues(1);
        values.put("thumbStatus", 1);
        final int result = BaseDao.updateRows(context, URI, values, "_id=?", new String[]{ String.valueOf(id)});
        return result > 0;
    }

    public static int findType(final Context context, final String msgId, final String appId, final String userId) {
        final Cursor cursor = BaseDao.queryRows(context, URI, new String[]{"type"}, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});
        // Falls back to -1 through getIntOrDefault, the same value that marks an unset type.
        return BaseDao.getIntOrDefault(cursor, -1);
    }

    public static boolean markViewed(final Context context, final long id) {
        final ContentValues values = new ContentValues(1);
        // The only static update here that touches viewStatus.
        values.put("viewStatus", 2);
        final int result = BaseDao.updateRows(context, URI, values, "_id=?", new String[]{String.valueOf(id)});
        return result > 0;
    }

    /**
     * Builds one MsgFile per row through readRow; returns null, not an empty list, when there are
     * no rows, and closes the cursor in both cases.
     */
    private static ArrayList<MsgFile> queryList(Cursor cursor) {
        ArrayList<MsgFile> list = null;
        if (BaseDao.getRowCount(cursor) > 0) {
            list = new ArrayList<MsgFile>();

            while (cursor.moveToNext()) {

                MsgFile data = new MsgFile();
                list.add(data);
                readRow(cursor, data);
            }
        }
        BaseDao.closeCursor(cursor);
        return list;
    }

    /**
     * The finally block closes the cursor even when readRow throws, so a failing read does not
     * leave it open.
     */
    private static MsgFile queryFirst(Cursor cursor) {
        MsgFile data = null;
        try {
            if (BaseDao.hasFirstRow(cursor)) {
                data = new MsgFile();
                readRow(cursor, data);
            }
        } finally {
            BaseDao.closeCursor(cursor);
        }
        return data;
    }

    public final String getUrl() {
        return this.url;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public final void setLength(final long length) {
        this.length = length;
    }

    public final void setUrl(final String url) {
        this.url = url;
    }

    public final String getDesc() {
        return this.desc;
    }

    public final void setStatus(final int status) {
        this.status = status;
    }

    public final void setDesc(final String desc) {
        this.desc = desc;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final void setThumbStatus(final int thumbStatus) {
        this.thumbStatus = thumbStatus;
    }

    public final void setExtra(final String extra) {
        this.extra = extra;
    }

    public final String getAId() {
        return this.aId;
    }

    public final void setViewStatus(final int viewStatus) {
        this.viewStatus = viewStatus;
    }

    public final void setAId(final String aId) {
        this.aId = aId;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final void setAppId(final String id) {
        this.appId = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Objects of the same class are equal when they share a nonzero id; two unsaved objects
        // with id 0 fall back to super.equals.
        return id != 0 && id == (((MsgFile) o).id) || super.equals(o);
    }

    public final String getMsgId() {
        return this.msgId;
    }

    public final void setMsgId(final String msgId) {
        this.msgId = msgId;
    }

    public int getType() {
        return this.type;
    }

    public final void setLocalUri(final String localUri) {
        this.localUri = localUri;
    }

    public final String getLocalUri() {
        return this.localUri;
    }

    public final void setRemoteUri(final String remoteUri) {
        this.remoteUri = remoteUri;
    }

    public final String getRemoteUri() {
        return this.remoteUri;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    /**
     * Guessed from the file name's extension; null when unknown.
     */
    public final String getMimeType() {
        return fileName != null ? java.net.URLConnection.guessContentTypeFromName(fileName) : null;
    }

    public final long getLength() {
        return this.length;
    }

    public final int getStatus() {
        return this.status;
    }

    public final int getThumbStatus() {
        return this.thumbStatus;
    }

    public final int getViewStatus() {
        return this.viewStatus;
    }
}
