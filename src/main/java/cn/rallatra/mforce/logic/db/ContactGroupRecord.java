/*
 * Reads and writes contact group rows behind AmcgUri.uri, keyed by cgId, appId and userId. Reads
 * use only the cgId and name columns. The list methods and load copy those columns into records
 * through fill, and findCgId and findName translate between a group's name and its id. fillValues
 * and the insert override carry every field that has been set, together with the user id.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class ContactGroupRecord extends BaseDao {
    private static final Uri uri = AmcgUri.uri;

    private static final String[] cgIdProjection = {"cgId"};
    private static final String[] cgIdAndNameProjection = {"cgId", "name"};
    private static final String[] nameProjection = {"name"};

    private String cgId;
    private String name;
    private String pId;
    private String py;
    private String logo;
    private String cId;
    private String appId;
    private String comId;
    private String status;
    private String type;
    private String cTime;
    private String uTime;

    /**
     * orderBy is handed to queryRowsOrdered unchanged. The list is null rather than empty when no
     * group matches.
     */
    public static ArrayList<ContactGroupRecord> listByApp(Context context, String appId, String userId, String orderBy) {
        Cursor cursor = queryRowsOrdered(context, uri, cgIdAndNameProjection, "appId=? AND userId=?", new String[]{appId, userId}, orderBy);
        ArrayList<ContactGroupRecord> list = null;
        if (getRowCount(cursor) > 0) {
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                ContactGroupRecord record = new ContactGroupRecord();
                list.add(record);
                fill(cursor, record);
            }
        }
        closeCursor(cursor);
        return list;
    }

    /**
     * Same as listByApp with an added type filter; the selection arguments follow the order type,
     * appId, userId.
     */
    public static ArrayList<ContactGroupRecord> listByTypeAndApp(Context context, String type,
                                                                 String appId, String userId, String orderBy) {
        Cursor cursor = queryRowsOrdered(context, uri, cgIdAndNameProjection,
                "type=? AND appId=? AND userId=?",
                new String[]{type, appId, userId}, orderBy);
        ArrayList<ContactGroupRecord> list = null;
        if (getRowCount(cursor) > 0) {
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                ContactGroupRecord record = new ContactGroupRecord();
                list.add(record);
                fill(cursor, record);
            }
        }
        closeCursor(cursor);
        return list;
    }

    public static ArrayList<String> loadCgIds(Context context, String[] cgIds, String userId) {
        return queryStringsIn(context, uri, cgIdProjection, "cgId", cgIds, "userId", userId);
    }

    /**
     * Only two columns are read, so records from the list methods and load carry cgId and name and
     * nothing else; any cursor passed in must have cgId at 0 and name at 1.
     */
    private static void fill(Cursor cursor, ContactGroupRecord record) {
        int colIdx = 0;
        record.cgId = cursor.getString(colIdx++);
        record.name = cursor.getString(colIdx++);
    }

    /**
     * Returns null when no row matches. cgId is matched together with appId, so the same cgId
     * under another app is not found.
     */
    public static ContactGroupRecord load(Context context, String cgId, String appId, String userId) {
        ContactGroupRecord record = null;
        Cursor cursor = queryRows(context, uri, cgIdAndNameProjection,
                "cgId=? AND appId=? AND userId=?",
                new String[]{cgId, appId, userId});
        if (hasFirstRow(cursor)) {
            record = new ContactGroupRecord();
            fill(cursor, record);
        }
        closeCursor(cursor);
        return record;
    }

    /**
     * Names are not part of the key, so if several groups under the app share a name, which cgId
     * comes back depends on getFirstString and the row order.
     */
    public static String findCgId(Context context, String name, String appId, String userId) {
        Cursor cursor = queryRows(context, uri, cgIdProjection,
                "name=? AND appId=? AND userId=?",
                new String[]{name, appId, userId});
        return BaseDao.getFirstString(cursor);
    }

    /**
     * Reads only the name column for the given cgId, app and user, without building a record.
     */
    public static String findName(Context context, String cgId, String appId, String userId) {
        Cursor cursor = queryRows(context, uri, nameProjection,
                "cgId=? AND appId=? AND userId=?",
                new String[]{cgId, appId, userId});
        return BaseDao.getFirstString(cursor);
    }

    public final String getCgId() {
        return cgId;
    }

    @Override
    public final void fillValues(ContentValues values) {
        // Null fields are skipped, so only supplied columns appear; userId comes from getUserId
        // rather than from a field of this class.
        if (cgId != null) values.put("cgId", cgId);
        if (name != null) values.put("name", name);
        if (pId != null) values.put("pId", pId);
        if (py != null) values.put("py", py);
        if (logo != null) values.put("logo", logo);
        if (cId != null) values.put("cId", cId);
        if (appId != null) values.put("appId", appId);
        if (comId != null) values.put("comId", comId);
        if (status != null) values.put("status", status);
        if (cTime != null) values.put("cTime", cTime);
        if (uTime != null) values.put("uTime", uTime);
        if (type != null) values.put("type", type);

        String userId = getUserId();
        if (userId != null) values.put("userId", userId);

    }

    public final void setCgId(String cgId) {
        this.cgId = cgId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override
    protected final Uri insert(Context context) {
        return BaseDao.insertRow(context, uri, toContentValues());
    }

    public final void setPId(String pId) {
        this.pId = pId;
    }

    public final void setPy(String py) {
        this.py = py;
    }

    public final void setCId(String cId) {
        this.cId = cId;
    }

    public final void setComId(String comId) {
        this.comId = comId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setCTime(String cTime) {
        this.cTime = cTime;
    }

    public final void setUTime(String uTime) {
        this.uTime = uTime;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
