/*
 * Links stores to products in the table behind PurchaseUris.uri. It offers an id lookup for a
 * user, setters and a fillValues that copies only the fields that were set.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public final class StoreProductRelation extends BaseDao {
	
	private static final Uri contentUri = PurchaseUris.uri;
	
	/**
	 * Used as both the returned column and the column matched against the given ids.
	 */
	private static final String[] basicProjection = { 
		"relationId"
	};

	private String relationId;//关联id
	private String storeId;//商店id
	private String productId;//产品或产品线的id
	/**
	 * 0 means unset, and fillValues then leaves createTime out.
	 */
	private long createTime;//创建时间
	private String status;//删除标记

	public static ArrayList<String> queryIdsByUser(Context context,String[] relationId,String userId) {
		// Matches relationId against the given ids and filters on userId.
		return BaseDao.queryStringsIn(context,contentUri,basicProjection,"relationId",relationId,"userId",userId);
	}

	public final void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * Null strings and a zero createTime are skipped.
	 */
	@Override
	public final void fillValues(ContentValues values) {
		if (relationId != null) {
			values.put("relationId", relationId);
		}
		if (storeId != null) {
			values.put("storeId", storeId);
		}
		if (productId != null) {
			values.put("productId", productId);
		}
		if (createTime != 0L) {
			values.put("createTime", createTime);
		}
		if(status != null){
			values.put("status", status);
		}
		String userId = getUserId();
		if (userId != null) {
			values.put("userId", userId);
		}
	}

	public final void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public final void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public final void setProductId(String productId) {
		this.productId = productId;
	}

	public final void setStatus(String status) {
		this.status = status;
	}
}
