/*
 * Stores typed data strings for a user and an app in the table behind ScheduleUris.uri. The static
 * finders keep only rows whose status is not '0' or 'd', or whose status is NULL. They build
 * instances that hold just the row id and the data column. For writes, fillValues copies only the
 * fields that have been set, plus the user id from the base class, into a ContentValues.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

//存放各种app数据库内容
public final class AppData extends BaseDao {
	
	/**
	 * Every query in this class goes to this one URI.
	 */
	private static final Uri contentUri = ScheduleUris.uri;
	
	//基本字段的引用(5)
	private static final String[] basicProjection = { 
		"cId", 
		"type", 
		"appId", 
		"data",
		"status"
	};
	
	/**
	 * Used only by queryIdsByTypeUser, where cId is both the column returned and the column
	 * matched against the given ids.
	 */
	private static final String[] idProjection = { 
		"cId"
	};
	
	/**
	 * Readers index this projection by position: column 0 (_id) is read as a long row id and
	 * column 1 as the data string.
	 */
	private static final String[] idDataProjection = { 
		"_id",
		"data"
	};
	
	private static final String[] dataProjection = { 
		"data"
	};
	
	private String cId; // 唯一标识id
	private String type; // 类型
	private String appId;
	private String data; // 数据内容
	private String status; // 是否有效
	private String mTime;//修改时间，可以不填

	/**
	 * Returns null when nothing matches, otherwise the first matching row with only its id and
	 * data filled. The "OR status IS NULL" is needed because SQL NOT IN on a NULL status yields
	 * NULL, not true, so rows with no status would otherwise be dropped.
	 */
	public static AppData findByTypeAppUser(Context context,String type,String appId,String userId) {
		AppData d = null;
		Cursor c  = BaseDao.queryRows(context, contentUri, idDataProjection, "type=? AND (status NOT IN ('0','d') OR status IS NULL) AND appId=? AND userId=?", 
			new String[] { 
				type ,
				appId,
				userId
		});
		// The finally block closes the cursor even if reading a column throws.
		try{
			if (hasFirstRow(c)) {
				d = new AppData();
				d.setId(c.getLong(0));
				d.data = c.getString(1);
			}
		}
		finally{
			closeCursor(c);
		}
		return d;
	}
	
	/**
	 * Returns null rather than an empty list when no row matches. It uses the same status rule as
	 * findByTypeAppUser, and each element carries only its id and data.
	 */
	public static ArrayList<AppData> listByTypeUser(Context context,String type,String userId) {
		ArrayList<AppData> array = null;
		Cursor c  = BaseDao.queryRows(context, contentUri, idDataProjection, "type=? AND (status NOT IN ('0','d') OR status IS NULL) AND userId=?", 
			new String[] { 
				type ,
				userId
			});
		try{
			if (getRowCount(c) > 0) {
				array = new ArrayList<AppData>();
				while(c.moveToNext()){
					AppData d = new AppData();
					d.setId(c.getLong(0));
					d.data = c.getString(1);
					array.add(d);
				}
			}
		}
		finally{
			closeCursor(c);
		}
		return array;
	}

	/**
	 * Skips the query and returns null for a null or empty ids array. Otherwise BaseDao matches
	 * cId against ids, with type and userId as extra column/value pairs.
	 */
	public static ArrayList<String> queryIdsByTypeUser(Context context,String[] ids,String type,String userId) {
		ArrayList<String> result = null;
		if (ids != null && ids.length > 0) {
			result = BaseDao.queryStringsByIds(context,contentUri,idProjection,"cId",ids,new String[]{"type","userId"},new String[]{type,userId});
		}
		return result;
	}
	
	public final String getData() {
		return data;
	}

	/**
	 * Fields left null are not put, so a partly filled object writes only the columns that were
	 * set.
	 */
	@Override
	public final void fillValues(ContentValues values) {
		if (cId != null) {
			values.put("cId", cId);
		}
		if (type != null) {
			values.put("type", type);
		}
		if (appId != null) {
			values.put("appId", appId);
		}
		if (data != null) {
			values.put("data", data);
		}
		if (status != null) {
			values.put("status", status);
		}
		if (mTime != null) {
			values.put("mTime", mTime);
		}
		String userId = getUserId();
		if (userId != null) {
			values.put("userId", userId);
		}
	}
	
	public final void setCId(String cId) {
		this.cId = cId;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final void setData(String data) {
		this.data = data;
	}
}
