/*
 * Maps message type rows (type id, name, description, sort position and a modification time
 * string) to the provider at AtUri.uri. fillValues writes the fields that were set plus the user
 * id. findAll lists a user's types in sort order, and findTypeIds reports which of the given type
 * ids exist for a user.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class MsgType extends BaseDao {

    private String typeId;

    private String name;
    private String desc;

    /**
     * Integer.MIN_VALUE marks sort as unset, which leaves 0 and negative positions free to be
     * written.
     */
    private int sort = Integer.MIN_VALUE;

    private String mTime;

    private static final String[] PROJECTION = new String[] { "typeId", "name" };
    private static final Uri URI = AtUri.uri;
    private static final String[] ID_PROJECTION = new String[]{ "typeId"};

    /**
     * Each field is written only when set; userId comes from getUserId and is skipped when null.
     */
    @Override
    public final void fillValues(ContentValues values) {
        if (null != this.typeId) {
            values.put("typeId", this.typeId);
        }
        if (null != this.name) {
            values.put("name", this.name);
        }
        if (null != this.desc) {
            values.put("desc", this.desc);
        }
        if (Integer.MIN_VALUE != this.sort) {
            values.put("sort", this.sort);
        }
        final String userId = getUserId();
        if(null != userId) {
            values.put("userId", userId);
        }
        if (null != this.mTime) {
            values.put("mTime", mTime);
        }
    }

    public static ArrayList<MsgType> findAll(final Context context, final String userId) {
        // Ordered by sort ascending; only typeId and name are read back, so desc, sort and mTime
        // keep their defaults on the returned objects. Null comes back when there are no rows.
        final Cursor cursor = BaseDao.queryRowsOrdered(context, URI, PROJECTION, "userId=?", new String[] { userId },
                "sort ASC");
        ArrayList<MsgType> list = null;
        if (BaseDao.getRowCount(cursor) > 0) {
            list = new ArrayList<MsgType>();

            while (cursor.moveToNext()) {

                MsgType data = new MsgType();
                list.add(data);
                data.typeId = cursor.getString(0);
                data.name = cursor.getString(1);
            }
        }
        BaseDao.closeCursor(cursor);
        return list;
    }

    public static ArrayList<String> findTypeIds(Context context, String[] typeIds, String userId) {
        // Selects typeId from rows whose typeId is among typeIds and whose userId matches.
        return BaseDao.queryStringsIn(context, URI, ID_PROJECTION, "typeId", typeIds, "userId", userId);
    }

    public final String getTypeId() {
        return this.typeId;
    }

    public final void setSort(final int sort) {
        this.sort = sort;
    }

    public final void setTypeId(final String id) {
        this.typeId = id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String getMTime() {
        return this.mTime;
    }

    public final void setDesc(final String desc) {
        this.desc = desc;
    }

    public final void setMTime(final String mTime) {
        this.mTime = mTime;
    }
}
