/*
 * Keeps a comma-separated list of contact ids for each combination of app, user, contact type,
 * cgId and optional behaviorId, behind AcUri.uri. getContactIds looks up that list and splits it
 * into an array. Instances carry the key fields and the list; insert and update pass
 * toContentValues() to insertRow and updateRows.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import cn.rallatra.android.framework.util.StringUtil;

public final class ContactBinding extends BaseDao {
    private static final Uri uri = AcUri.uri;

    private String appId;
    private String contactIds;
    /**
     * -1 marks contactType as unset: fillValues omits it and update adds no contactType condition.
     */
    private int contactType = -1;
    private String cgId;
    private String behaviorId;

    private static final String[] contactIdsProjection = new String[]{"contactIds"};

    public static String[] getContactIds(Context context, String appId, String userId,
                                         int contactType, String cgId, String behaviorId) {
        Cursor cursor = null;
        // An empty behaviorId removes behaviorId from the selection entirely, so rows with any
        // behaviorId can match, not only rows with an empty one.
        if (StringUtil.isEmpty(behaviorId)) {
            cursor = queryRows(context, uri, contactIdsProjection,
                    "appId=? AND contactType=? AND cgId=? AND userId=?",
                    new String[]{appId, String.valueOf(contactType), cgId, userId});
        } else {
            cursor = queryRows(context, uri, contactIdsProjection,
                    "appId=? AND behaviorId=? AND contactType=? AND cgId=? AND userId=?",
                    new String[]{appId, behaviorId, String.valueOf(contactType), cgId, userId});
        }
        // Three outcomes: null when no row matched, an empty array when the stored list is empty,
        // otherwise the split list.
        String[] contactIds = null;
        if (BaseDao.hasFirstRow(cursor)) {
            String contactIds_csv = cursor.getString(0);
            if (!StringUtil.isEmpty(contactIds_csv)) {
                // String.split drops trailing empty strings but keeps inner ones, so "a,b," gives
                // {"a","b"} while "a,,b" gives {"a","","b"}.
                contactIds = contactIds_csv.split(",");
            } else {
                contactIds = new String[]{};
            }
        }
        closeCursor(cursor);
        return contactIds;
    }


    public final void setContactType(int contactType) {
        this.contactType = contactType;
    }


    @Override
    public final void fillValues(ContentValues values) {
        if (appId != null) values.put("appId", appId);
        String userId = getUserId();
        if (userId != null) values.put("userId", userId);
        if (contactIds != null) values.put("contactIds", contactIds);
        if (contactType != -1) values.put("contactType", contactType);
        if (cgId != null) values.put("cgId", cgId);
        if (behaviorId != null) values.put("behaviorId", behaviorId);
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }


    public final void setContactIds(String contactIds) {
        this.contactIds = contactIds;
    }

    @Override
    protected final Uri insert(Context context) {
        return BaseDao.insertRow(context, uri, toContentValues());
    }

    @Override
    protected final int update(Context context) {
        // This matches on appId and userId, plus contactType, cgId and behaviorId when they are set,
        // so only the binding described by this object is rewritten.
        StringBuilder selection = new StringBuilder("appId=? AND userId=?");
        List<String> args = new ArrayList<String>();
        args.add(appId);
        args.add(getUserId());
        if (contactType != -1) {
            selection.append(" AND contactType=?");
            args.add(String.valueOf(contactType));
        }
        if (cgId != null) {
            selection.append(" AND cgId=?");
            args.add(cgId);
        }
        if (!StringUtil.isEmpty(behaviorId)) {
            selection.append(" AND behaviorId=?");
            args.add(behaviorId);
        }
        // Example: appId "x", contactType 2, cgId null and behaviorId "" give "appId=? AND
        // userId=? AND contactType=?" with args {"x", user, "2"}.
        return BaseDao.updateRows(context, uri, toContentValues(), selection.toString(), args.toArray(new String[args.size()]));
    }

    public final void setCgId(String cgId) {
        this.cgId = cgId;
    }

    public final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }
}
