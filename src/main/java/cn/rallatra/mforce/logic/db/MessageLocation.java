package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * One position (point) of an app message, in the MsgPosition table (MessagePoolUris.uri): pId the
 * point's id, name, lat/lon, pType and cTime its create time. Unset fields are skipped on write.
 */
public final class MessageLocation extends BaseDao {

    private static final Uri uri = MessagePoolUris.uri;

    /**
     * fromCursor reads by position.
     */
    private static final String[] columns = {
            "_id", "msgId", "appId", "userId", "pId", "status", "name", "lat", "lon", "pType", "cTime"
    };

    private String msgId;

    private String appId;

    private String pointId;

    private String status;

    private String name;

    private String lat;

    private String lon;

    private String pType;

    /**
     * 0 when the point had no create time.
     */
    private long cTime;

    public static boolean exists(Context context, String msgId, String appId, String pointId,
            String userId) {
        return hasRows(queryRows(context, uri, COUNT_COLUMNS,
                "msgId=? AND appId=? AND pId=? AND userId=?",
                new String[] { msgId, appId, pointId, userId }));
    }

    /**
     * The points of these messages of the app that are not deleted, in creation order, or null.
     */
    public static ArrayList<MessageLocation> findPoints(Context context, String appId,
            String[] msgIds, String userId) {
        ArrayList<MessageLocation> list = null;
        if (msgIds == null || msgIds.length == 0) {
            return list;
        }
        StringBuilder where = new StringBuilder();
        String[] args = buildSelectionArgsList(where, "msgId", msgIds,
                new String[] { "appId", "userId" }, new String[] { appId, userId });
        where.append(" AND (status NOT IN ('0','d') OR status IS NULL)");
        Cursor cursor = queryRowsOrdered(context, uri, columns, where.toString(), args, "cTime ASC");
        try {
            if (getRowCount(cursor) > 0) {
                list = new ArrayList<MessageLocation>();
                while (cursor.moveToNext()) {
                    MessageLocation item = new MessageLocation();
                    item.setId(cursor.getLong(0));
                    item.msgId = cursor.getString(1);
                    item.appId = cursor.getString(2);
                    item.setUserId(cursor.getString(3));
                    item.pointId = cursor.getString(4);
                    item.status = cursor.getString(5);
                    item.name = cursor.getString(6);
                    item.lat = cursor.getString(7);
                    item.lon = cursor.getString(8);
                    item.pType = cursor.getString(9);
                    item.cTime = cursor.getLong(10);
                    list.add(item);
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    @Override
    public final void fillValues(ContentValues values) {
        if (msgId != null) {
            values.put("msgId", msgId);
        }
        if (appId != null) {
            values.put("appId", appId);
        }
        String userId = getUserId();
        if (userId != null) {
            values.put("userId", userId);
        }
        if (pointId != null) {
            values.put("pId", pointId);
        }
        if (status != null) {
            values.put("status", status);
        }
        if (name != null) {
            values.put("name", name);
        }
        if (lat != null) {
            values.put("lat", lat);
        }
        if (lon != null) {
            values.put("lon", lon);
        }
        if (pType != null) {
            values.put("pType", pType);
        }
        values.put("cTime", cTime);
    }

    public final String getMsgId() {
        return msgId;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setLat(String lat) {
        this.lat = lat;
    }

    public final void setLon(String lon) {
        this.lon = lon;
    }

    public final void setPType(String pType) {
        this.pType = pType;
    }

    public final void setCTime(long cTime) {
        this.cTime = cTime;
    }
}
