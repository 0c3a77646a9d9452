/*
 * Maps one area-to-app relation between object fields and a ContentValues row for the provider at
 * AnrUri.uri, and looks up which relation ids already exist for a user. Callers fill the fields
 * through the setters, then fillValues copies only the fields that were set, plus the user id from
 * getUserId.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public final class AreaRelation extends BaseDao {

    private String areaId;
    private String appId;
    private String status;
    private String relationId;

    private long createTime;

    private static final Uri URI = AnrUri.uri;
    private static final String[] PROJECTION = new String[] { "relationId" };

    /**
     * Skips unset fields: null strings and a createTime of 0 both count as unset, so a real time
     * of 0 is never written.
     */
    @Override
    public final void fillValues(ContentValues values) {
        if (null != this.areaId) {
            values.put("areaId", this.areaId);
        }
        if (null != this.appId) {
            values.put("appId", this.appId);
        }
        if (null != this.status) {
            values.put("status", this.status);
        }
        if (0 != this.createTime) {
            values.put("createTime", this.createTime);
        }
        if (null != this.relationId) {
            values.put("relationId", this.relationId);
        }
        final String userId = getUserId();
        if(null != userId) {
            values.put("userId", userId);
        }
    }

    /**
     * Selects relationId from rows whose relationId is among relationIds and whose userId matches,
     * which tells the caller which of the given ids already have rows.
     */
    public static ArrayList<String> findRelationIds(Context context, String[] relationIds, String userId) {
        return BaseDao.queryStringsIn(context, URI, PROJECTION, "relationId", relationIds, "userId", userId);
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public final void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setRelationId(String relationId) {
        this.relationId = relationId;
    }
}
