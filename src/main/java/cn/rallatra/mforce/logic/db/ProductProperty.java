/*
 * Stores key/value properties of products for a user in the table behind PersonalProfileUris.uri.
 * One finder loads a single property by product, type and user into all fields. Another returns
 * which of the given property ids exist for a user. fillValues writes back only the fields that
 * were set.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

//缓存产品的属性信息
public final class ProductProperty extends BaseDao {
	
	private static final Uri contentUri = PersonalProfileUris.uri;
	
	private static final String[] idProjection = { 
		"propertyId"
	};
	
	/**
	 * Column positions matter: the finder reads columns 0 to 7 in this order and reads userId from
	 * index 8.
	 */
	private static final String[] basicProjection = { 
		"propertyId",
		"productId", 
		"key", 
		"value", 
		"type",
		"status",
		"createTime",
		"lastModifyTime",
		"userId"
	};

	private String propertyId;
	private String productId;
	private String key;
	private String value;
	private String type;
	private String status;
	private long createTime;
	private long lastModifyTime;

	/**
	 * Returns the first matching row or null, with no status filter.
	 */
	public static ProductProperty queryByProductTypeUser(Context context, String userId, String productId, String type) {
		ProductProperty reuslt = null;
		Cursor c = BaseDao.queryRows(context,contentUri, basicProjection, "productId=? AND type=? AND userId=?", new String[] { productId, type, userId});
		if (hasFirstRow(c)) {
			reuslt = new ProductProperty();
			int i = 0;
			reuslt.propertyId = c.getString(i++);
			reuslt.productId = c.getString(i++);
			reuslt.key = c.getString(i++);
			reuslt.value = c.getString(i++);
			reuslt.type = c.getString(i++);
			// The user id is read from fixed index 8 without advancing i. Status therefore
			// continues at index 5, createTime at 6 and lastModifyTime at 7.
			reuslt.setUserId(c.getString(8));
			reuslt.status = c.getString(i++);
			reuslt.createTime = c.getLong(i++);
			reuslt.lastModifyTime = c.getLong(i++);
		}
		closeCursor(c);
		return reuslt;
	}
	
	public static ArrayList<String> queryIdsByUser(Context context,String[] ids,String userId) {
		// Matches propertyId against the given ids and filters on userId.
		return BaseDao.queryStringsIn(context,contentUri,idProjection,"propertyId",ids,"userId",userId);
	}

	/**
	 * createTime and lastModifyTime are written only when non-zero, because 0 stands for unset.
	 */
	@Override
	public final void fillValues(ContentValues values) {
		if (propertyId != null) {
			values.put("propertyId", propertyId);
		}
		if (productId != null) {
			values.put("productId", productId);
		}
		if (key != null) {
			values.put("key", key);
		}
		if (value != null) {
			values.put("value", value);
		}
		if (type != null) {
			values.put("type", type);
		}
		if(status != null){
			values.put("status", status);
		}
		if (createTime != 0) {
			values.put("createTime", createTime);
		}
		if (lastModifyTime != 0) {
			values.put("lastModifyTime", lastModifyTime);
		}
		String userId = getUserId();
		if (userId != null) {
			values.put("userId", userId);
		}
	}

	public final void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}

	public final void setProductId(String productId) {
		this.productId = productId;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public final void setLastModifyTime(long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public final String getValue() {
		return value;
	}

	public final void setStatus(String status) {
		this.status = status;
	}
}
