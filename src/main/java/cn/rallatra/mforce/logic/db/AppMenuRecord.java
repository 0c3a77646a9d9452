/*
 * Models one menu entry (menu id, title, app id, behavior id, status and mTime) kept behind
 * AmnUris.uri, and turns it into ContentValues for writing. The only read path is loadMenuIds,
 * which gives queryStringsIn the menuId column, the candidate ids and the userId filter.
 * fillValues does the reverse: it copies whichever fields were given through the setters, along
 * with the user id from getUserId.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public final class AppMenuRecord extends BaseDao {
    private static final Uri uri = AmnUris.uri;

    private static final String[] menuProjection = {"menuId", "title", "AppMenu.appId", "AppMenu.behaviorId"};
    private static final String[] menuIdProjection = {"menuId"};

    private String menuId;
    private String title;
    private String appId;
    private String behaviorId;
    private String status;
    private String mTime;

    /**
     * The menuIds array goes through unchanged, with "userId" as the second filter column, so the
     * result for a null or empty array depends entirely on queryStringsIn.
     */
    public static ArrayList<String> loadMenuIds(Context context, String[] menuIds, String userId) {
        return queryStringsIn(context, uri, menuIdProjection, "menuId", menuIds, "userId", userId);
    }

    public final String getAppId() {
        return appId;
    }

    @Override
    public final void fillValues(ContentValues values) {
        // A null field means "not set" and is left out, so values holds only the columns this
        // object was given; a record with only menuId and status set yields those two entries plus
        // userId.
        if (menuId != null) values.put("menuId", menuId);
        if (title != null) values.put("title", title);
        if (appId != null) values.put("appId", appId);
        if (behaviorId != null) values.put("behaviorId", behaviorId);
        if (status != null) values.put("status", status);

        String userId = getUserId();
        if (userId != null) values.put("userId", userId);
        if (mTime != null) values.put("mTime", mTime);

    }

    public final void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public final String getBehaviorId() {
        return behaviorId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getMTime() {
        return mTime;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setMTime(String mTime) {
        this.mTime = mTime;
    }
}
