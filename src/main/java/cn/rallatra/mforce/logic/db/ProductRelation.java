/*
 * Maps product relation rows (app, product, relation id, status and creation time) to the provider
 * at AprUri.uri. It answers two lookups for a user: product ids linked to given apps, and which
 * relation ids already exist. Setters fill fields, and fillValues copies those that are set
 * together with the user id.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public final class ProductRelation extends BaseDao {

    private String appId;
    private String status;
    private String relationId;
    private String productId;

    private long createTime;

    private static final Uri URI = AprUri.uri;
    private static final String[] PROJECTION = new String[] { "relationId" };
    private static final String[] PRODUCT_PROJECTION = new String[] { "productId" };

    /**
     * createTime 0 and null strings count as unset and are not written.
     */
    @Override
    public final void fillValues(ContentValues values) {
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
        if (null != this.productId) {
            values.put("productId", this.productId);
        }
        final String userId = getUserId();
        if(null != userId) {
            values.put("userId", userId);
        }
    }

    public static ArrayList<String> findProductIds(Context context, String userId, String[] appIds) {
        ArrayList<String> list = null;
        if (null != appIds && appIds.length > 0) {
            // The filter name puts a status test ahead of userId, so relations with status '0' or
            // 'd' are skipped while a NULL status still counts; null comes back without a query
            // when appIds is null or empty.
            list = queryStringsIn(context, URI, PRODUCT_PROJECTION,
                    "appId", appIds,
                    "(status NOT IN ('0','d') OR status IS NULL) AND userId", userId);
        }
        return list;
    }

    public static ArrayList<String> findRelationIds(Context context, String[] relationIds, String userId) {
        return BaseDao.queryStringsIn(context, URI, PROJECTION, "relationId", relationIds, "userId", userId);
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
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
