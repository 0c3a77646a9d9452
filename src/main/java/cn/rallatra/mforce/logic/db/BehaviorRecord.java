/*
 * Stores one behavior definition per behaviorId and user behind AbUri.uri: a name, a type, a data
 * string and a status. load copies a full row by column position, getData reads only the data
 * column, exists checks whether a row exists, and loadBehaviorIds delegates to queryStringsIn.
 * fillValues writes back only the fields that have been set, plus the user id.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class BehaviorRecord extends BaseDao {

    private static final Uri uri = AbUri.uri;

    /**
     * load reads these five columns at indexes 0 to 4 in this order, so this array and the reads
     * in load must change together.
     */
    private static final String[] projection = {"behaviorId", "name", "type", "data", "status"};

    private static final String[] idProjection = {"behaviorId"};
    private static final String[] dataProjection = {"data"};

    private String behaviorId;
    private String name;
    private String type;
    private String data;
    private String status;
    private String mTime;

    public static BehaviorRecord load(Context context, String behaviorId, String userId) {
        BehaviorRecord record = null;
        Cursor cursor = queryRows(
                context, uri, projection, "behaviorId=? AND userId=?",
                new String[]{behaviorId, userId});
        // Returns null unless hasFirstRow accepts the cursor. mTime is not in the projection, so a
        // loaded record has mTime null and fillValues omits it.
        if (hasFirstRow(cursor)) {
            record = new BehaviorRecord();

            int colIdx = 0;
            record.behaviorId = cursor.getString(colIdx++);
            record.name = cursor.getString(colIdx++);
            record.type = cursor.getString(colIdx++);
            record.data = cursor.getString(colIdx++);
            // Index 4 is the last column read, so no increment follows.
            record.status = cursor.getString(colIdx);
        }
        closeCursor(cursor);
        return record;
    }

    public static ArrayList<String> loadBehaviorIds(Context context, String[] behaviorIds, String userId) {
        return queryStringsIn(context, uri, idProjection, "behaviorId", behaviorIds, "userId", userId);
    }

    /**
     * Reads the single data column instead of building a whole record; the value comes from
     * getFirstString on that one-column cursor.
     */
    public static String getData(Context context, String behaviorId, String userId) {
        Cursor cursor = queryRows(context, uri, dataProjection, "behaviorId=? AND userId=?",
                new String[]{behaviorId, userId});
        return getFirstString(cursor);
    }

    public static boolean exists(Context context, String behaviorId, String userId) {
        Cursor cursor = queryRows(context, uri, COUNT_COLUMNS, "behaviorId=? AND userId=?", new String[]{behaviorId, userId});
        return hasRows(cursor);
    }

    public final String getBehaviorId() {
        return behaviorId;
    }

    @Override
    public final void fillValues(ContentValues values) {
        if (behaviorId != null) values.put("behaviorId", behaviorId);
        if (name != null) values.put("name", name);
        if (type != null) values.put("type", type);
        if (data != null) values.put("data", data);
        if (status != null) values.put("status", status);

        String userId = getUserId();
        if (userId != null) values.put("userId", userId);
        if (mTime != null) values.put("mTime", mTime);

    }

    public final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }


    public final String getType() {
        return type;
    }

    public final void setName(String name) {
        this.name = name;
    }


    public final String getData() {
        return data;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getMTime() {
        return mTime;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setMTime(String mTime) {
        this.mTime = mTime;
    }
}
