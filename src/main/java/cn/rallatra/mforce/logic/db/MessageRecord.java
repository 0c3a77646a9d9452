/*
 * Holds one stored message: its msgId, appId and a data string, in rows behind AmdUri.uri keyed by
 * msgId, appId and userId. load copies the row into a record, including its _id through setId.
 * fillValues writes back the fields that are set, plus the user id.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class MessageRecord extends BaseDao {

    private static final Uri uri = AmdUri.uri;

    private static final String[] projection = {"_id", "msgId", "appId", "data"};

    private String msgId;
    private String appId;
    private String data;

    /**
     * Parameters arrive as appId, msgId, but the selection names msgId first, so the argument
     * array lists msgId before appId to match.
     */
    public static MessageRecord load(Context context, String appId, String msgId, String userId) {
        MessageRecord record = null;
        Cursor cursor = queryRows(
                context, uri, projection,
                "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});
        if (hasFirstRow(cursor)) {
            record = new MessageRecord();
            int colIdx = 0;
            // _id is at index 0 because the projection puts it first; the other columns follow in
            // projection order.
            record.setId(cursor.getLong(colIdx++));
            record.msgId = cursor.getString(colIdx++);
            record.appId = cursor.getString(colIdx++);
            record.data = cursor.getString(colIdx++);
        }
        closeCursor(cursor);
        return record;
    }


    public final String getData() {
        return data;
    }

    @Override
    public final void fillValues(ContentValues values) {
        if (appId != null) values.put("appId", appId);
        if (msgId != null) values.put("msgId", msgId);
        if (data != null) values.put("data", data);
        String userId = getUserId();
        if (userId != null) values.put("userId", userId);
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setData(String data) {
        this.data = data;
    }

}
