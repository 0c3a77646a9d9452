/*
 * Manages the stages defined for a company and user in the table behind SessionUris.uri. The list
 * and lookup queries share readFromCursor, which depends on basicProjection's column order.
 * Queries differ in how they treat status: the list keeps NULL status, while the lookups by name
 * and by id exclude it. fillValues writes only the fields that were set.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class ProductStage extends BaseDao {
	
	/**
	 * Every query in this class uses this URI.
	 */
	private static final Uri contentUri = SessionUris.uri;
	
	/**
	 * Single-column projection for getStageIdByName.
	 */
	private static final String[] idProjection = { 
		"stageId", 
	};
	
	//基本字段的引用(6)
	private static final String[] basicProjection = { 
		"stageId", 
		"stageName", 
		"stageDesc", 
		"companyId", 
		"userId", 
		"status", 
	};

	
	private String stageId;//阶段id
	private String stageName;//阶段名称
	private String stageDesc;//阶段描述
	private String companyId;//当前所属服务公司或者企业公司的id
	private String status;//删除、停用
	
	/**
	 * Rows with a NULL status are kept through the "OR status IS NULL" branch. Ordering is by
	 * status, then by stageId cast to an integer, so "10" sorts after "9" rather than between "1"
	 * and "2". Returns null when no rows match.
	 */
	public static ArrayList<ProductStage> queryByCompanyUser(final Context context, final String userId,final String companyId) {
		ArrayList<ProductStage> result = null;
		Cursor c = BaseDao.queryRowsOrdered(context, contentUri, basicProjection, "companyId=? AND userId=? AND (status NOT IN ('0','d') OR status IS NULL)", 
				new String[] { 
					companyId, 
					userId 
				}, "status,CAST(stageId AS INTEGER) ASC");
		if (getRowCount(c) > 0) {
			result = new ArrayList<ProductStage>();
			while (c.moveToNext()) {
				ProductStage stage = new ProductStage();
				readFromCursor(c, stage);
				result.add(stage);
			}
		}
		closeCursor(c);
		return result;
	}
	
	/**
	 * Reads the six basicProjection columns by position. The fifth, userId, is stored through the
	 * base class's setUserId rather than a field here.
	 */
	private static void readFromCursor(final Cursor c, final ProductStage stage) {
		int i = 0;
		stage.stageId = c.getString(i++);
		stage.stageName = c.getString(i++);
		stage.stageDesc = c.getString(i++);
		stage.companyId = c.getString(i++);
		stage.setUserId(c.getString(i++));
		stage.status= c.getString(i++);
	}

	/**
	 * No status filter, so a deleted or disabled stage still counts as existing.
	 */
	public static boolean existsByStageId(final Context context, final String userId,final String companyId, final String stageId) {
		Cursor c = BaseDao.queryRows(context, contentUri, COUNT_COLUMNS, 
				"stageId=? AND companyId=? AND userId=?", 
				new String[] { 
					stageId,
					companyId, 
					userId 
				});
		return hasRows(c);
	}

	/**
	 * Looks up the stageId of a live stage with the given name. A NULL status fails NOT IN and is
	 * excluded, and only the first row's value is taken.
	 */
	public static String getStageIdByName(final Context context,final String stageName,final String companyId,final String userId) {
		Cursor c = BaseDao.queryRows(context, contentUri, idProjection, 
			"stageName=? AND companyId=? AND userId=? AND status NOT IN ('0','d')", 
				new String[] { 
					stageName,
					companyId, 
					userId 
				});
		return BaseDao.getFirstString(c);
	}
	
	/**
	 * Matches status exactly, so a caller can look up a stage with status 'd'. Returns the first
	 * match or null.
	 */
	public static ProductStage findByStatus(Context context, final String companyId, final String userId, final String status) {
		ProductStage stage = null;
		Cursor c = BaseDao.queryRows(context, contentUri, basicProjection, 
					"status=? AND companyId=? AND userId=?",
					new String[] { 
						status,
						companyId, 
						userId 
					});
		if (hasFirstRow(c)) {
			stage = new ProductStage();
			readFromCursor(c, stage);
		}
		closeCursor(c);
		return stage;
	}
	
	/**
	 * Only a live stage is returned, and a NULL status is excluded as well. Returns null when none
	 * matches.
	 */
	public static ProductStage findByStageId(Context context, final String companyId, final String userId, final String stageid) {
		ProductStage stage = null;
		Cursor c = BaseDao.queryRows(context, contentUri, basicProjection, 
						"stageId=? AND companyId=? AND userId=? AND status NOT IN('0','d')", 
						new String[] { 
							stageid,
							companyId, 
							userId 
				});
		if (hasFirstRow(c)) {
			stage = new ProductStage();
			readFromCursor(c,stage);
		}
		closeCursor(c);
		return stage;
	}


	/**
	 * Each null field is skipped, and userId comes from the base class.
	 */
	@Override
	public final void fillValues(ContentValues values) {
		if (stageId != null) {
			values.put("stageId", stageId);
		}
		if (stageName != null) {
			values.put("stageName", stageName);
		}
		if (stageDesc != null) {
			values.put("stageDesc", stageDesc);
		}
		if (companyId != null) {
			values.put("companyId", companyId);
		}
		if (status != null) {
			values.put("status", status);
		}
		String userId =  getUserId();
		if (userId != null) {
			values.put("userId", userId);
		}
	}

	public final void setStageId(String stageId) {
		this.stageId = stageId;
	}

	public final String getStageId() {
		return stageId;
	}

	public final void setStageName(String stageName) {
		this.stageName = stageName;
	}

	public final String getStageName() {
		return stageName;
	}

	public final void setStageDesc(String stageDesc) {
		this.stageDesc = stageDesc;
	}

	public final String getStageDesc() {
		return stageDesc;
	}

	public final void setCompanyId(String companyid) {
		this.companyId = companyid;
	}

	public final String getCompanyId() {
		return companyId;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final String getStatus() {
		return this.status;
	}
}
