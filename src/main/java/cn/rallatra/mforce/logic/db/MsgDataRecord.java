/*
 * Stores and reads message data rows, each a table id plus data text for one message, app and
 * user, through the provider at AmtUris.uri. Writers set fields and call fillValues. Readers use
 * findByMsg for all matching rows or findFirst for one, and both fill only tableId and data. Both
 * reads leave out rows whose status is '0' or 'd', and findTableIds reports which table ids
 * already exist for the message.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class MsgDataRecord extends BaseDao {
    private String appId;
    private String msgId;
    private String tableId;
    private String data;
    private String status;
    private long createTime;

    private static final String[] PROJECTION = new String[]{ "tableId", "data" };
    private static final Uri URI = AmtUris.uri;
    private static final String[] ID_PROJECTION = new String[]{ "tableId"};

    @Override
    public final void fillValues(ContentValues values) {
        if (null != this.appId) {
            values.put("appId", this.appId);
        }
        if (null != this.msgId) {
            values.put("msgId", this.msgId);
        }
        if (null != this.tableId) {
            values.put("tableId", this.tableId);
        }
        if (null != this.data) {
            values.put("data", this.data);
        }
        if(null != this.status) {
            values.put("status", this.status);
        }
        // createTime defaults to 0, which passes this check, so a createTime of 0 is written
        // unless a negative time was set; the other fields are skipped while null.
        if (this.createTime > -1) {
            values.put("createTime", this.createTime);
        }
        final String userId = getUserId();
        if(null != userId) {
            values.put("userId", userId);
        }
    }

    public static ArrayList<MsgDataRecord> findByMsg(final Context context, final String msgId, final String appId, final String userId) {
        // NOT IN alone would drop rows whose status is NULL, because a comparison with NULL is
        // never true in SQL, so the OR keeps them.
        final String where = "msgId=? AND appId=? AND userId=? AND (status NOT IN ('0','d') OR status IS NULL)";
        final Cursor cursor = BaseDao.queryRows(context, URI, PROJECTION, where, new String[] {msgId, appId, userId});
        ArrayList<MsgDataRecord> list = null;
        // Returns null, not an empty list, when no rows match; the cursor is closed either way.
        if (BaseDao.getRowCount(cursor) > 0) {
            list = new ArrayList<MsgDataRecord>();

            while (cursor.moveToNext()) {

                MsgDataRecord data = new MsgDataRecord();
                list.add(data);
                data.tableId = cursor.getString(0);
                data.data = cursor.getString(1);
            }
        }
        BaseDao.closeCursor(cursor);
        return list;
    }

    public static ArrayList<String> findTableIds(Context context, String[] tableIds, String appId, String msgId, String userId) {
        ArrayList<String> list = null;
        if (tableIds != null && tableIds.length > 0) {
            final StringBuilder where = new StringBuilder();
            final String[] selectionArgs = new String[3];
            where.append("msgId=? AND appId=? AND userId=? AND ");
            selectionArgs[0] = msgId;
            selectionArgs[1] = appId;
            selectionArgs[2] = userId;
            list = BaseDao.queryStringsBatched(context, URI, ID_PROJECTION, where, selectionArgs, "tableId", tableIds, null, null);
        }
        return list;
    }

    public static MsgDataRecord findFirst(final Context context, final String msgId, final String appId, final String userId) {
        final String where = "msgId=? AND appId=? AND userId=? AND (status NOT IN ('0','d') OR status IS NULL)";
        // Goes through AmtUris.limitOneUri rather than URI and reads only the first row, returning
        // null if there is none.
        final Cursor cursor = BaseDao.queryRows(context, AmtUris.limitOneUri, PROJECTION, where, new String[] {msgId, appId, userId});
        MsgDataRecord data = null;
        if (BaseDao.hasFirstRow(cursor)) {
            data = new MsgDataRecord();
            data.tableId = cursor.getString(0);
            data.data = cursor.getString(1);
        }
        BaseDao.closeCursor(cursor);
        return data;
    }

    public final String getData() {
        return this.data;
    }

    public final void setCreateTime(final long time) {
        this.createTime = time;
    }

    public final void setAppId(final String appId) {
        this.appId = appId;
    }

    public final void setMsgId(final String msgId) {
        this.msgId = msgId;
    }

    public final void setTableId(final String id) {
        this.tableId = id;
    }

    public final void setData(final String data) {
        this.data = data;
    }

    public final void setStatus(final String status) {
        this.status = status;
    }
}
