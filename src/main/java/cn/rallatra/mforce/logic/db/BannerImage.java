/*
 * Reads and writes banner image rows through a content provider, with BaseDao helpers doing the
 * cursor, query and update work. Static finders run a query, copy each matching row into a new
 * object via fillFromCursor, close the cursor and return null when nothing matches. Each instance
 * holds -1 or null in a field until that field is set, and fillValues writes only fields that
 * differ from those markers, so a partly filled object touches only the columns it knows. Every
 * query except findById is also scoped by userId.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class BannerImage extends BaseDao {

    private static final Uri contentUri = BannerUri.uri;

    /**
     * Order matters: fillFromCursor reads by position, so "_id" is index 0 and "lastModifyTime"
     * index 8. sort and status are not listed, so they are never loaded back from the database.
     */
    private static final String[] columns = {"_id", "imageId", "lastShown", "localStatus", "behaviorId", "messageId", "appId",
            "createTime", "lastModifyTime"};

    private static final String[] imageIdColumn = {"imageId"};

    private String imageId;
    /**
     * -1 for numbers and null for strings mean unset; fillValues skips such fields, so -1 itself
     * can never be stored through it.
     */
    private int sort = -1;
    private String status;
    private long lastShown = -1l;
    private int localStatus = -1;
    private String messageId;
    private String behaviorId;
    private String appId;
    private long createTime = -1l;
    private long lastModifyTime = -1l;

    public static BannerImage findById(Context context, long id) {
        BannerImage image = null;

        Cursor c = queryRows(context, contentUri, columns, "_id=?", new String[]{String.valueOf(id)});
        if (hasFirstRow(c)) {
            image = new BannerImage();
            fillFromCursor(c, image);
        }

        closeCursor(c);
        return image;
    }

    public static ArrayList<String> queryImageIds(Context context, String[] imageIds, String userId) {
        return queryStringsIn(context, contentUri, imageIdColumn, "imageId", imageIds, "userId", userId);
    }

    /**
     * Needs the cursor already positioned on a row and projected with columns, since each field is
     * taken from a fixed index.
     */
    private static void fillFromCursor(Cursor c, BannerImage image) {
        image.setId(c.getLong(0));
        image.imageId = c.getString(1);
        image.lastShown = c.getLong(2);
        image.localStatus = c.getInt(3);
        image.behaviorId = c.getString(4);
        image.messageId = c.getString(5);
        image.appId = c.getString(6);
        image.createTime = c.getLong(7);
        image.lastModifyTime = c.getLong(8);
    }

    /**
     * A NULL status counts as present: "status NOT IN ('0','d')" is NULL for a NULL status, so the
     * OR keeps those rows, while rows with '0' or 'd' are left out.
     */
    public static boolean existsForApp(Context context, String appId, String userId) {
        Cursor c = queryRows(context, contentUri, COUNT_COLUMNS, "appId=? AND (status NOT IN ('0','d') OR status IS NULL) AND userId=?", new String[]{appId, userId});
        return hasRows(c);
    }

    public static ArrayList<BannerImage> queryShowable(Context context, String userId, String limit) {
        ArrayList<BannerImage> images = null;

        // A row qualifies only if its imageId is set and is neither '' nor '0', its status is not
        // '0' or 'd' (NULL allowed), and its messageId is an AppMsg msgId whose own status is not
        // '0' or 'd' and which a live Banner row with a valid imageId refers to. The three ? bind
        // in text order (Banner subquery, AppMsg subquery, outer filter), all to userId. The
        // newest createTime comes first.
        Cursor c = queryRowsOrdered(context, contentUri, columns,
                "imageId IS NOT NULL AND imageId!='' AND imageId!='0' AND (status NOT IN ('0','d') OR status IS NULL) AND messageId IN (SELECT msgId FROM AppMsg WHERE status NOT IN ('0','d') AND msgId IN (SELECT messageId FROM Banner WHERE (status NOT IN ('0','d') OR status IS NULL) AND imageId IS NOT NULL AND imageId!='' AND imageId!='0' AND userId=?) AND userId=?) AND userId=?", new String[]{userId, userId, userId},
                "createTime DESC LIMIT " + limit);
        // With no rows the method returns null, not an empty list.
        if (getRowCount(c) > 0) {
            images = new ArrayList<BannerImage>();

            while (c.moveToNext()) {
                BannerImage image = new BannerImage();
                images.add(image);
                fillFromCursor(c, image);
            }
        }
        closeCursor(c);
        return images;
    }

    public static BannerImage findByImageId(Context context, String imageId, String userId) {
        BannerImage image = null;

        Cursor c = queryRows(context, contentUri, columns, "imageId=? AND userId=?", new String[]{imageId, userId});
        if (hasFirstRow(c)) {
            image = new BannerImage();
            fillFromCursor(c, image);
        }

        closeCursor(c);
        return image;
    }

    public final String getImageId() {
        return imageId;
    }

    public final void setSort(int sort) {
        this.sort = sort;
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Example: an object with only imageId "a" and createTime 5 set yields imageId=a and
     * createTime=5, plus userId when getUserId gives a non-null value.
     */
    @Override
    public final void fillValues(ContentValues values) {
        if (imageId != null) {
            values.put("imageId", imageId);
        }
        if (sort != -1) {
            values.put("sort", sort);
        }
        if (status != null) {
            values.put("status", status);
        }
        if (localStatus != -1) {
            values.put("localStatus", localStatus);
        }
        if (behaviorId != null) {
            values.put("behaviorId", behaviorId);
        }
        {
            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
        }
        if (appId != null) {
            values.put("appId", appId);
        }
        if (messageId != null) {
            values.put("messageId", messageId);
        }
        if (createTime != -1l) {
            values.put("createTime", createTime);
        }
        if (lastModifyTime != -1l) {
            values.put("lastModifyTime", lastModifyTime);
        }
    }

    public final void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public final int getLocalStatus() {
        return localStatus;
    }

    public final void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    /**
     * Conditional update: localStatus becomes newStatus only on rows whose current value equals
     * conditionStatus or is NULL. With newStatus 2 and conditionStatus 1, rows at 1 or NULL move
     * to 2 and a row at 3 stays as it is. The int from updateRows is returned.
     */
    public static int updateLocalStatus(Context context, String imageId, int newStatus, int conditionStatus, String userId) {
        ContentValues v = new ContentValues(1);
        v.put("localStatus", newStatus);
        return updateRows(context, contentUri, v, "imageId=? AND (localStatus=? OR localStatus IS NULL) AND userId=?", new String[]{imageId, String.valueOf(conditionStatus), userId});
    }

    public final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    public final String getBehaviorId() {
        return behaviorId;
    }

    public final void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getAppId() {
        return appId;
    }

    public final void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public final String getMessageId() {
        return messageId;
    }
}
