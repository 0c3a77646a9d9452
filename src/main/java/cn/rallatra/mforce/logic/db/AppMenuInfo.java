/*
 * Maps rows of the AppMenuInfo table, reached through AmiUri.uri, to menu entry objects and back.
 * The static finders query through BaseDao helpers, copy each row into a new object with
 * fillFromCursor, and close the cursor before returning. When nothing matches they return null,
 * not an empty result. Writes go the other way: fillValues copies only the fields that were set,
 * with null, or -1 for price, newSort and orderCount, as the unset mark. An object built for a
 * partial change therefore leaves the other columns alone.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class AppMenuInfo extends BaseDao
{
    private static final Uri contentUri = AmiUri.uri;
    
    /**
     * Single-column projection, read only by queryMenuInfoIds.
     */
    private static final String[] menuInfoIdColumns = new String[]{
        "menuInfoId"
    };

    /**
     * Order matters: fillFromCursor reads by index, so index 2 is icon and 3 is typeId. Inserting
     * or reordering a name here means updating those indices too.
     */
    private static final String[] columns = new String[]{
        "appId", "name",
        "icon", "typeId",
        "status", "action"
    };

    /**
     * Returns an object for the first row matching both the app and the user, or null when there
     * is none; any further matching rows are ignored.
     */
    public static AppMenuInfo findByAppId(Context context, String appId,
    	String userId)
    {
        AppMenuInfo ret = null;
        Cursor cursor = queryRows(context, contentUri, columns,
            "appId=? AND userId=?",
            new String[] {appId, userId});
        if (hasFirstRow(cursor))
        {
            ret = new AppMenuInfo();
            fillFromCursor(cursor, ret);
        }
        // The cursor is closed only after fillFromCursor has copied its values into the object.
        closeCursor(cursor);
        return ret;
    }
    
    /**
     * Lists a user's visible entries by ascending newSort. A row is dropped when its status is '0'
     * or 'd', when its appId is '505050', or when its hc contains client, android or all anywhere.
     * SQLite's LIKE ignores ASCII case, so an hc of 'Android' or 'install' is dropped while 'web'
     * is kept.
     */
    public static ArrayList<AppMenuInfo> listByUserId(Context context,
        String userId)
    {
        ArrayList<AppMenuInfo> ret = null;
        // The IS NULL branches are needed because NOT IN and NOT LIKE evaluate to NULL on a NULL
        // column. Without them, rows with no status or no hc would be filtered out.
        Cursor cursor = queryRowsOrdered(context, contentUri, columns,
            "userId=? AND " +
            "(status NOT IN ('0','d') OR " +
                "status IS NULL) AND " +
            "appId NOT IN ('505050') AND " +
            "((hc NOT LIKE '%client%' AND " +
            "hc NOT LIKE '%android%' AND " +
            "hc NOT LIKE '%all%') OR " +
            "hc IS NULL)",
            new String[] {userId}, "newSort ASC");
        // ret stays null unless the count is positive, so callers must handle null rather than an
        // empty list.
        if (getRowCount(cursor) > 0)
        {
            ret = new ArrayList<AppMenuInfo>();
            while (cursor.moveToNext())
            {
                AppMenuInfo amo = new AppMenuInfo();
                ret.add(amo);
                fillFromCursor(cursor, amo);
            }
        }
        closeCursor(cursor);
        return ret;
    }

    /**
     * Hands queryStringsIn the menuInfoId projection, the menuInfoId column paired with the given
     * ids, and the userId column paired with the user.
     */
    public static ArrayList<String> queryMenuInfoIds(Context context,
        String[] menuInfoIds, String userId)
    {
        return queryStringsIn(context, contentUri, menuInfoIdColumns,
        	"menuInfoId", menuInfoIds,
        	"userId", userId);
    }
    
    /**
     * Reads by position against the columns array: 0 appId, 1 name, 2 icon, 3 typeId, 4 status, 5
     * action. Fields outside that projection keep their defaults, so a loaded object still has
     * price and newSort at -1.
     */
    private static void fillFromCursor(Cursor cursor, AppMenuInfo amo)
    {
        amo.appId = cursor.getString(0);
        amo.name = cursor.getString(1);
        amo.typeId = cursor.getString(3);
        amo.icon = cursor.getString(2);
        amo.status = cursor.getString(4);
        amo.action = cursor.getString(5);
    }

    public final String getAppId()
    {
        return appId;
    }

    public final void setPrice(float price)
    {
        this.price = price;
    }

    public final void setNewSort(int newSort)
    {
        this.newSort = newSort;
    }
    
    /**
     * Builds a partial row in which each field is written only when set. Example: an object with
     * only appId and newSort 3 yields appId, newSort and, if present, userId; price -1 and a null
     * orderCount are skipped. appComment goes to the app_comment column.
     */
    @Override
    public final void fillValues(ContentValues values)
    {
        if (appId != null)
            values.put("appId", appId);
        if (menuInfoId != null)
            values.put("menuInfoId", menuInfoId);
        if (name != null)
            values.put("name", name);
        if (appComment != null)
            values.put("app_comment", appComment);
        if (price != -1)
            values.put("price", price);
        if (icon != null)
            values.put("icon", icon);
        if (images != null)
            values.put("images", images);
        if (typeId != null)
            values.put("typeId", typeId);
        if (orderCount != null && orderCount != -1)
            values.put("orderCount", orderCount);
        if (callback != null)
            values.put("callback", callback);
        if (action != null)
            values.put("action", action);
        if (status != null)
            values.put("status", status);
        if (createTime != null)
            values.put("createTime", createTime);
        if (lastModifyTime != null)
            values.put("lastModifyTime", lastModifyTime);
        if (newSort != -1)
            values.put("newSort", newSort);
        if (hc != null)
            values.put("hc", hc);
        
        // userId comes from BaseDao rather than a field of this class and is added only when
        // non-null.
        String userId = getUserId();
        if (userId != null)
            values.put("userId", userId);
    }

    public final void setOrderCount(Integer orderCount)
    {
        this.orderCount = orderCount;
    }

    public final void setMenuInfoId(String menuInfoId)
    {
        this.menuInfoId = menuInfoId;
    }

    public final String getName()
    {
        return name;
    }

    public final void setAppId(String appId)
    {
        this.appId = appId;
    }

    public final String getTypeId()
    {
        return typeId;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final String getAction()
    {
        return action;
    }

    public final void setAppComment(String appComment)
    {
        this.appComment = appComment;
    }

    public final String getLastModifyTime()
    {
        return lastModifyTime;
    }

    public final void setIcon(String icon)
    {
        this.icon = icon;
    }

    public final void setImages(String images)
    {
        this.images = images;
    }

    public final void setTypeId(String typeId)
    {
        this.typeId = typeId;
    }

    public final void setCallback(String callback)
    {
        this.callback = callback;
    }

    public final void setAction(String action)
    {
        this.action = action;
    }

    public final void setStatus(String status)
    {
        this.status = status;
    }

    public final void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public final void setLastModifyTime(String lastModifyTime)
    {
        this.lastModifyTime = lastModifyTime;
    }

    public final void setHc(String hc)
    {
        this.hc = hc;
    }

    private String appId;
    private String menuInfoId;
    private String name;
    private String appComment;
    /**
     * -1 marks the price as unset for fillValues, so a real price of -1 is never written.
     */
    private float price = -1;
    private String icon;
    private String images;
    private String typeId;
    /**
     * Boxed so that null can mean unset; fillValues treats -1 as unset as well.
     */
    private Integer orderCount;
    private String callback;
    private String action;
    private String status;
    private String createTime;
    private String lastModifyTime;
    private String hc;
    /**
     * -1 marks newSort as unset; listByUserId sorts on this column.
     */
    private int newSort = -1;
    // The server's version and remark of the entry; the AppMenuInfo table has no columns for
    // them, so they are kept on the object only.
    private String version;
    private String remark;

    public final void setVersion(String version)
    {
        this.version = version;
    }

    public final void setRemark(String remark)
    {
        this.remark = remark;
    }
}
