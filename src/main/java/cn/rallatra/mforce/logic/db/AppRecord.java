/*
 * Maps app rows behind AiUri.uri to AppRecord objects and back. Static methods build SQL
 * selections on appId and userId and run them through the BaseDao query helpers. Methods that read
 * rows themselves copy them with fill and then call closeCursor, while queryTodoRules returns its
 * cursor open. Several queries share one active filter: status is not '0' or 'd', or is NULL.
 * fillValues emits only fields that differ from their unset markers: null, -1 for link and
 * Integer.MIN_VALUE for sort.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

public final class AppRecord extends BaseDao {
    private static final Uri uri = AiUri.uri;

    /**
     * Column order must match the indexes fill reads, appId at 0 through linkToAppId at 9;
     * inserting or reordering a column here shifts every field read after it.
     */
    private static final String[] projection = {"appId", "name", "behaviorId", "logo", "type", "status", "showRule",
            "todoShowRule", "link", "linkToAppId"};

    private static final String[] appIdProjection = {"appId"};
    private static final String[] summaryProjection = {"appId", "name", "todoShowRule"};
    private static final String[] nameProjection = {"appId", "name"};

    private String appId;
    private String name;
    private String behaviorId;
    private String logo;
    private String type;
    private String status;
    private String showRule;
    private String todoShowRule;
    private int link = -1;
    private String linkToAppId;
    /**
     * Integer.MIN_VALUE marks sort as unset. fill never reads sort, so records loaded from the
     * database keep this value and write no sort column back.
     */
    private int sort = Integer.MIN_VALUE;
    private String mTime;
    private String hostCategory;
    private String dataRevision;

    /**
     * Returns null unless hasFirstRow accepts the cursor; fill then reads a single row, so any
     * further rows for the same appId and userId are ignored.
     */
    public static AppRecord load(Context context, String appId, String userId) {
        AppRecord record = null;
        Cursor cursor = queryRows(
                context, uri, projection, "appId=? AND userId=?",
                new String[]{appId, userId});
        if (hasFirstRow(cursor)) {
            record = new AppRecord();
            fill(cursor, record);
        }
        closeCursor(cursor);
        return record;
    }

    public static ArrayList<AppRecord> listByUser(Context context, String userId) {
        // OR status IS NULL and OR hc IS NULL are needed because SQL comparisons with NULL give
        // NULL, not true, so NOT IN and NOT LIKE alone would drop rows where those columns are
        // NULL. LIKE '%all%' matches the letters anywhere, so an hc of "smallapp" is also
        // excluded.
        Cursor cursor = queryRowsOrdered(
                context, uri, projection,
                "userId=? AND (status NOT IN ('0','d') OR status IS NULL) AND appId NOT IN ('505050') AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL)",
                new String[]{userId},
                "sort ASC"
        );
        // Stays null, not an empty list, when getRowCount reports no rows, so callers must check
        // for null.
        ArrayList<AppRecord> list = null;
        if (getRowCount(cursor) > 0) {
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                AppRecord record = new AppRecord();
                list.add(record);
                fill(cursor, record);
            }
        }
        closeCursor(cursor);
        return list;
    }

    public static ArrayList<String> loadAppIds(Context context, String[] appIds, String userId) {
        return queryStringsIn(context, uri, appIdProjection, "appId", appIds, "userId", userId);
    }

    /**
     * Reads by position, not by column name, so it works only with cursors built from projection;
     * mTime, hostCategory and dataRevision are not in it and stay null.
     */
    private static void fill(Cursor cursor, AppRecord record) {
        int colIdx = 0;
        record.appId = cursor.getString(colIdx++);
        record.name = cursor.getString(colIdx++);
        record.behaviorId = cursor.getString(colIdx++);
        record.logo = cursor.getString(colIdx++);
        record.type = cursor.getString(colIdx++);
        record.status = cursor.getString(colIdx++);
        record.showRule = cursor.getString(colIdx++);
        record.todoShowRule = cursor.getString(colIdx++);
        record.link = cursor.getInt(colIdx++);
        record.linkToAppId = cursor.getString(colIdx++);
    }

    public static ArrayList<String> listActiveAppIds(Context context, String userId) {
        String where = "userId=? AND (status NOT IN ('0','d') OR status IS NULL)";
        Cursor cursor = queryRows(context, uri, appIdProjection, where, new String[]{userId});
        return getStringList(cursor, false);
    }

    public static HashMap<String, String> mapNameByAppId(Context context, String[] appIds, String userId) {
        if (appIds == null || appIds.length <= 0)
            return null;

        // The string starts with the bare column name, and appendPlaceholders extends it for
        // appIds.length values; that count must match the appId slots filled in selectionArgs
        // below.
        StringBuilder where = new StringBuilder();
        where.append("appId");
        appendPlaceholders(appIds.length, where);

        // is active
        where.append(" AND (status NOT IN ('0','d') OR status IS NULL)");

        // type is listed for the user
        where.append(" AND type IN (SELECT typeId FROM AppType WHERE userId=?)");

        // user filter
        where.append(" AND userId=?");

        // Arguments follow the order of the ? marks: appIds first, then userId for the AppType
        // subquery, then userId for the outer filter; for appIds {"a","b"} the array is
        // {"a","b",u,u}.
        String[] selectionArgs = new String[appIds.length + 2];
        selectionArgs[selectionArgs.length - 2] = userId;
        selectionArgs[selectionArgs.length - 1] = userId;

        System.arraycopy(appIds, 0, selectionArgs, 0, appIds.length);

        Cursor cursor = queryRows(context, uri, nameProjection, where.toString(), selectionArgs);
        HashMap<String, String> map = null;
        if (getRowCount(cursor) > 0) {
            map = new HashMap<>();
            while (cursor.moveToNext())
                map.put(cursor.getString(0), cursor.getString(1));
        }
        closeCursor(cursor);
        return map;
    }

    /**
     * Differs from exists only by the active-status filter, so an app whose status is '0' or 'd'
     * makes exists true and existsActive false.
     */
    public static boolean existsActive(Context context, String appId, String userId) {
        String where = "appId=? AND userId=? AND (status NOT IN ('0','d') OR status IS NULL)";
        Cursor cursor = queryRows(context, uri, COUNT_COLUMNS, where, new String[]{appId, userId});
        return hasRows(cursor);
    }

    public static Cursor queryTodoRules(Context context, String userId) {
        String where = "userId=? AND (status NOT IN ('0','d') OR status IS NULL)";
        Cursor cursor = queryRowsOrdered(context, uri, summaryProjection, where, new String[]{userId}, "sort ASC");
        return cursor;
    }

    public static boolean exists(Context context, String appId, String userId) {
        Cursor cursor = queryRows(context, uri, COUNT_COLUMNS, "appId=? AND userId=?", new String[]{appId, userId});
        return hasRows(cursor);
    }

    public final String getAppId() {
        return appId;
    }

    public final void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public final void fillValues(ContentValues values) {
        if (appId != null) values.put("appId", appId);
        if (name != null) values.put("name", name);
        if (behaviorId != null) values.put("behaviorId", behaviorId);
        if (type != null) values.put("type", type);
        if (logo != null) values.put("logo", logo);
        // Primitive fields cannot be null, so sort and link rely on their declared sentinels;
        // storing sort as Integer.MIN_VALUE or link as -1 cannot be expressed here.
        if (sort != Integer.MIN_VALUE) values.put("sort", sort);
        if (status != null) values.put("status", status);

        String userId = getUserId();
        if (userId != null) values.put("userId", userId);
        if (showRule != null) values.put("showRule", showRule);
        if (link != -1) values.put("link", link);
        if (linkToAppId != null) values.put("linkToAppId", linkToAppId);
        if (todoShowRule != null) values.put("todoShowRule", todoShowRule);
        if (mTime != null) values.put("mTime", mTime);
        // hostCategory and dataRevision are written under the column names hc and dr; hc is the
        // same column listByUser filters on.
        if (hostCategory != null) values.put("hc", hostCategory);
        if (dataRevision != null) values.put("dr", dataRevision);

    }

    public final void setTodoShowRule(String todoShowRule) {
        this.todoShowRule = todoShowRule;
    }


    public final String getName() {
        return name;
    }

    public final void setLink(int link) {
        this.link = link;
    }

    public final void setShowRule(String showRule) {
        this.showRule = showRule;
    }

    public final String getBehaviorId() {
        return behaviorId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getType() {
        return type;
    }

    public final void setName(String name) {
        this.name = name;
    }


    public final int getLink() {
        return link;
    }

    public final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }


    public final String getLinkToAppId() {
        return linkToAppId;
    }

    public final void setLogo(String logo) {
        this.logo = logo;
    }

    public final String getMTime() {
        return mTime;
    }


    public final void setType(String type) {
        this.type = type;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setLinkToAppId(String linkToAppId) {
        this.linkToAppId = linkToAppId;
    }


    public final void setMTime(String mTime) {
        this.mTime = mTime;
    }

    public final void setHostCategory(String hostCategory) {
        this.hostCategory = hostCategory;
    }

    public final void setDataRevision(String dataRevision) {
        this.dataRevision = dataRevision;
    }

    @Override
    public final String toString() {
        return appId + ":" + name;
    }
}
