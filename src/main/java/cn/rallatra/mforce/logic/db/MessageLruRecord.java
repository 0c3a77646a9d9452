/*
 * Keeps per-message values behind AmeUri.uri, one row per msgId, appId and userId, with the column
 * to read or write chosen by the caller. getColumnValue reads one named column. upsert checks for
 * the row first, then either updates that column or inserts a new row holding the three keys and
 * the value.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class MessageLruRecord extends BaseDao {

    private static final Uri uri = AmeUri.uri;

    public static String getColumnValue(Context context, String msgId, String appId, String userId, String columnName) {
        Cursor cursor = queryRows(context, uri, new String[]{columnName},
                "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});
        return getFirstString(cursor);
    }

    /**
     * Synchronized on the class, so two threads calling upsert for the same key cannot both see no
     * row and both insert; it does not order writes made to the table by other code.
     */
    public static synchronized boolean upsert(Context context, String msgId, String appId, String userId, String columnName, String value) {
        boolean succ = true;
        Cursor cursor = queryRows(context, uri, COUNT_COLUMNS,
                "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});
        if (hasRows(cursor)) {
            ContentValues values = new ContentValues(1);
            values.put(columnName, value);
            int updatedRows = updateRows(context, uri, values,
                    "msgId=? AND appId=? AND userId=?",
                    new String[]{msgId, appId, userId});
            // Returns false when the update changes no rows, or when the insert yields a null uri
            // or an id that is not positive; otherwise true.
            if (updatedRows <= 0)
                succ = false;

        } else {
            ContentValues values = new ContentValues(4);
            values.put("msgId", msgId);
            values.put("appId", appId);
            values.put("userId", userId);
            values.put(columnName, value);
            Uri inserted = insertRow(context, uri, values);
            if (inserted == null || ContentUris.parseId(inserted) <= 0) {
                succ = false;
            }

        }

        return succ;
    }

    //message id
    private String msgId;
    private String appId;
    private String lruTs;


    @Override
    public final void fillValues(ContentValues values) {
        if (msgId != null) values.put("msgId", msgId);
        if (appId != null) values.put("appId", appId);
        if (lruTs != null) values.put("lruTs", lruTs);

        String userId = getUserId();
        if (userId != null) values.put("userId", userId);

    }

    @Override
    protected final Uri insert(Context context) {
        return insertRow(context, uri, toContentValues());
    }

}
