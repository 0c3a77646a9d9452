/*
 * Holds link rows that tie a product or product line (infoId) to a parent line (parentInfoId) in
 * the table behind ProfileUris.uri. Besides setters, it offers an id lookup for a user and a
 * fillValues that copies only the fields that were set.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public final class ProductRelation2 extends BaseDao {
	
	private static final Uri contentUri = ProfileUris.uri;
	
	/**
	 * The single column is both what is returned and what is matched against the given ids.
	 */
	private static final String[] basicProjection = { 
		"relationId"
	};

	private String relationId;//关联id
	private String infoId;//产品或产品线的id
	private String parentInfoId;//产品线的id
	private String status;//删除标记

	/**
	 * Delegates to BaseDao with relationId as the match column and userId as the filter, returning
	 * relationId values.
	 */
	public static ArrayList<String> queryIdsByUser(Context context,String[] relationId,String userId) {
		return BaseDao.queryStringsIn(context,contentUri,basicProjection,"relationId",relationId,"userId",userId);
	}

	/**
	 * Null fields are left out, so an update can change, say, only status.
	 */
	@Override
	public final void fillValues(ContentValues values) {
		if (relationId != null) {
			values.put("relationId", relationId);
		}
		if (infoId != null) {
			values.put("infoId", infoId);
		}
		if (parentInfoId != null) {
			values.put("parentInfoId", parentInfoId);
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

	public final void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public final void setParentInfoId(String parentInfoId) {
		this.parentInfoId = parentInfoId;
	}

	public final void setStatus(String status) {
		this.status = status;
	}
}
