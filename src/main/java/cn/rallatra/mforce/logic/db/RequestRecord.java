/*
 * Caches requests and their responses behind AmqcUri.uri, with each row keyed by a request hash
 * and a user. The static methods need an order of calls. A row is inserted with its reqHash, and
 * updateRefId attaches a refId unless one was set at insert. updateResponse then stores the
 * response and a timestamp on the row found by refId, and getResponse reads it back by reqHash. A
 * response written before the refId exists matches no row, and updateResponse returns 0.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class RequestRecord extends BaseDao {

    private static final Uri uri = AmqcUri.uri;

    private static final String[] respProjection = {"resp"};

    private String appId;
    private String req;
    private String reqHash;
    private String refId;
    private String response;
    /**
     * -1 marks the timestamp as unset. fillValues writes it only when it is greater than -1, so 0
     * and any positive value are stored.
     */
    private long updateTimestamp = -1;

    public static int updateResponse(Context context, String response, long timestamp, String refId, String userId) {
        ContentValues values = new ContentValues(2);
        values.put("resp", response);
        values.put("updateTimestamp", timestamp);
        return updateRows(context, uri, values, "refId=? AND userId=?", new String[]{refId, userId});
    }

    public static int updateRefId(Context context, String refId, String reqHash, String userId) {
        ContentValues values = new ContentValues(1);
        values.put("refId", refId);
        return updateRows(context, uri, values, "reqHash=? AND userId=?", new String[]{reqHash, userId});
    }


    public static String getResponse(Context context, String reqHash, String userId) {
        Cursor cursor = queryRows(context, uri, respProjection, "reqHash=? AND userId=?", new String[]{reqHash, userId});
        return getFirstString(cursor);
    }

    public static boolean existsByReqHash(Context context, String reqHash, String userId) {
        Cursor cursor = queryRows(context, uri, COUNT_COLUMNS, "reqHash=? AND userId=?", new String[]{reqHash, userId});
        return hasRows(cursor);
    }


    public static boolean existsByRefId(Context context, String refId, String userId) {
        Cursor cursor = queryRows(context, uri, COUNT_COLUMNS, "refId=? AND userId=?", new String[]{refId, userId});
        return hasRows(cursor);
    }


    @Override
    public final void fillValues(ContentValues values) {
        if (appId != null) values.put("appId", appId);
        if (req != null) values.put("req", req);
        if (reqHash != null) values.put("reqHash", reqHash);
        if (refId != null) values.put("refId", refId);
        // The field is named response but the column is resp, the same column name updateResponse
        // and getResponse use.
        if (response != null) values.put("resp", response);
        if (updateTimestamp > -1) values.put("updateTimestamp", updateTimestamp);
        String userId = getUserId();
        if (userId != null) values.put("userId", userId);
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }


    public final void setReq(String req) {
        this.req = req;
    }

    @Override
    protected final Uri insert(Context context) {
        return BaseDao.insertRow(context, uri, toContentValues());
    }

    public final void setReqHash(String reqHash) {
        this.reqHash = reqHash;
    }

    @Override
    protected final int update(Context context) {
        // Matches only on reqHash and user, so every row with that hash for the user receives this
        // object's set fields.
        return updateRows(context, uri, toContentValues(), "reqHash=? AND userId=?", new String[]{reqHash, getUserId()});
    }

    public final void setRefId(String refId) {
        this.refId = refId;
    }
}
