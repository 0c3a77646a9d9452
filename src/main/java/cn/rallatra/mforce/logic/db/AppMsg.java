/*
 * Reads and writes message rows through a content provider, where every row belongs to one appId
 * and one userId, and parentMsgId files a reply under another message. A root message has
 * parentMsgId NULL or ''. The static methods build selection strings with ? placeholders and
 * argument arrays in the same order, then run them through the inherited queryRows,
 * queryRowsOrdered, updateRows and deleteRows helpers. Cursors are turned into AppMsg objects by
 * fixed column positions: allColumns or joinedColumns for whole rows, and timeColumns for msgId
 * plus the two timestamps. Many updates move rows from localStatus -10 to -11 under some filter,
 * and many reads skip rows whose localStatus is -13, -12 or -14. An AppMsg instance is also the
 * write model: insert and update send only the fields that have moved off their unset markers.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

import cn.rallatra.android.framework.util.StringUtil;

/**
 * Serves both as the row object and as a holder of static query helpers; the BaseDao parent
 * supplies the query and update helpers, the cursor readers and getUserId, which are used
 * throughout.
 */
public class AppMsg extends BaseDao {

    /**
     * Expects a cursor in timeColumns order (msgId, lastModifyTimestamp, createTimestamp) and
     * fills only those three fields. Returns null when there is no first row. The cursor is closed
     * in both cases, so callers must not touch it afterwards.
     */
    private static AppMsg readFirstBasic(Cursor cursor) {
        AppMsg appMsg = null;
        if (hasFirstRow(cursor)) {
            appMsg = new AppMsg();
            fillBasicFields(cursor, appMsg);
        }
        closeCursor(cursor);
        return appMsg;
    }

    /**
     * Counterpart of readFirstBasic for the 23-column layout shared by allColumns and
     * joinedColumns. Only the first row is read, so when a query matches several rows the rest are
     * ignored. The cursor is closed on every path that returns normally.
     */
    private static AppMsg readFirst(Cursor cursor) {
        AppMsg appMsg = null;
        if (hasFirstRow(cursor)) {
            appMsg = new AppMsg();
            fillFromCursor(cursor, appMsg);
        }
        closeCursor(cursor);
        return appMsg;
    }

    /**
     * The indexes follow timeColumns, where lastModifyTimestamp comes before createTimestamp.
     * Reordering that array without changing these indexes would swap the two timestamps silently.
     */
    private static void fillBasicFields(Cursor cursor, AppMsg appMsg) {
        appMsg.msgId = cursor.getString(0);
        appMsg.lastModifyTimestamp = cursor.getLong(1);
        appMsg.createTimestamp = cursor.getLong(2);
    }

    /**
     * Each index matches a position in allColumns and in joinedColumns, for example 10 is data and
     * 22 is rc. Fields outside that layout (groupRule, praiseCount, syncStatus, level, fun, fua)
     * keep their defaults, so fillValues will not write them back.
     */
    private static void fillFromCursor(Cursor cursor, AppMsg appMsg) {
        // The _id column goes through setId rather than a field of this class.
        appMsg.setId(cursor.getLong(0));
        appMsg.msgId = cursor.getString(1);
        appMsg.appId = cursor.getString(2);
        appMsg.parentMsgId = cursor.getString(3);
        appMsg.type = cursor.getString(4);
        appMsg.fromUserId = cursor.getString(5);
        appMsg.summary = cursor.getString(6);
        appMsg.preview = cursor.getString(7);
        appMsg.createTimestamp = cursor.getLong(8);
        appMsg.lastModifyTimestamp = cursor.getLong(9);
        appMsg.data = cursor.getString(10);
        appMsg.behaviorId = cursor.getString(11);
        appMsg.localStatus = cursor.getInt(12);
        appMsg.status = cursor.getString(13);
        appMsg.contentType = cursor.getString(14);
        appMsg.refId = cursor.getString(15);
        appMsg.importance = cursor.getString(16);
        appMsg.childCount = cursor.getInt(17);
        appMsg.extension = cursor.getString(18);
        appMsg.cgId = cursor.getString(19);
        appMsg.extensionType = cursor.getString(20);
        appMsg.gfpr = cursor.getLong(21);
        appMsg.rc = cursor.getInt(22);
    }

    /**
     * Reads only the preview column of the message that matches msgId, appId and userId, and
     * returns the first value found.
     */
    public static String getPreview(Context context, String appId, String msgId, String userId) {
        Cursor cursor = queryRows(context, appMsgUri, previewColumn, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});
        return getFirstString(cursor);

    }

    /**
     * Reads the level column straight from the table. allColumns does not list level, so objects
     * built by readFirst never have their level field set; this query is the only read of it shown
     * here.
     */
    public static String getLevel(Context context, String appId, String msgId, String userId) {
        Cursor cursor = queryRows(context, appMsgUri, levelColumn, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});
        return getFirstString(cursor);
    }

    /**
     * Counts the rows that match the message key and turns the result into a boolean with hasRows.
     */
    public static boolean hasMsgById(Context context, String msgId, String appId, String userId) {
        Cursor cursor = queryRows(context, appMsgUri, COUNT_COLUMNS, "msgId=? AND appId=? AND userId=?", new String[]{msgId,
                appId, userId});
        return hasRows(cursor);
    }

    /**
     * Checks whether the given sender has any message at all for this app and user, whatever its
     * type or status.
     */
    public static boolean hasMsgFromUser(Context context, String appId, String userId, String fromUserId) {
        Cursor cursor = queryRows(context, appMsgUri, COUNT_COLUMNS, "appId=? AND userId=? AND fromUserId=?", new String[]{appId,
                userId, fromUserId});
        return hasRows(cursor);
    }

    /**
     * Touches every type "9" message of the app and user, whatever its current localStatus. It
     * sets localStatus to -11 and preview to "0", which getUnreadCountByApp later parses as a
     * count of 0. Returns the number of rows changed.
     */
    public static int resetPreviewForType9(Context context, String appId, String userId) {
        ContentValues cv = new ContentValues(2);
        cv.put("localStatus", -11);
        cv.put("preview", "0");

        return updateRows(context, appMsgUri, cv, "appId=? AND type=? AND userId=?",
                new String[]{appId, "9", userId});
    }

    /**
     * Changes only rows whose localStatus is still -10, so a second call changes nothing and
     * returns false. True means at least one row moved to -11.
     */
    public static boolean updateLocalStatusByCgFlag(Context context, String appId, String userId,
                                                    String cgId) {
        ContentValues cv = new ContentValues(1);
        cv.put("localStatus", -11);

        int rows = updateRows(context, appMsgUri, cv,
                "appId=? AND cgId=? AND localStatus=? AND userId=?",
                new String[]{appId, cgId, String.valueOf(-10), userId});

        return rows > 0;
    }

    /**
     * Same transition as updateLocalStatusByCgFlag, narrowed further to one groupRule. Rows with a
     * NULL groupRule never match an equality test, so they are left alone.
     */
    public static boolean updateLocalStatusByCgGroup(Context context, String appId, String userId,
                                                     String cgId, String groupRule) {
        ContentValues cv = new ContentValues(1);
        cv.put("localStatus", -11);

        int rows = updateRows(context, appMsgUri, cv,
                "appId=? AND cgId=? AND localStatus=? AND userId=? AND groupRule=?",
                new String[]{appId, cgId, String.valueOf(-10), userId, groupRule});

        return rows > 0;
    }

    /**
     * Finds the sibling under the same parent whose msgId is the largest one below the given
     * msgId. The "DESC LIMIT 1" is carried in the sort text. All columns are returned, and the
     * result is null when msgId is already the smallest.
     */
    public static AppMsg findPreviousSibling(Context context, String appId, String parentMsgId, String msgId, String userId) {
        Cursor cursor = queryRowsOrdered(context, appMsgUri, allColumns,
                "appId=? AND parentMsgId=? AND msgId<? AND userId=?", new String[]{appId,
                        parentMsgId, msgId, userId}, "msgId DESC LIMIT 1");
        return readFirst(cursor);
    }

    /**
     * Returns {createTimestamp, lastModifyTimestamp}, or null when the message is not stored. The
     * finally block closes the cursor on both paths.
     */
    public static long[] getMsgTimestamps(Context context, String msgId, String appId, String userId) {
        Cursor cursor = queryRows(context, appMsgUri, timeColumns, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});
        try {
            if (hasFirstRow(cursor)) {
                long[] timestamps = new long[2];
                // Index 2 of timeColumns is createTimestamp and index 1 is lastModifyTimestamp, so
                // element 0 of the array is the creation time.
                timestamps[0] = cursor.getLong(2);
                timestamps[1] = cursor.getLong(1);
                return timestamps;
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    /**
     * Returns the stored parentMsgId, which is NULL or '' for a root message, or null when no row
     * matches.
     */
    public static String getParentMsgId(Context context, String appId, String msgId, String userId) {
        Cursor cursor = queryRows(context, appMsgUri, parentMsgIdColumn, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});

        return getFirstString(cursor);
    }

    /**
     * Returns the earliest visible child of parentId, or the earliest root when parentId is empty.
     * byLastModify picks which timestamp decides the order, and ties on that timestamp go to the
     * smaller msgId. Only msgId and the two timestamps are filled in.
     */
    public static AppMsg findEdgeByTimestamp(Context context, String appId, String parentId, String userId, boolean byLastModify) {
        Cursor cursor = queryChildrenOrRoots(context, appId, parentId, userId, timeColumns,
                byLastModify ? "lastModifyTimestamp ASC,msgId ASC LIMIT 1"
                        : "createTimestamp ASC,msgId ASC LIMIT 1");
        return readFirstBasic(cursor);
    }

    /**
     * userId is passed twice: once for fromUserId!= and once for userId=. In SQL, a row with a
     * NULL fromUserId fails the != test, so messages with no sender are never returned.
     */
    public static AppMsg findLatestNotFromUser(Context context, String appId, String parentId, String userId) {
        Cursor cursor;
        // An empty parentId means the search runs over root messages, which have parentMsgId NULL
        // or ''.
        if (StringUtil.isEmpty(parentId)) {
            cursor = queryRowsOrdered(context, appMsgUri, timeColumns,
                    "appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') "
                            + "AND fromUserId!=? AND userId=?", new String[]{appId, userId, userId},
                    "lastModifyTimestamp DESC LIMIT 1");
        }else{
            cursor = queryRowsOrdered(context, appMsgUri, timeColumns,
                    "appId=? AND parentMsgId=? AND fromUserId!=? AND userId=?", new String[]{appId, parentId, userId, userId},
                    "lastModifyTimestamp DESC LIMIT 1");
        }
        return readFirstBasic(cursor);
    }

    /**
     * Picks the visible child or root with the largest msgId, using the same exclusions as
     * queryChildrenOrRoots.
     */
    public static AppMsg findLatestInParent(Context context, String appId, String parentId, String userId) {
        Cursor cursor = queryChildrenOrRoots(context, appId, parentId, userId, timeColumns,
                "msgId DESC LIMIT 1");
        return readFirstBasic(cursor);
    }

    public static AppMsg findOldestBefore(Context context, String appId, String userId, String msgId, String extensionType) {
        // "LIMIT 1,20" means skip one row and take up to 20 more. Example: if 30 roots match, the
        // rows ranked 2 to 21 by lastModifyTimestamp come back and the 21st newest is returned. If
        // 5 match, the 5th is returned. If only 1 matches, the page is empty and the result is
        // null.
        Cursor cursor = queryRowsOrdered(context, appMsgUri, timeColumns,
                "appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') " +
                        "AND type NOT IN ('717171_1','717171_2') AND localStatus NOT IN (-13,-12,-14) AND userId=?"
                        + " AND msgId<?" + " AND extensionType=?",
                new String[]{appId, userId, msgId, extensionType},
                "lastModifyTimestamp DESC LIMIT 1,20");
        AppMsg appMsg = null;
        // the last row of the page is the oldest one
        if (cursor != null && cursor.moveToLast()) {
            appMsg = new AppMsg();
            fillBasicFields(cursor, appMsg);
        }

        closeCursor(cursor);
        return appMsg;
    }

    /**
     * The query goes to the limitOne URI, and its sort text holds no LIMIT. Either way readFirst
     * reads just the first row, which is the child of the given type created most recently.
     */
    public static AppMsg findLatestChild(Context context, String appId, String parentId, String type, String userId) {
        Cursor cursor = queryRowsOrdered(context, AmUris.limitOne, allColumns,
                "appId=? AND parentMsgId=? AND type=? AND userId=?", new String[]{appId, parentId, type, userId},
                "createTimestamp DESC");
        return readFirst(cursor);
    }

    /**
     * Returns msgId and timestamps of the root message in the groupRule that was modified last,
     * leaving out localStatus -13, -12 and -14. Null when no such message exists.
     */
    public static AppMsg findLatestByGroupRule(Context context, String appId, String userId,
            String groupRule) {
        String parentMsgId = null;
        Cursor cursor;
        if (!StringUtil.isEmpty(parentMsgId)) {
            cursor = queryRowsOrdered(context, appMsgUri, timeColumns,
                    "appId=? AND parentMsgId=? AND userId=? AND groupRule=? AND " +
                            "localStatus NOT IN (-13,-12,-14)"
                    , new String[]{appId, parentMsgId, userId, groupRule},
                    "lastModifyTimestamp DESC LIMIT 1"
            );
        }else {
            cursor = queryRowsOrdered(context, appMsgUri, timeColumns,
                    "appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND userId=? AND groupRule=? AND " +
                            "localStatus NOT IN (-13,-12,-14)"
                    , new String[]{appId, userId, groupRule},
                    "lastModifyTimestamp DESC LIMIT 1");
        }
        return readFirstBasic(cursor);
    }

    /**
     * Moves the -10 rows of one groupRule to -11 and returns how many rows changed, where
     * updateLocalStatusByCgFlag reports only a boolean.
     */
    public static int updateLocalStatusByGroupRule(Context context, String appId,
                                                   String groupRule, String userId) {
        ContentValues cv = new ContentValues(1);
        cv.put("localStatus", -11);

        return updateRows(context, appMsgUri, cv, "appId=? AND groupRule=? AND localStatus=? AND userId=?",
                new String[]{appId, groupRule, String.valueOf(-10), userId});
    }

    /**
     * groupRule IS NULL is added because NULL!='system' is not true in SQL, and without it rows
     * that have no groupRule would be dropped. The status NOT IN test drops rows whose status is
     * NULL, since NOT IN against NULL is not true.
     */
    public static int countNotDismissedChildren(Context context, String parentId, String appId, String userId) {
        Cursor cursor = queryRows(context, appMsgUri, COUNT_COLUMNS,
                "appId=? AND parentMsgId=? AND type=? AND (groupRule!=? OR groupRule IS NULL) AND status NOT IN ('0','d') AND userId=?",
                new String[]{appId, parentId, "3006", "system", userId});
        return getFirstInt(cursor);
    }

    /**
     * Only the test parentMsgId IS NOT NULL is applied, so a row whose parentMsgId is '' passes
     * it, even though other queries treat '' as a root.
     */
    public static AppMsg findLatestByType(Context context, String appId, String userId, String type) {
        Cursor cursor = queryRowsOrdered(context, appMsgUri, timeColumns,
                "appId=? AND type=? AND userId=? AND parentMsgId IS NOT NULL",
                new String[]{appId, type, userId}, "lastModifyTimestamp DESC LIMIT 1");
        return readFirstBasic(cursor);
    }

    /**
     * Queries the children of parentId, or the root messages when parentId is empty.
     */
    private static Cursor queryChildrenOrRoots(Context context, String appId, String parentId,
                                               String userId, String[] columns, String orderByClause) {
        // Both branches apply the same exclusions: types 717171_1 and 717171_2, and localStatus
        // -13, -12 and -14. The caller chooses the columns and the order text, including any LIMIT
        // in it, and receives the open cursor; readFirstBasic closes it.
        Cursor cursor;
        if (!StringUtil.isEmpty(parentId)) {
            cursor = queryRowsOrdered(context, appMsgUri, columns,
                    "appId=? AND parentMsgId=? AND type NOT IN ('717171_1','717171_2')" +
                            " AND localStatus NOT IN (-13,-12,-14)" +
                    " AND userId=?"
                    , new String[]{appId, parentId, userId},
                    orderByClause);
        } else {
            cursor = queryRowsOrdered(context, appMsgUri, columns,
                    "appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') "
                            + "AND type NOT IN ('717171_1','717171_2')"
                            + " AND localStatus NOT IN (-13,-12,-14)"
                            + " AND userId=?",
                    new String[]{appId, userId},
                    orderByClause);
        }
        return cursor;
    }

    /**
     * Returns {type, parentMsgId} for one message, or null when it is not stored. The finally
     * block closes the cursor whether or not a row was found.
     */
    public static String[] getTypeAndParent(Context context, String appId, String msgId, String userId) {
        Cursor cursor = queryRows(context, appMsgUri, new String[]{"type", "parentMsgId"},
                "msgId=? AND appId=? AND userId=?", new String[]{msgId, appId, userId});
        try {
            if (hasFirstRow(cursor)) {
                String[] result = new String[2];
                result[0] = cursor.getString(0);
                result[1] = cursor.getString(1);
                return result;
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    /**
     * Returns the sender of one message, or null when it is not stored.
     */
    public static String getFromUserId(Context context, String appId, String msgId, String userId) {
        Cursor cursor = queryRows(context, appMsgUri, new String[]{"fromUserId"}, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});

        return getFirstString(cursor);
    }

    /**
     * Writes status and localStatus -11 together, but only when the stored status is NULL or
     * differs from the new one. Setting the same status twice therefore returns 0 the second time
     * and leaves localStatus unchanged.
     */
    public static int updateStatus(Context context, String status, String appId, String msgId,
                                   String userId) {
        ContentValues values = new ContentValues(2);
        values.put("status", status);
        values.put("localStatus", -11);

        return updateRows(context, appMsgUri, values,
                "appId=? AND msgId=? AND userId=? AND (status IS NULL OR status!=?)",
                new String[]{appId, msgId, userId, status});
    }

    /**
     * Returns -1 for a null or empty id array, and otherwise the number of rows changed. Only rows
     * whose syncStatus is currently 1 move to 3.
     */
    public static int markSynced(Context context, String appId, String userId, String[] msgIds) {
        int rows = -1;

        if (msgIds != null && msgIds.length > 0) {
            ContentValues values = new ContentValues(2);
            values.put("syncStatus", 3);
            // This entry travels in the ContentValues next to syncStatus; it is not among the row
            // columns listed in allColumns, so what happens to it depends on the provider behind
            // appMsgUri.
            values.put("don't notify", true);

            StringBuilder where = new StringBuilder();
            // Fills where with the msgId list test plus the extra column tests and returns the
            // arguments in matching order. The two must be used together, as they are on the next
            // call.
            String[] selectionArgs = buildSelectionArgsList(where, "msgId", msgIds,
                    new String[]{"appId", "syncStatus", "userId"},
                    new String[]{appId, String.valueOf(1), userId});

            rows = updateRows(context, appMsgUri, values, where.toString(), selectionArgs);
        }

        return rows;
    }

    /**
     * Sets syncStatus and localStatus -11 on the listed messages. It acts on rows that are at -10,
     * or that are at syncStatus 1 with localStatus -11. Returns -1 when no ids are given.
     */
    public static int updateSyncStatus(Context context, String appId, String userId, int syncStatus, String[] msgIds) {
        int rows;

        if (msgIds != null && msgIds.length > 0) {
            ContentValues values = new ContentValues(2);
            values.put("syncStatus", syncStatus);
            values.put("localStatus", -11);

            // Example with ids {a,b,c}: where becomes "msgId IN (?,?,?) AND (localStatus=-10 OR
            // (syncStatus=1 AND localStatus=?)) AND appId=? AND userId=?" and args becomes
            // {a,b,c,"-11",appId,userId}. That is why the array is count+3 long.
            int count = msgIds.length;
            String[] args = new String[count + 3];
            StringBuilder where = new StringBuilder();
            where.append("msgId IN (?");
            for (int index = 1; index < count; index++) {
                where.append(",?");
            }
            where.append(')');
            System.arraycopy(msgIds, 0, args, 0, count);
            where.append(" AND (localStatus=-10 OR (syncStatus=1 AND localStatus=?))")
                    .append(" AND appId=? AND userId=?");
            // The three trailing arguments must stay in the same order as the placeholders
            // appended after the IN list.
            args[count] = String.valueOf(-11);
            args[count + 1] = appId;
            args[count + 2] = userId;

            rows = updateRows(context, appMsgUri, values, where.toString(), args);
        } else {
            rows = -1;
        }

        return rows;
    }

    /**
     * Works as a compare-and-set. The row changes only while its localStatus equals oldStatus, so
     * the return value is 0 when another writer changed it first.
     */
    public static int updateLocalStatus(Context context, String appId, String msgId, String userId,
                                        int newStatus, int oldStatus) {
        ContentValues cv = new ContentValues(1);
        cv.put("localStatus", newStatus);

        return updateRows(context, appMsgUri, cv, "msgId=? AND appId=? AND userId=? AND localStatus=?",
                new String[]{msgId, appId, userId, String.valueOf(oldStatus)});
    }

    /**
     * Also matches rows with no cgId (NULL or ''), so messages without a category group are moved
     * from -10 to -11 together with those in cgId.
     */
    public static int updateLocalStatusByCg(Context context, String appId, String userId, String cgId) {
        ContentValues cv = new ContentValues(1);
        cv.put("localStatus", -11);

        return updateRows(context, appMsgUri, cv,
                "appId=? AND (cgId=? OR  cgId IS NULL OR cgId='') AND localStatus=? AND userId=?",
                new String[]{appId, cgId, String.valueOf(-10), userId});
    }

    /**
     * Acts only on live root messages of the cgId that are still at localStatus -10. closed
     * chooses whether it takes the rows whose status is '15' or the rows whose status is not '15'.
     */
    public static int updateLocalStatusByCg(Context context, String appId, String userId, String cgId, boolean closed) {
        ContentValues cv = new ContentValues(1);
        cv.put("localStatus", -11);

        StringBuilder where = new StringBuilder();
        where.append("appId=? AND ");
        where.append("userId=? AND ");
        where.append("cgId=? AND ");
        where.append("status NOT IN ('0','d') AND ");
        where.append(" (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND ");
        // The status condition is written as a literal, so the selection keeps exactly three
        // placeholders.
        if (closed) {
            where.append("status='15'");
        } else {
            where.append("status!='15'");
        }
        where.append(" AND localStatus='-10'");

        // The number and order of the arguments must match the three ? in where: appId, then
        // userId, then cgId.
        String[] selectionArgs = {appId, userId, cgId};
        return updateRows(context, appMsgUri, cv, where.toString(), selectionArgs);
    }

    public static int updateLocalStatusByParent(Context context, String appId, String parentMsgId,
                                                String userId) {
        ContentValues cv = new ContentValues(1);
        cv.put("localStatus", -11);

        return updateRows(context, appMsgUri, cv, "appId=? AND parentMsgId=? AND localStatus=? AND userId=?",
                new String[]{appId, parentMsgId, String.valueOf(-10), userId});
    }

    /**
     * just update local status of msgs of indicate type in indicate appId
     */
    public static int updateLocalStatusByType(Context context, String appId, String userId, String type) {
        // Unlike resetPreviewForType9, this changes only rows still at -10, and it leaves preview
        // alone.
        ContentValues cv = new ContentValues(1);
        cv.put("localStatus", -11);

        return updateRows(context, appMsgUri, cv, "appId=? AND type=? AND localStatus=? AND userId=?",
                new String[]{appId, type, String.valueOf(-10), userId});
    }

    /**
     * type!=? is not true for rows whose type is NULL, so those rows keep localStatus -10.
     */
    public static int updateLocalStatusExcludeType(Context context, String appId, String userId, String type) {
        ContentValues cv = new ContentValues(1);
        cv.put("localStatus", -11);

        return updateRows(context, appMsgUri, cv, "appId=? AND type!=? AND localStatus=? AND userId=?",
                new String[]{appId, type, String.valueOf(-10), userId});
    }

    /**
     * Moves the -10 rows that have the given extensionType to -11 and returns how many changed.
     */
    public static int updateLocalStatusByExtensionType(Context context, String appId, String userId, String extensionType) {
        ContentValues cv = new ContentValues(1);
        cv.put("localStatus", -11);

        return updateRows(context, appMsgUri, cv, "appId=? AND extensionType=? AND localStatus=? AND userId=?",
                new String[]{appId, extensionType, String.valueOf(-10), userId});
    }

    public static AppMsg findByMsgId(Context context, String appId, String msgId, String userId) {

		// Reads from the plain table URI, so data comes from the AppMsg table's own data column,
		// not the joined AppMsgData.data that findByMsgIdInApp reads.
		Cursor cursor = queryRows(context, appMsgUri, allColumns, "msgId=? AND appId=? AND userId=?",
				new String[] { msgId, appId, userId });

        return readFirst(cursor);
    }

    public static AppMsg findWithoutBehavior(Context context, String appId, String userId) {
        // With no sort order, which matching row comes first, and so which one is returned, is
        // left to the provider.
        Cursor cursor = queryRows(context, appMsgUri, allColumns,
                "appId=? AND (behaviorId IS NULL OR behaviorId='') AND userId=?", new String[]{appId, userId});
        return readFirst(cursor);
    }

    public static void loadChildrenByParent(Context context, String appId, String userId, String[] parentIds, int limitRows,
                                            HashMap<String, ArrayList<AppMsg>> childrenByParent) {
        if (childrenByParent == null) {
            childrenByParent = new HashMap<String, ArrayList<AppMsg>>();
        }
        // The map is emptied first, so entries from an earlier call never mix with this result.
        childrenByParent.clear();

        if (parentIds != null && parentIds.length > 0) {
            StringBuilder where = new StringBuilder();
            // Selects type "3006" rows whose parentMsgId is in parentIds, for this app and user.
            String[] selectionArgs = BaseDao.buildSelectionArgsList(where, "parentMsgId", parentIds,
                    new String[]{"appId", "type", "userId"},
                    new String[]{appId, "3006", userId});

            // This goes to the ContentResolver directly, with notifyColumns and oldest-created
            // first. Because of that order, each parent keeps its earliest children.
            Cursor cursor = context.getContentResolver().query(AmUris.uri, notifyColumns, where.toString(),
                    selectionArgs, "createTimestamp ASC ");
            if (getRowCount(cursor) > 0) {
                while (cursor.moveToNext()) {
                    // Index 6 of notifyColumns is parentMsgId. Rows without a parent are skipped
                    // and never create a map entry.
                    String parentId = cursor.getString(6);

                    if (!StringUtil.isEmpty(parentId)) {
                        if (!childrenByParent.containsKey(parentId)) {
                            childrenByParent.put(parentId, new ArrayList<AppMsg>());
                        }

                        ArrayList<AppMsg> children = childrenByParent.get(parentId);
                        // Caps each list at limitRows. Example: with limitRows 2 and children c1,
                        // c2, c3 of parent P arriving in that order, P maps to [c1, c2]. With
                        // limitRows 0 or less, P maps to an empty list.
                        if (children.size() < limitRows) {
                            AppMsg msg = new AppMsg();
                            children.add(msg);
                            msg.msgId = cursor.getString(0);
                            msg.fromUserId = cursor.getString(1);
                            msg.summary = cursor.getString(2);
                            msg.preview = cursor.getString(3);
                            msg.localStatus = cursor.getInt(4);
                            msg.contentType = cursor.getString(5);
                            // Index 6 was read above as the map key, so the copy skips it and goes
                            // on to fun at 7.
                            msg.fun = cursor.getString(7);
                        }
                    }

                }
            }
            closeCursor(cursor);
        }
    }

    public static ArrayList<String> getChildIdsByFromUser(Context context, String[] parentMsgIds, String appId, String userId) {
        ArrayList<String> ids = null;

        if (parentMsgIds != null && parentMsgIds.length > 0) {
            // The column read is parentMsgId, so the strings returned are the given parent ids
            // that have a type "3006" child sent by userId, not the ids of the children. Returns
            // null for a null or empty array.
            ids = queryStringsByIds(context, appMsgUri, parentMsgIdColumn, "parentMsgId", parentMsgIds,
                    new String[]{"appId", "fromUserId", "type", "userId"},
                    new String[]{appId, userId, "3006", userId});
        }

        return ids;
    }

    public static int countActiveChildren(Context context, String parentId, String appId, String userId) {
        // Counts type "3006" children whose status is neither '0' nor 'd', whatever their
        // localStatus; countValidChildren also drops localStatus -13, -12 and -14.
        Cursor cursor = queryRows(context, appMsgUri, COUNT_COLUMNS,
                "appId=? AND parentMsgId=? AND type=? AND status NOT IN ('0','d') AND userId=?",
                new String[]{appId, parentId, "3006", userId});
        return getFirstInt(cursor);
    }

    public static int countValidChildren(Context context, String parentId, String appId, String userId) {
        // Same count as countActiveChildren but leaves out localStatus -13, -12 and -14. Rows with
        // a NULL status or localStatus are not counted, because NOT IN is not true for NULL.
        Cursor cursor = queryRows(context, appMsgUri, COUNT_COLUMNS,
                "parentMsgId=? AND appId=? AND type=? AND status NOT IN ('0','d') AND localStatus NOT IN (-13,-12,-14) AND userId=?",
                new String[]{parentId, appId, "3006", userId});
        return getFirstInt(cursor);
    }

    public static HashMap<String, String> getPreviewsByAppId(Context context, String userId, String type, String[] appIds) {
        HashMap<String, String> previews = null;

        if (appIds != null && appIds.length > 0) {
            StringBuilder where = new StringBuilder();
            // Builds an appId IN list together with type and userId, with the arguments returned
            // in placeholder order.
            String[] selectionArgs = buildSelectionArgsList(where, "appId", appIds,
                    new String[]{"type", "userId"}, new String[]{type, userId});

            Cursor cursor = queryRows(context, appMsgUri, appIdPreviewColumns, where.toString(), selectionArgs);
            if (getRowCount(cursor) > 0) {
                previews = new HashMap<String, String>();
                while (cursor.moveToNext()) {
                    // HashMap.put replaces an earlier value, so when an app has several rows of
                    // this type, the last row the cursor returns decides that app's preview.
                    previews.put(cursor.getString(0), cursor.getString(1));
                }
            }

            closeCursor(cursor);
        }

        return previews;
    }

    public static int clearPendingByAppUser(Context context, String appId, String userId) {
        // Moves every -10 row of the app and user to -11, whatever its type or parent.
        ContentValues cv = new ContentValues(1);
        cv.put("localStatus", -11);

        return updateRows(context, appMsgUri, cv,
                "appId=? AND userId=? AND localStatus=?",
                new String[]{appId, userId, String.valueOf(-10)});
    }

    public static int markDeleted(Context context, String appId, String msgId, String userId) {
        ContentValues values = new ContentValues(1);
        // Sets -13 without checking the current status. The many NOT IN (-13,-12,-14) filters in
        // this class then hide the row from their reads.
        values.put("localStatus", -13);

        return updateRows(context, appMsgUri, values, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});
    }

    /**
     * Moves type "3006" children whose parent is a live message of the app and user to localStatus
     * -11. Returns the number of rows changed.
     */
    public static int updateChildrenLocalStatus(Context context, String appId, String userId, String cgId, boolean closed, String currentStatus) {
        StringBuilder sql = new StringBuilder();
        sql.append("appId=? AND ");
        sql.append("userId=? AND ");
        sql.append("status NOT IN ('0','d') AND ");
        sql.append("type=? AND ");
        sql.append("parentMsgId IN ( ");
        sql.append("SELECT msgId FROM ");
        sql.append("AppMsg WHERE ");
        sql.append("appId=? AND ");
        sql.append("userId=? AND ");
        sql.append("status NOT IN ('0','d')");
        String[] selectionArgs;
        // When closed is false, the parent set narrows to messages in cgId with status '15', and
        // cgId becomes the sixth argument. When closed is true, the parent only needs to be live.
        if (!closed) {
            sql.append(" AND cgId=? AND ");
            sql.append("status='15'");
            selectionArgs = new String[]{appId, userId, "3006", appId, userId, cgId};
        } else {
            selectionArgs = new String[]{appId, userId, "3006", appId, userId};
        }

        sql.append(")");

        // The optional localStatus test goes last, so its value is appended last. Example:
        // closed=false with currentStatus "-10" gives args {appId, userId, "3006", appId, userId,
        // cgId, "-10"}.
        if (!StringUtil.isEmpty(currentStatus)) {
            sql.append(" AND localStatus=?");
            String[] withStatus = new String[selectionArgs.length + 1];
            System.arraycopy(selectionArgs, 0, withStatus, 0, selectionArgs.length);
            withStatus[selectionArgs.length] = currentStatus;
            selectionArgs = withStatus;
        }

        ContentValues cv = new ContentValues(1);
        cv.put("localStatus", -11);
        return updateRows(context, appMsgUri, cv, sql.toString(), selectionArgs);
    }

    /**
     * Moves -10 children of messages that carry groupRule to -11. A message that has groupRule but
     * is at the top level is not itself changed.
     */
    public static int updateLocalStatusByGroupParent(Context context, String appId, String userId, String groupRule) {
        ContentValues cv = new ContentValues(1);
        cv.put("localStatus", -11);

        StringBuilder sql = new StringBuilder();
        sql.append("appId=? AND ");
        sql.append("localStatus=? AND ");
        sql.append("parentMsgId IN ( ");
        sql.append("SELECT msgId FROM AppMsg");
        sql.append(" where ");

        // The array is declared before the rest of the selection is appended, but its order
        // already follows the finished placeholders: outer appId, localStatus, the subquery's
        // appId, groupRule and userId, then the outer userId.
        String[] selectionArgs = {appId, String.valueOf(-10), appId, groupRule, userId, userId};

        sql.append("appId=? AND groupRule=? AND userId=?");
        sql.append(") ");
        sql.append(" AND ");
        sql.append("userId=?");

        return updateRows(context, appMsgUri, cv, sql.toString(), selectionArgs);
    }

    /**
     * Same shape as updateLocalStatusByGroupParent, with extensionType in place of groupRule in
     * the subquery.
     */
    public static int updateLocalStatusByExtTypeParent(Context context, String appId, String userId, String extType) {
        ContentValues cv = new ContentValues(1);
        cv.put("localStatus", -11);

        StringBuilder sql = new StringBuilder();
        sql.append("appId=? AND ");
        sql.append("localStatus=? AND ");
        sql.append("parentMsgId IN ( ");
        sql.append("SELECT msgId FROM AppMsg");
        sql.append(" where ");

        String[] selectionArgs = {appId, String.valueOf(-10), appId, extType, userId, userId};

        sql.append("appId=? AND extensionType=? AND userId=?");
        sql.append(") ");
        sql.append(" AND ");
        sql.append("userId=?");

        return updateRows(context, appMsgUri, cv, sql.toString(), selectionArgs);
    }

    /**
     * Returns msgId and timestamps of the message in cgId modified last, parent or child alike,
     * leaving out localStatus -13, -12 and -14. Null when none.
     */
    public static AppMsg findLatestByCg(Context context, String appId, String userId,
                                        String cgId) {
        StringBuilder where = new StringBuilder();
        where.append("appId=? AND ");
        where.append("userId=? AND ");
        where.append("cgId=? AND ");
        where.append("localStatus NOT IN (-13,-12,-14)");

        String[] selectionArgs = {appId, userId, cgId};

        Cursor cursor = queryRowsOrdered(context, appMsgUri, timeColumns, where.toString(),
                selectionArgs, "lastModifyTimestamp DESC LIMIT 1");

        return readFirstBasic(cursor);
    }

    /**
     * Moves the -10 rows that match both groupRule and cgId to -11 and returns how many changed.
     */
    public static int updateLocalStatusByGroupCgId(Context context, String appId, String userId, String rule, String cgId) {

        ContentValues cv = new ContentValues(1);
        cv.put("localStatus", -11);

        int rows = updateRows(context, appMsgUri, cv,
                "appId=? AND groupRule=?  AND cgId=? AND localStatus=? AND userId=?",
                new String[]{appId, rule, cgId, String.valueOf(-10), userId});
        return rows;
    }

    /**
     * The sort text holds no LIMIT, so every match comes back, and readFirstBasic keeps only the
     * first row, the one created most recently.
     */
    public static AppMsg findLatestByExtTypeGroup(Context context, String appId,
                                                  String userId, String extensionType,
                                                  String groupRule) {
        String parentMsgId = null;
        Cursor cursor;

        if (!StringUtil.isEmpty(parentMsgId)) {
            cursor = queryRowsOrdered(context, appMsgUri, timeColumns,
                    "appId=? AND " +
                            "parentMsgId=? AND type NOT IN ('717171_1','717171_2') AND " +
                            "localStatus NOT IN (-13,-12,-14)" +
                            " AND userId=? AND extensionType=? AND groupRule=?",
                    new String[]{appId, parentMsgId, userId, extensionType, groupRule},
                    "createTimestamp DESC ");
        } else {
            cursor = queryRowsOrdered(context, appMsgUri, timeColumns,
                    "appId=? AND (AppMsg.parentMsgId IS NULL " +
                            "OR AppMsg.parentMsgId='') " +
                            "AND type NOT IN ('717171_1','717171_2') AND " +
                            "localStatus NOT IN (-13,-12,-14)" +
                            " AND userId=? AND extensionType=? AND " +
                            "groupRule=?",
                    new String[]{appId, userId, extensionType, groupRule},
                    "createTimestamp DESC ");
        }
        return readFirstBasic(cursor);
    }

    /**
     * A non-empty parentId searches that parent's children; an empty one searches root messages.
     * Either way the visible message with the extensionType that was created most recently is
     * returned.
     */
    public static AppMsg findLatestByExtensionType(Context context, String appId, String parentId, String userId, String extensionType) {
        Cursor cursor;
        if (!StringUtil.isEmpty(parentId)) {
            cursor = queryRowsOrdered(context, appMsgUri, timeColumns,
                    "appId=? AND " +
                            "parentMsgId=? AND type NOT IN ('717171_1','717171_2') AND " +
                            "localStatus NOT IN (-13,-12,-14)" +
                            " AND userId=? AND extensionType=?",
                    new String[]{appId, parentId, userId, extensionType},
                    "createTimestamp DESC ");
        } else {
            cursor = queryRowsOrdered(context, appMsgUri, timeColumns,
                    "appId=? AND (AppMsg.parentMsgId IS NULL " +
                            "OR AppMsg.parentMsgId='') " +
                            "AND type NOT IN ('717171_1','717171_2') AND " +
                            "localStatus NOT IN (-13,-12,-14)" +
                            " AND userId=? AND extensionType=?",
                    new String[]{appId, userId, extensionType},
                    "createTimestamp DESC ");
        }
        return readFirstBasic(cursor);
    }

    /**
     * Plain table URI used by most methods; joinedAppMsgUri is read together with joinedColumns by
     * the three finders that qualify their columns with "AppMsg.".
     */
    private static final Uri appMsgUri = AmUris.uri;
    private static final Uri joinedAppMsgUri = AmUris.appMsgSingleDetails;


    /**
     * Positions 0 to 22 are read by number in fillFromCursor, so any insertion or reordering here
     * must be made there too.
     */
    private static final String[] allColumns = new String[]{
            "_id",
            "msgId",
            "appId",
            "parentMsgId",
            "type",
            "fromUserId",
            "summary",
            "preview",
            "createTimestamp",
            "lastModifyTimestamp",
            "data",
            "behaviorId",
            "localStatus",
            "status",
            "contentType",
            "refId",
            "importance",
            "childCount",
            "extension",
            "cgId",
            "extensionType",
            "gfpr",
            "rc",
    };

    /**
     * loadChildrenByParent and listChildren read these by index: 0 to 5 go into fields, 6 is the
     * parent key, and 7 is fun.
     */
    private static final String[] notifyColumns = new String[]{
            "msgId",
            "fromUserId",
            "summary",
            "preview",
            "localStatus",
            "contentType",
            "parentMsgId",
            "fun"
    };

    /**
     * Same positions as allColumns, so fillFromCursor can read it. msgId, appId and _id are
     * qualified so they resolve to AppMsg in the join, and data comes from AppMsgData.
     */
    private static final String[] joinedColumns = new String[]{
            "AppMsg._id",
            "AppMsg.msgId",
            "AppMsg.appId",
            "parentMsgId",
            "type",
            "fromUserId",
            "summary",
            "preview",
            "createTimestamp",
            "lastModifyTimestamp",
            "AppMsgData.data",
            "behaviorId",
            "localStatus",
            "status",
            "contentType",
            "refId",
            "importance",
            "childCount",
            "extension",
            "cgId",
            "extensionType",
            "gfpr",
            "rc",
    };

    private static final String[] msgIdColumn = new String[]{
            "msgId",
    };

    private static final String[] parentMsgIdColumn = new String[]{
            "parentMsgId",
    };

    private static final String[] lastModifyColumn = new String[]{
            "lastModifyTimestamp",
    };

    /**
     * The layout readFirstBasic and getMsgTimestamps depend on: msgId, lastModifyTimestamp,
     * createTimestamp.
     */
    private static final String[] timeColumns = new String[]{
            "msgId",
            "lastModifyTimestamp",
            "createTimestamp",
    };

    private static final String[] appIdPreviewColumns = new String[]{
            "appId",
            "preview",
    };

    /**
     * countByAppId reads the count at index 0 and the appId at index 1.
     */
    private static final String[] countAppIdColumns = new String[]{
            "COUNT(1)",
            "appId",
    };

    private static final String[] countJoinedAppIdColumns = new String[]{
            "COUNT(1)",
            "c.appId",
    };

    /**
     * praiseCount is not in allColumns; getPraiseCount reads it alone.
     */
    private static final String[] praiseCountColumn = new String[]{
            "praiseCount",
    };

    private static final String[] previewColumn = new String[]{
            "preview",
    };

    private static final String[] levelColumn = new String[]{
            "level",
    };

    private static final String[] localStatusColumn = new String[]{
            "localStatus",
    };

    /**
     * Used only by findLatestValidChild, which reads msgId at 0 and lastModifyTimestamp at 1.
     */
    private static final String[] msgIdLastModifyColumns = new String[]{
            "msgId",
            "lastModifyTimestamp",
    };

    private String msgId;

    private String appId;

    private String parentMsgId;

    private String type;

    private String fromUserId;

    private String summary;

    private String preview;

    private String contentType;

    private long createTimestamp;

    private long lastModifyTimestamp;

    private String data;

    private String behaviorId;

    /**
     * -1 marks the count as unset, so fillValues does not send it.
     */
    private int childCount = -1;

    /**
     * Also unset at -1. It is written through fillValues, but no row reader in this class fills
     * it.
     */
    private long praiseCount = -1;

    private String groupRule;

    /**
     * -1 is the unset marker. fillFromCursor and the notify readers replace it with the stored
     * value, and then fillValues writes it back.
     */
    private int localStatus = -1;

    private String status;


    /**
     * 0 means unset for fillValues, so a syncStatus of 0 can never be written through an instance.
     */
    private int syncStatus;

    private String refId;

    private String importance;

    private String extension;

    private String cgId;

    private String extensionType;

    /**
     * 0 is treated as unset by fillValues, so a stored gfpr cannot be changed to 0 through
     * update().
     */
    private long gfpr;

    /**
     * Set only through setLevel. No cursor reader here copies the level column into it.
     */
    private String level;

    /**
     * Filled only by the notifyColumns readers (index 7), not by fillFromCursor.
     */
    private String fun;

    private String fua;

    /**
     * -1 means unset for fillValues and is also the default that getReadCount turns into "-1".
     */
    private int rc = -1;

    /**
     * unique message id
     *
     * @return
     */
    public final String getMsgId() {
        return msgId;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getParentMsgId() {
        return parentMsgId;
    }

    public final void setParentMsgId(String parentMsgId) {
        this.parentMsgId = parentMsgId;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getFromUserId() {
        return fromUserId;
    }

    public final void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public final String getFun() {
        return fun;
    }

    public final void setFun(String fun) {
        this.fun = fun;
    }


    public final void setFua(String fua) {
        this.fua = fua;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final String getPreview() {
        return preview;
    }

    public final void setPreview(String preview) {
        this.preview = preview;
    }

    public final String getContentType() {
        return contentType;
    }

    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public final long getCreateTimestamp() {
        return createTimestamp;
    }

    public final void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public final long getLastModifyTimestamp() {
        return lastModifyTimestamp;
    }

    public final void setLastModifyTimestamp(long lastModifyTimestamp) {
        this.lastModifyTimestamp = lastModifyTimestamp;
    }

    public final String getData() {
        return data;
    }

    /**
     * The link URL of the message, kept in its data JSON; null when the row has no data or the
     * data names no URL.
     */
    public final String getUrl() {
        // The data string is parsed again on every call; no result is cached.
        if (StringUtil.isEmpty(data)) {
            return null;
        }
        cn.rallatra.mforce.logic.transport.data.MqttMessage message =
                cn.rallatra.mforce.logic.transport.data.MqttMessage.parse(data);
        return message != null ? message.getUrl() : null;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final String getBehaviorId() {
        return behaviorId;
    }

    public final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    public final int getChildCount() {
        return childCount;
    }

    public final void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public final void setPraiseCount(long praiseCount) {
        this.praiseCount = praiseCount;
    }

    public final String getGroupRule() {
        return groupRule;
    }

    public final void setGroupRule(String groupRule) {
        this.groupRule = groupRule;
    }

    public final int getLocalStatus() {
        return localStatus;
    }

    public final void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }



    public final String getRefId() {
        return refId;
    }


    public final void setRefId(String refId) {
        this.refId = refId;
    }


    public final String getImportance() {
        return importance;
    }


    public final void setImportance(String importance) {
        this.importance = importance;
    }


    public final String getExtension() {
        return extension;
    }


    public final void setExtension(String extension) {
        this.extension = extension;
    }


    public final String getCgId() {
        return cgId;
    }


    public final void setCgId(String cgId) {
        this.cgId = cgId;
    }


    public final String getExtensionType() {
        return extensionType;
    }


    public final void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }


    public final long getGfpr() {
        return gfpr;
    }


    public final void setGfpr(long gfpr) {
        this.gfpr = gfpr;
    }

    public final void setRc(int rc) {
        this.rc = rc;
    }

    /**
     * The read count (rc) as text.
     */
    public final String getReadCount() {
        // Gives "-1" when rc was never set or read.
        return String.valueOf(rc);
    }

    public final void setReadCount(int readCount) {
        this.rc = readCount;
    }

    /**
     * Digits only; anything else stores 0.
     */
    public final void setReadCount(String readCount) {
        this.rc = StringUtil.isDigits(readCount) ? Integer.parseInt(readCount) : 0;
    }

    @Override
    protected final Uri insert(Context context) {
        // Sends the instance's ContentValues to appMsgUri and returns the URI that insertRow
        // returns.
        return insertRow(context, appMsgUri, toContentValues());
    }

    @Override
    protected final int update(Context context) {
        // The row is found by appId, msgId and the inherited getUserId. An instance loaded with
        // readFirst carries every non-null column it read, so update() writes all of them back.
        return updateRows(context, appMsgUri, toContentValues(), "appId=? AND msgId=? AND userId=?",
                new String[]{appId, msgId, getUserId()});
    }

    /**
     * Fields still at their initial value are not written, so update() changes only the columns
     * that were set. The unset markers are: null for strings, 0 or less for timestamps, -1 for
     * childCount, praiseCount, localStatus and rc, and 0 for syncStatus. No column can be set
     * back to NULL through this method.
     */
    @Override
    public final void fillValues(ContentValues cv) {
        // Each column below is sent only when the field is past its unset marker, which lets a
        // partly filled instance update just those columns.
        if (msgId != null) {
            cv.put("msgId", msgId);
        }

        if (appId != null) {
            cv.put("appId", appId);
        }

        if (parentMsgId != null) {
            cv.put("parentMsgId", parentMsgId);
        }

        if (type != null) {
            cv.put("type", type);
        }

        if (fromUserId != null) {
            cv.put("fromUserId", fromUserId);
        }
        if (summary != null) {
            cv.put("summary", summary);
        }
        if (preview != null) {
            cv.put("preview", preview);
        }
        if (contentType != null) {
            cv.put("contentType", contentType);
        }

        if (createTimestamp > 0) {
            cv.put("createTimestamp", createTimestamp);
        }

        if (lastModifyTimestamp > 0) {
            cv.put("lastModifyTimestamp", lastModifyTimestamp);
        }

        if (data != null) {
            cv.put("data", data);
        }

        if (behaviorId != null) {
            cv.put("behaviorId", behaviorId);
        }

        if (childCount != -1) {
            cv.put("childCount", childCount);
        }

        if (praiseCount != -1) {
            cv.put("praiseCount", praiseCount);
        }

        if (groupRule != null) {
            cv.put("groupRule", groupRule);
        }

        if (localStatus != -1) {
            cv.put("localStatus", localStatus);
        }

        if (status != null) {
            cv.put("status", status);
        }

        if (syncStatus != 0) {
            cv.put("syncStatus", syncStatus);
        }


        if (refId != null) {
            cv.put("refId", refId);
        }

        if (importance != null) {
            cv.put("importance", importance);
        }

        if (extension != null) {
            cv.put("extension", extension);
        }

        if (cgId != null) {
            cv.put("cgId", cgId);
        }

        if (extensionType != null) {
            cv.put("extensionType", extensionType);
        }

        // gfpr uses 0 as its unset marker, so a gfpr of 0 is never sent.
        if (gfpr != 0) {
            cv.put("gfpr", gfpr);
        }


        if (level != null) {
            cv.put("level", level);
        }

        if (fun != null) {
            cv.put("fun", fun);
        }

        if (fua != null) {
            cv.put("fua", fua);
        }
        if (rc != -1) {
            cv.put("rc", rc);
        }

        // userId comes from the inherited getUserId, not from a field of this class, and is
        // skipped when that returns null.
        String u = getUserId();
        if (u != null) {
            cv.put("userId", u);
        }

    }

    /**
     * Returns appId to the number of localStatus -10 rows for each listed app. Null when appIds is
     * empty or nothing matches, so apps with no such rows are absent rather than mapped to 0.
     */
    public static HashMap<String, Integer> countByAppId(Context context, String userId, String[] appIds) {
        HashMap<String, Integer> unreadCount = null;

        if (appIds != null && appIds.length > 0) {
            StringBuilder where = new StringBuilder();
            // The column text carries "localStatus=-10 AND " in front of appId, so the returned
            // selection begins with that fixed test.
            String[] selectionArgs = buildSelectionArgs(where, "localStatus=-10 AND appId", appIds,
                    "userId",
                    userId);

            Cursor cursor = queryRows(context, AmUris.groupByAppId, countAppIdColumns, where.toString(), selectionArgs);
            if (getRowCount(cursor) > 0) {
                unreadCount = new HashMap<String, Integer>();
                while (cursor.moveToNext()) {
                    int amount = cursor.getInt(0);
                    // Index 0 is COUNT(1) and index 1 is appId, as in countAppIdColumns; the
                    // grouping itself comes from the groupByAppId URI.
                    unreadCount.put(cursor.getString(1), amount);
                }
            }
            closeCursor(cursor);
        }

        return unreadCount;
    }


    /**
     * Builds appId to a number parsed from preview for rows of the given type. Returns null when
     * no row matches.
     */
    public static HashMap<String, Integer> getUnreadCountByApp(Context context, String userId, String type) {
        HashMap<String, Integer> unreadCount = null;

        // GROUP BY is carried inside the selection text, so the grouping happens only if the
        // provider places the selection unchanged at the end of its WHERE clause.
        Cursor cursor = queryRows(context, appMsgUri, appIdPreviewColumns, "userId=? AND type=? "
                        + " GROUP BY appId",
                new String[]{userId, type});
        if (getRowCount(cursor) > 0) {
            unreadCount = new HashMap<String, Integer>();
            int num = 0;
            while (cursor.moveToNext()) {
                num = 0;
                String appId = cursor.getString(0);
                String preview = cursor.getString(1);
                if (preview == null) preview = "";
                // A NULL preview becomes "" and maps to 0. Example: preview "12" maps to 12, "abc"
                // maps to 0, and the "0" written by resetPreviewForType9 maps to 0.
                if (StringUtil.isDigits(preview)) {
                    num = StringUtil.isEmpty(preview) ? 0 : Integer.valueOf(preview);
                }
                unreadCount.put(appId, num);
            }
        }
        closeCursor(cursor);

        return unreadCount;
    }

    public static boolean hasExtension(Context context, String appId, String userId, String extension) {
        // Returns true when at least one row of the app and user carries exactly this extension
        // value.
        Cursor cursor = queryRows(context, appMsgUri, COUNT_COLUMNS, "AppMsg.appId=? AND AppMsg.userId=? AND AppMsg.extension=?",
                new String[]{appId, userId, extension});
        return (getFirstInt(cursor) > 0);
    }

    public static int countGroupMembers(Context context, String appId, String userId, String friendId, String memberType) {
        StringBuilder where = new StringBuilder();
        where.append("appId=? AND userId=? AND localStatus='-10' AND  IFNULL(parentMsgId,msgId) IN ");
        where.append("( SELECT msgId FROM MsgMember WHERE appId=? AND userId=? AND memberType=? AND memberUserId=?")
                .append(" )");
        // The first pair binds the outer appId and userId, and the remaining four bind the
        // MsgMember subquery, with friendId as memberUserId. IFNULL makes a root row match through
        // its own msgId and a child through its parent's.
        String[] selectionArgs = {appId, userId, appId, userId, memberType, friendId};

        Cursor cursor = queryRows(context, appMsgUri, COUNT_COLUMNS, where.toString(), selectionArgs);

        return getFirstInt(cursor);
    }

    /**
     * 根据msgId collect其所有子消息
     */
    private static void collectChild(Context context, String appId, ArrayList<String> msgIds,
                                     String userId, ArrayList<String> moveListIndex) {
        // Walks the tree one level per pass. Each pass queries the children of the current level,
        // and a pass that finds none ends the loop. Example: root A with children B and C, and D
        // under B, appends B and C on the first pass and D on the second.
        while (msgIds != null && !msgIds.isEmpty()) {
            String[] pIds = msgIds.toArray(new String[msgIds.size()]);
            StringBuilder where = new StringBuilder();
            String[] selectionArgs = buildSelectionArgsList(where, "parentMsgId", pIds, new String[]{"appId",
                            "userId"},
                    new String[]{appId, userId});
            Cursor cursor = queryRows(context, appMsgUri, msgIdColumn, where.toString(), selectionArgs);
            if (getRowCount(cursor) > 0) {
                msgIds = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    String msgId = cursor.getString(0);
                    msgIds.add(msgId);
                    moveListIndex.add(msgId);
                }
            } else {
                msgIds = null;
            }
            closeCursor(cursor);
        }
    }

    /**
     * The returned list starts with msgId itself, followed by every descendant in level order, for
     * example [A, B, C, D].
     */
    public static ArrayList<String> collectDescendants(Context context, String appId, String msgId, String userId) {
        ArrayList<String> moveList = new ArrayList<String>();
        moveList.add(msgId);

        ArrayList<String> moveListInput = new ArrayList<String>();
        moveListInput.add(msgId);
        collectChild(context, appId, moveListInput, userId, moveList);
        return moveList;
    }

    public static ArrayList<String> appendChildIds(Context context, ArrayList<String> msgIds, String parentMsgId,
                                                   String appId, String userId) {
        // A null list is replaced by a new one, so callers must use the return value rather than
        // their own null reference.
        if (msgIds == null) {
            msgIds = new ArrayList<String>();
        }
        String where = "parentMsgId=? AND localStatus=? AND appId=? AND userId=?";
        String[] selectionArgs = new String[]{parentMsgId, String.valueOf(-10), appId, userId};
        Cursor cursor = queryRows(context, appMsgUri, msgIdColumn, where, selectionArgs);
        if (getRowCount(cursor) > 0) {
            while (cursor.moveToNext()) {
                String msgId = cursor.getString(0);
                // Only localStatus -10 children are added. Ids already present are not added
                // again, so repeated calls do not create duplicates.
                if (!msgIds.contains(msgId)) {
                    msgIds.add(msgId);
                }
            }
        }
        closeCursor(cursor);
        return msgIds;
    }

    /**
     * Removes from msgIds every id that is already stored for the app and user.
     */
    public static ArrayList<String> removeExistingIds(Context context, ArrayList<String> msgIds, String appId,
                                                      String userId) {
        // The passed list is changed in place and also returned. ArrayList.remove drops one copy
        // for each stored row, so an id listed twice but stored once still appears once
        // afterwards.
        if (msgIds != null && !msgIds.isEmpty()) {
            String[] ids = msgIds.toArray(new String[msgIds.size()]);
            StringBuilder where = new StringBuilder();
            String[] selectionArgs = buildSelectionArgsList(where, "msgId", ids, new String[]{"appId", "userId"},
                    new String[]{appId, userId});
            Cursor cursor = queryRows(context, appMsgUri, msgIdColumn, where.toString(), selectionArgs);
            if (getRowCount(cursor) > 0) {
                while (cursor.moveToNext()) {
                    msgIds.remove(cursor.getString(0));
                }
            }
            closeCursor(cursor);
        }
        return msgIds;
    }

    /**
     * Every message of the app filed under parentMsgId, or null when there is none.
     */
    public static ArrayList<String> queryChildMsgIds(Context context, String appId, String parentMsgId,
                                                     String userId) {
        // The true passed to getStringList is its own option, unlike the false that
        // getUnreadMsgIds passes.
        return getStringList(queryRows(context, appMsgUri, msgIdColumn,
                "appId=? AND parentMsgId=? AND userId=?", new String[]{appId, parentMsgId, userId}), true);
    }

    /**
     * Reads msgId from rows whose msgId is in the given array, so the result is the subset of
     * those ids stored for userId, across all apps. Returns null for a null or empty array.
     */
    public static ArrayList<String> queryChildIds(Context context, String[] msgIds, String userId) {
        if (msgIds != null && msgIds.length > 0) {
            return queryStringsByIds(context, appMsgUri, msgIdColumn, "msgId", msgIds, new String[]{"userId"}, new String[]{userId});
        }

        return null;
    }

    /**
     * Returns the msgIds of userId's own messages under the given parents that have localStatus
     * -15 or -11. Returns null when no parent ids are given.
     */
    public static ArrayList<String> getUnreadMsgIds(Context context, String[] parentMsgIds, String userId, String appId) {
        ArrayList<String> parentMsgIdNotes = null;

        if (parentMsgIds != null && parentMsgIds.length > 0) {
            int count = parentMsgIds.length;

            StringBuilder sb = new StringBuilder();
            sb.append("localStatus IN ('-15','-11') AND appId=? AND userId=? AND fromUserId=? AND parentMsgId");
            appendPlaceholders(count, sb);

            // Example with parents {p1,p2}: args becomes {appId, userId, userId, p1, p2}, where
            // the second userId binds fromUserId and the ids follow the placeholders that
            // appendPlaceholders added.
            String[] args = new String[count + 3];
            args[0] = appId;
            args[1] = userId;
            args[2] = userId;
            System.arraycopy(parentMsgIds, 0, args, 3, count);

            Cursor cursor = queryRows(context, appMsgUri, msgIdColumn, sb.toString(), args);
            parentMsgIdNotes = BaseDao.getStringList(cursor, false);
        }

        return parentMsgIdNotes;
    }

    /**
     * Unread (-10) replies filed under parentMsgId.
     */
    public static int countUnreadChildren(Context context, String appId, String parentMsgId, String userId) {
        Cursor cursor = queryRows(context, appMsgUri, COUNT_COLUMNS,
                "appId=? AND parentMsgId=? AND localStatus=? AND userId=?",
                new String[]{appId, parentMsgId, String.valueOf(-10), userId});
        return getFirstInt(cursor);
    }

    public static int countNewMessagesAfter(Context context, String appId, String userId, String newestMsgId) {
        // Counts root messages of other senders whose msgId is above newestMsgId, leaving out
        // types 9, 8, 717171_1 and 717171_2 and statuses '0' and 'd'.
        Cursor cursor = queryRows(context, appMsgUri, COUNT_COLUMNS,
                "appId=? AND type NOT IN ('9','8','717171_1','717171_2') AND status NOT IN ('0','d') AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND fromUserId!=? " +
                        "AND" +
                        " msgId>?" +
                        " AND userId=?",
                new String[]{appId, userId, newestMsgId, userId});
        return getFirstInt(cursor);
    }

    public static boolean hasUnfinishedMessage(Context context, String appId, String type, String userId) {
        // Returns true when a message of this type exists whose status is not '0' or 'd'. Rows
        // with a NULL status do not count.
        Cursor cursor = queryRows(context, appMsgUri, COUNT_COLUMNS,
                "appId=? AND type=? AND userId=? AND status NOT IN ('0','d')", new String[]{appId, type, userId});
        return hasRows(cursor);
    }

    public static int updateMembersLocalStatus(Context context, String appId, String userId, String memberUserId,
                                               String otherMemberUserId) {
        ContentValues cv = new ContentValues(1);
        cv.put("localStatus", -11);

        // Picks messages that have both memberUserId and otherMemberUserId as MsgMember rows and
        // moves those still at -10 to -11. The nine arguments follow the placeholders from the
        // outside in.
        return updateRows(context, appMsgUri, cv,
                "appId=? AND localStatus=? AND msgId IN (SELECT msgId FROM MsgMember WHERE msgId IN ( SELECT msgId FROM MsgMember WHERE memberUserId=? AND appId=? AND userId=?) AND memberUserId=? AND appId=? AND userId=?) AND userId=?",
                new String[]{appId, String.valueOf(-10), memberUserId, appId, userId, otherMemberUserId, appId, userId,
                        userId});
    }

    public static int countPendingRoots(Context context, String appId, String fromUserId,
                                        String userId) {
        // Counts the root messages from fromUserId that are at localStatus -14.
        Cursor cursor = queryRows(context, appMsgUri, COUNT_COLUMNS,
                "appId=? AND localStatus=? AND userId=? AND fromUserId=? AND (parentMsgId IS NULL OR parentMsgId='')",
                new String[]{appId, String.valueOf(-14), userId, fromUserId});

        return getFirstInt(cursor);
    }

    public static Cursor queryPendingRoots(Context context, String appId, String fromUserId,
                                           String userId, String[] columns) {
        // Same rows as countPendingRoots, but the open cursor is returned; the caller owns it and
        // must close it.
        Cursor cursor = queryRows(context, appMsgUri, columns,
                "appId=? AND localStatus=? AND userId=? AND fromUserId=? AND (parentMsgId IS NULL OR parentMsgId='')",
                new String[]{appId, String.valueOf(-14), userId, fromUserId});

        return cursor;
    }

    public static Cursor queryGroupedByExtension(Context context, String[] columns, String appId, String userId,
                                                 String type) {
        // GROUP BY extension rides in the selection text, and status '7' rows are left out. The
        // caller receives the open cursor and must close it.
        String[] selectionArgs = {appId, type, userId};
        StringBuilder where = new StringBuilder().append("appId=? AND type=?")
                .append(" AND userId=? AND status NOT IN('0','d','7')").append(" GROUP BY extension");
        return queryRows(context, appMsgUri, columns, where.toString(), selectionArgs);
    }

    public static Cursor queryGroupedByExtension(Context context, String[] columns, String appId, String userId,
                                                 String type, String extension) {
        // Unlike the other overload, status '7' rows of any extension are included here alongside
        // rows with the given extension. The cursor is returned open.
        String[] selectionArgs = {appId, type, extension, userId};
        StringBuilder where = new StringBuilder().append("appId=? AND type=? AND( ")
                .append("extension=? OR status='7')").append(" AND userId=? AND status NOT IN('0','d') ")
                .append(" GROUP BY extension");
        return queryRows(context, appMsgUri, columns, where.toString(), selectionArgs);
    }

    public static ArrayList<AppMsg> listByGroupRule(Context context, String appId, String userId, String groupRule, String fromUserId) {
        // Returns whole rows of one sender within a groupRule, newest modified first. Null when
        // none match.
        Cursor cursor = queryRowsOrdered(context, appMsgUri, allColumns,
                "appId=? AND groupRule=? AND fromUserId=? AND status NOT IN ('0','d') AND userId=?", new String[]{appId,
                        groupRule, fromUserId, userId},
                "lastModifyTimestamp DESC");

        ArrayList<AppMsg> appMsgs = null;
        if (getRowCount(cursor) > 0) {
            appMsgs = new ArrayList<AppMsg>();
            while (cursor.moveToNext()) {
                AppMsg msg = new AppMsg();
                appMsgs.add(msg);
                fillFromCursor(cursor, msg);
            }
        }
        closeCursor(cursor);

        return appMsgs;
    }

    /**
     * The messages of one app filed under groupRule (a student's grade messages, as
     * MessageQueries.queryMsgsByCgIdAndGroupRule reads them), limited to one category group
     * (cgId) when cgId is not empty, oldest first. Null when none match.
     */
    public static ArrayList<AppMsg> listByGroupRuleAndCg(Context context, String appId, String userId,
                                                         String groupRule, String cgId) {
        StringBuilder where = new StringBuilder(
                "appId=? AND groupRule=? AND status NOT IN ('0','d') AND userId=?");
        String[] args;
        // Example: with cgId "g1" the args are {appId, groupRule, userId, "g1"}. With cgId null or
        // "" the cgId test and its argument are both left out.
        if (cgId != null && cgId.length() > 0) {
            where.append(" AND cgId=?");
            args = new String[]{appId, groupRule, userId, cgId};
        } else {
            args = new String[]{appId, groupRule, userId};
        }
        Cursor cursor = queryRowsOrdered(context, appMsgUri, allColumns, where.toString(), args,
                "createTimestamp ASC");

        ArrayList<AppMsg> appMsgs = null;
        if (getRowCount(cursor) > 0) {
            appMsgs = new ArrayList<AppMsg>();
            while (cursor.moveToNext()) {
                AppMsg msg = new AppMsg();
                appMsgs.add(msg);
                fillFromCursor(cursor, msg);
            }
        }
        closeCursor(cursor);

        return appMsgs;
    }

    public static AppMsg findByJoinSummary(Context context, String appId, String type, String userId,
                                           String summary) {
        // Uses the joined URI and columns, so the data field comes from AppMsgData. When several
        // rows share the summary, only the first is returned.
        Cursor cursor = queryRows(context, joinedAppMsgUri, joinedColumns,
                "AppMsg.appId=? AND AppMsg.type=? AND AppMsg.userId=? AND AppMsg.summary=?",
                new String[]{appId, type, userId, summary});
        return readFirst(cursor);
    }

    public static AppMsg findByParentFromUser(Context context, String appId, String parentMsgId, String fromUserId,
                                              String userId) {
        // Returns the first child of parentMsgId sent by fromUserId, read from the joined URI.
        Cursor cursor = queryRows(context, joinedAppMsgUri, joinedColumns,
                "AppMsg.parentMsgId=? AND AppMsg.appId=? AND AppMsg.fromUserId=? AND AppMsg.userId=?",
                new String[]{parentMsgId, appId, fromUserId, userId});

        return readFirst(cursor);
    }

    public static AppMsg findFirstChildOfOwner(Context context, String appId, String userId, String type) {

        // Picks the children of the given type under root messages that userId sent, and returns
        // the one modified most recently, not the first one.
        String whereStr = "appId=? AND type=? AND userId=? AND parentMsgId IN ( SELECT msgId FROM AppMsg " +
                "where appId=? AND fromUserId=? AND userId=? AND " +
                "(parentMsgId IS NULL OR parentMsgId='')) " +
                "AND localStatus NOT IN (-13,-12,-14)";

        String[] selectionArgs = new String[]{
                appId, type, userId, appId, userId, userId
        };

        Cursor cursor = queryRowsOrdered(context, appMsgUri, timeColumns,
                whereStr,
                selectionArgs, "lastModifyTimestamp DESC LIMIT 1");
        return readFirstBasic(cursor);
    }

    /**
     * Returns the newest visible type "3006" child under either of two kinds of parent. The first
     * is a live root message in groupRule that userId sent. The second is a message in groupRule
     * that is itself the parent of a live "3006" message userId sent.
     */
    public static AppMsg findLatestRelatedChildByGroupRule(Context context, String appId, String userId,
                                                           String groupRule) {
        StringBuilder where = new StringBuilder().append("appId=? AND ").append("userId=? AND ")
                .append("status NOT IN ('0','d') AND ").append("localStatus NOT IN (-13,-12,-14) AND ")
                .append("type=? AND (").append("parentMsgId IN ( ").append("SELECT msgId FROM ").append("AppMsg WHERE ")
                .append("appId=? AND ").append("userId=? AND ").append("groupRule=? AND ").append("fromUserId=? AND ")
                .append("status NOT IN ('0','d')")
                .append(" AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='')) OR ").append("parentMsgId IN ( ")
                .append(" SELECT msgId FROM ").append("AppMsg WHERE ").append("appId=? AND ").append("userId=? AND ")
                .append("groupRule=? AND ").append("msgId IN (").append("SELECT parentMsgId FROM ")
                .append("AppMsg WHERE ").append("appId=? AND ").append("fromUserId=? AND ").append("type=? AND ")
                .append("status NOT IN ('0','d')").append(" AND AppMsg.parentMsgId IS NOT NULL) ").append("))");
        // The thirteen arguments follow the three blocks of the selection in order: outer appId,
        // userId and "3006"; then the first subquery's appId, userId, groupRule and fromUserId;
        // then the second subquery's appId, userId and groupRule; then the innermost appId,
        // fromUserId and "3006".
        String[] selectionArgs = {appId, userId, "3006", appId, userId, groupRule, userId, appId, userId, groupRule,
                appId, userId, "3006"};

        Cursor cursor = queryRowsOrdered(context, appMsgUri, timeColumns, where.toString(), selectionArgs,
                "lastModifyTimestamp DESC LIMIT 1");
        return readFirstBasic(cursor);
    }

    public static AppMsg findFirstNonSystemChild(Context context, String appId, String parentMsgId, String userId) {
        // The non-system child with the smallest msgId wins, and groupRule IS NULL keeps children
        // that have no rule.
        Cursor cursor = queryRowsOrdered(context, appMsgUri, timeColumns,
                "appId=? AND parentMsgId=? AND type=? AND (groupRule IS NULL OR groupRule!=?) AND status NOT IN ('0','d') AND localStatus NOT IN (-13,-12,-14) AND userId=?",
                new String[]{appId, parentMsgId, "3006", "system", userId}, "msgId ASC LIMIT 1");
        return readFirstBasic(cursor);
    }

    public static AppMsg findLatestValidChild(Context context, String parentMsgId, String appId, String userId) {
        // Builds its result by hand from msgIdLastModifyColumns, so only msgId and
        // lastModifyTimestamp are set. The finally block closes the cursor.
        Cursor cursor = queryRowsOrdered(context, AmUris.limitOne, msgIdLastModifyColumns,
                "parentMsgId=? AND appId=? AND type=? AND status NOT IN ('0','d') AND userId=?",
                new String[]{parentMsgId, appId, "3006", userId}, "lastModifyTimestamp DESC");
        AppMsg appMsg = null;
        try {
            if (hasFirstRow(cursor)) {
                appMsg = new AppMsg();
                appMsg.msgId = cursor.getString(0);
                appMsg.lastModifyTimestamp = cursor.getLong(1);
            }
        } finally {
            closeCursor(cursor);
        }
        return appMsg;
    }

    public static AppMsg findLatestByMemberInTimeRange(Context context, String appId, String userId,
                                                       String memberUserId, String startTime, String endTime,
                                                       String memberType) {
        // The MsgTime window is inclusive at both ends (>= and <=) and uses only rows of type
        // 'start'. The message must also have a MsgMember row for memberUserId with memberType.
        StringBuilder where = new StringBuilder().append("msgId IN (").append(" SELECT msgId FROM MsgTime WHERE ")
                .append("type='start' AND ").append("appId=? AND ").append("timestamp>=? AND ")
                .append("timestamp<=? AND ").append("userId=?)").append(" AND msgId IN (")
                .append(" SELECT msgId FROM MsgMember WHERE ").append("appId=? AND ").append("memberUserId=? AND ")
                .append("memberType=? AND ").append("userId=?)").append(" AND appId=?").append(" AND userId=?");
        String[] selectionArgs = {appId, startTime, endTime, userId, appId, memberUserId, memberType, userId, appId,
                userId};
        Cursor cursor = queryRowsOrdered(context, appMsgUri, timeColumns, where.toString(), selectionArgs,
                "msgId DESC LIMIT 1");
        return readFirstBasic(cursor);
    }

    public static String findMsgIdByMemberInRange(Context context, String memberUserId, String appId, String userId,
                                                  String startTime, String endTime) {
        // Unlike findLatestByMemberInTimeRange, these bounds are exclusive and apply to
        // createTimestamp. There is no sort order, so which match comes first is left to the
        // provider.
        String[] selectionArgs = {appId, userId, startTime, endTime, appId, memberUserId, userId};
        Cursor cursor = queryRows(context, appMsgUri, msgIdColumn,
                "appId=? AND userId=? AND status NOT IN ('0','d') AND (extension IS NULL OR extension='') AND createTimestamp>? AND createTimestamp<? AND msgId IN (SELECT msgId FROM MsgMember WHERE appId=? AND memberUserId=? AND userId=?)",
                selectionArgs);
        return getFirstString(cursor);
    }

    public static long getLatestModifyTimestamp(Context context, String userId) {
        // Covers every app of the user and returns 0 when the user has no rows.
        Cursor cursor = queryRowsOrdered(context, AmUris.limitOne, lastModifyColumn, "userId=?",
                new String[]{userId}, "lastModifyTimestamp DESC");
        long timestamp = hasFirstRow(cursor) ? cursor.getLong(0) : 0L;
        closeCursor(cursor);
        return timestamp;
    }

    public static ArrayList<AppMsg> listChildren(Context context, String appId, String userId, String parentMsgId) {
        ArrayList<AppMsg> notifies = null;

        String[] selectionArgs = new String[]{appId, "3006", parentMsgId, userId};

        // The "LIMIT 1" in the sort text means the list holds at most the single earliest-created
        // type "3006" child, or is null when there is none.
        Cursor cursor = context.getContentResolver().query(AmUris.uri, notifyColumns,
                "appId=? AND type=? AND parentMsgId=? AND userId=?",
                selectionArgs, "createTimestamp ASC LIMIT 1");
        if (getRowCount(cursor) > 0) {
            notifies = new ArrayList<AppMsg>();
            while (cursor.moveToNext()) {
                AppMsg msg = new AppMsg();
                notifies.add(msg);
                msg.msgId = cursor.getString(0);
                msg.fromUserId = cursor.getString(1);
                msg.summary = cursor.getString(2);
                msg.preview = cursor.getString(3);
                msg.localStatus = cursor.getInt(4);
                msg.contentType = cursor.getString(5);
                msg.fun = cursor.getString(7);
            }
        }
        closeCursor(cursor);

        return notifies;
    }

    /**
     * The message's type and parent id, or null when it is not stored.
     */
    public static String[] queryTypeAndParentId(Context context, String appId, String msgId, String userId) {
        Cursor cursor = queryRows(context, appMsgUri, new String[]{"type", "parentMsgId"},
                "msgId=? AND appId=? AND userId=?", new String[]{msgId, appId, userId});
        try {
            return hasFirstRow(cursor) ? new String[]{cursor.getString(0), cursor.getString(1)} : null;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * The parent id of the message, or null.
     */
    public static String queryParentId(Context context, String appId, String msgId, String userId) {
        return getFirstString(queryRows(context, appMsgUri, parentMsgIdColumn,
                "msgId=? AND appId=? AND userId=?", new String[]{msgId, appId, userId}));
    }

    /**
     * The live reply under parentMsgId modified last (msgId and times only), or null.
     */
    public static AppMsg findLastModifiedRoot(Context context, String parentMsgId, String appId, String userId) {
        // Returns the live child of parentMsgId modified last, whatever its type and localStatus.
        Cursor cursor = queryRowsOrdered(context, appMsgUri, timeColumns,
                "appId=? AND parentMsgId=? AND status NOT IN ('0','d') AND userId=?",
                new String[]{appId, parentMsgId, userId}, "lastModifyTimestamp DESC LIMIT 1");
        return readFirstBasic(cursor);
    }

    /**
     * The messages are read and their read state is reported (syncStatus 3). Returns -1 for no
     * ids.
     */
    public static int markAsRead(Context context, String appId, String userId, String[] msgIds) {
        // Delegates to updateSyncStatus, so the same localStatus conditions apply and localStatus
        // is also set to -11.
        return updateSyncStatus(context, appId, userId, 3, msgIds);
    }

    /**
     * Sets localStatus to newStatus only while it is expectedStatus (e.g. a failed send, -14, back
     * to pending, -12); returns the rows changed.
     */
    public static int updateLocalStatusIfMatch(Context context, String msgId, String appId, String userId,
                                               int newStatus, int expectedStatus) {
        // Returns 0 when the stored localStatus is no longer expectedStatus.
        ContentValues values = new ContentValues(1);
        values.put("localStatus", newStatus);
        return updateRows(context, appMsgUri, values, "msgId=? AND appId=? AND localStatus=? AND userId=?",
                new String[]{msgId, appId, String.valueOf(expectedStatus), userId});
    }

    /**
     * The live messages filed under parentMsgId, newest first; null when there is none.
     */
    public static ArrayList<AppMsg> listLiveChildren(Context context, String appId, String parentMsgId,
                                                     String userId) {
        // Builds full objects with fillFromCursor, newest created first, and includes every child
        // type.
        Cursor cursor = queryRowsOrdered(context, appMsgUri, allColumns,
                "appId=? AND parentMsgId=? AND status NOT IN ('0','d') AND userId=?",
                new String[]{appId, parentMsgId, userId}, "createTimestamp DESC");
        ArrayList<AppMsg> list = null;
        if (getRowCount(cursor) > 0) {
            list = new ArrayList<AppMsg>();
            while (cursor.moveToNext()) {
                AppMsg msg = new AppMsg();
                fillFromCursor(cursor, msg);
                list.add(msg);
            }
        }
        closeCursor(cursor);
        return list;
    }

    public static AppMsg findByMsgIdInApp(Context context, String appId, String msgId, String userId) {
        // Reads from the joined URI, so data comes from AppMsgData rather than the AppMsg table
        // read by findByMsgId.
        Cursor cursor = queryRows(context, joinedAppMsgUri, joinedColumns,
                "AppMsg.msgId=? AND AppMsg.appId=? AND AppMsg.userId=?", new String[]{
                        msgId, appId, userId
                });
        return readFirst(cursor);
    }

    public static String getFirstIdBySummary(Context context, String appId, String type, String summary, String userId) {
        // Returns the msgId of the first row with this exact summary and type. There is no sort
        // order.
        Cursor cursor = queryRows(context, appMsgUri, msgIdColumn,
                "appId=? AND type=? AND userId=? " +
                        "AND summary=?", new String[]{appId, type, userId, summary});

        return getFirstString(cursor);
    }

    public static int deleteByTypeAndMsgId(Context context, String type, String msgId, String userId) {
        // Deletes the matching rows of every app for the user, because appId is not part of the
        // selection.
        return deleteRows(context, appMsgUri,
                "type=? AND msgId=? AND userId=?", new String[]{type, msgId, userId});
    }

    /**
     * Counts the rows deleteByTypeAndMsgId would match: not scoped by appId.
     */
    public static int countByTypeAndMsgId(Context context, String type, String msgId, String userId) {
        Cursor cursor = queryRows(context, appMsgUri, COUNT_COLUMNS,
                "type=? AND msgId=? AND userId=?", new String[]{type, msgId, userId});
        return getFirstInt(cursor);
    }

    public static AppMsg findFirstByType(Context context, String appId, String type, String userId) {
        // With no sort order, which row of this type comes back is left to the provider.
        Cursor cursor = queryRows(context, appMsgUri, allColumns, "appId=? AND type=? AND userId=?",
                new String[]{appId, type, userId});
        return readFirst(cursor);
    }

    public static int getPraiseCount(Context context, String appId, String msgId, String userId) {
        Cursor cursor = queryRows(context, appMsgUri, praiseCountColumn, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});

        // 0 is passed to getIntOrDefault as the fallback value.
        return getIntOrDefault(cursor, 0);
    }

    public static int getLocalStatus(Context context, String appId, String msgId, String userId) {
        Cursor cursor = queryRows(context, appMsgUri, localStatusColumn, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});

        // 0 is passed as the fallback here too. It is not one of the localStatus values used in
        // this class, such as -10 to -15.
        return getIntOrDefault(cursor, 0);
    }

    public static String getType(Context context, String appId, String msgId, String userId) {
        // Reads only the type column, by the same key as getTypeAndParent.
        Cursor cursor = queryRows(context, appMsgUri, new String[]{"type"}, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});

        return getFirstString(cursor);
    }

    public final void setLevel(String level) {
        // Only a set level is sent by fillValues; a null level leaves the column as it is.
        this.level = level;
    }

    public final String getLevel() {
        return level;
    }

    public final void setSyncStatus(int syncStatus) {
        // 0 is the unset value, so setting 0 here means fillValues will not send syncStatus.
        this.syncStatus = syncStatus;
    }
}
