/*
 * Reads and writes product and product-line records for one user through several URIs from
 * PictureUris. Parent and child links come from ProductRelation.parentInfoId, and most queries
 * drop rows whose status is '0' or 'd'. List methods return null when there are no rows. The three
 * cursor methods hand back an open cursor that the caller must close. readFromCursor is shared by
 * the list queries that use basicProjection. fillValues treats -1 and 0 as "not set" markers, so
 * only fields that were assigned reach the ContentValues.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

//缓存产品线和产品的信息
public class ProductInfo extends BaseDao {
	
	/**
	 * Default table URI, used by most queries and by the id lookup.
	 */
	private static final Uri contentUri = PictureUris.uri;
	/**
	 * Used only by queryInventoryCursor, whose projection reads Inventory columns.
	 */
	private static final Uri joinUri = PictureUris.replyInfoUri;
	
	/**
	 * Used by queryIdsByUser as both the returned column and the column matched against the given
	 * ids.
	 */
	private static final String[] idProjection = { 
		"infoId"
	};
	
	//基本字段的引用(4)
	private static final String[] basicProjection = { 
		"ProductInfo.infoId",//产品或产品线的唯一标识(单个对象唯一)
		"ProductInfo.type",//信息类型
		"ProductInfo.name",//产品名称
		"ProductInfo.price"//产品建议售价
	};
	
	
	//完整字段的引用(8)
	private static final String[] fullProjection = { 
		"ProductInfo.infoId",//产品或产品线的唯一标识(单个对象唯一)
		"ProductInfo.type",//信息类型
		"ProductInfo.name",//产品名称
		"ProductInfo.price",//产品建议售价
		"ProductInfo.inventory",//库存
		"ProductInfo.companyId",//公司id
		"ProductInfo.creatorId",//创建人
		"ProductInfo.status"//是否要删除
	};
	
	//关联查询中产品字段的引用(5)
	private static final String[] inventoryProjection = { 
		"ProductInfo.infoId",//产品或产品线的唯一标识(单个对象唯一)
		"ProductInfo.type",//信息类型
		"ProductInfo.name",//产品名称
		"Inventory.amount AS amount",//库存
		"Inventory.inventoryId"//盘点id
	};
	
	//关联查询中产品字段的引用(6)
	private static final String[] relationProjection = { 
		"ProductInfo.infoId",//产品或产品线的唯一标识(单个对象唯一)
		"ProductInfo.type",//信息类型
		"ProductInfo.name",//产品名称
		"ProductRelation.parentInfoId",//产品线的id
		"ProductProperty.key",//属性名
		"ProductInfo.price"//产品建议售价
	};


	private String infoId;
	private String type;
	private String name;
	/**
	 * -1 means "not set"; fillValues writes inventory only when it is 0 or more.
	 */
	private long inventory = -1;
	/**
	 * -1f means "not set"; fillValues skips any negative price.
	 */
	private float price = -1f;
	private String companyId;//公司id
	private String creatorId;//创建人id
	private String status;//是否有效
	/**
	 * 0 means "not set"; fillValues writes only a non-zero value, and the same holds for
	 * lastModifyTimestamp.
	 */
	private long createTimestamp;//创建时间
	private long lastModifyTimestamp;//最后修改时间
	private String userId2;


	/**
	 * Returns every row for the user, with no status filter. The ordering IFNULL(parentInfoId,
	 * infoId) puts each child next to its product line, and a row without a parent falls back to
	 * its own infoId. Rows in the same group are then ordered by type and then _id.
	 */
	public static ArrayList<ProductInfo> queryByUserId(Context context, String userId) {
		ArrayList<ProductInfo> reuslt = null;
		Cursor c = BaseDao.queryRowsOrdered(context, PictureUris.replyUri, basicProjection, "ProductInfo.userId=?", new String[] { userId }, "IFNULL(ProductRelation.parentInfoId,ProductInfo.infoId),ProductInfo.type,ProductInfo._id");
		if (getRowCount(c) > 0) {
			reuslt = new ArrayList<ProductInfo>();
			while (c.moveToNext()) {
				ProductInfo info = new ProductInfo();
				// The object is added before it is filled; this is harmless because the list holds
				// the same reference that readFromCursor then fills.
				reuslt.add(info);
				readFromCursor(c, info);
			}
		}
		closeCursor(c);
		return reuslt;
	}
	
	/**
	 * Returns the live children of one product line: the subquery picks infoIds with a live
	 * relation to parentInfoId, and the outer query also requires the product itself to be live.
	 * Because NOT IN on NULL is not true, rows with a NULL status are excluded here.
	 */
	public static ArrayList<ProductInfo> queryByUserAndParent(Context context, String userId, String parentInfoId) {
		ArrayList<ProductInfo> reuslt = null;
		StringBuilder where = new StringBuilder()
		.append("userId=? AND ")
		.append("infoId IN (")
		.append(" SELECT ProductRelation.infoId")
		.append(" FROM ProductRelation")
		.append(" WHERE userId=? AND ")
		.append("parentInfoId=? AND ")
		.append("status NOT IN ('0','d') ) AND ")
		.append("status NOT IN ('0','d') ");
		// The bind values follow the order of the "?" marks: outer userId, inner userId, then
		// parentInfoId.
		Cursor c = BaseDao.queryRowsOrdered(context, contentUri, basicProjection, where.toString(), new String[] { userId,userId,parentInfoId }, "infoId");
		if (getRowCount(c) > 0) {
			reuslt = new ArrayList<ProductInfo>();
			while (c.moveToNext()) {
				ProductInfo info = new ProductInfo();
				readFromCursor(c, info);
				reuslt.add(info);
			}
		}
		closeCursor(c);
		return reuslt;
	}

	/**
	 * Returns live products of one type that are linked to the given app through
	 * AppInfoProductRelation. Both levels also reject a NULL status explicitly.
	 */
	public static ArrayList<ProductInfo> queryByUserTypeApp(Context context, String userId,String appInfoId,String type) {
		ArrayList<ProductInfo> reuslt = null;
		StringBuilder where2 = new StringBuilder()
		.append("userId=?")
		.append(" AND type=?")
		.append(" AND status NOT IN ('0','d' )")
		.append(" AND status NOT NULL ")
		.append(" AND infoId IN ( ")
		.append(" SELECT AppInfoProductRelation.productId")
		.append(" FROM AppInfoProductRelation")
		.append(" WHERE userId =? ")
		.append(" AND appId=? ")
		.append(" AND status NOT IN ('0','d' )")
		.append(" AND status NOT NULL ")
		.append(" ) ");
		// The bind order is userId and type for the outer query, then userId and appInfoId for the
		// subquery.
		Cursor c = BaseDao.queryRowsOrdered(context, contentUri, basicProjection, where2.toString(), new String[] { userId,type,userId,appInfoId }, "infoId");
		if (getRowCount(c) > 0) {
			reuslt = new ArrayList<ProductInfo>();
			while (c.moveToNext()) {
				ProductInfo info = new ProductInfo();
				readFromCursor(c, info);
				reuslt.add(info);
			}
		}
		closeCursor(c);
		return reuslt;
	}

	/**
	 * Returns null without querying for a null or empty infoIds array. Status is not filtered, so
	 * deleted products can be returned.
	 */
	public static ArrayList<ProductInfo> queryByIds(Context context, String userId, String[] infoIds) {
		ArrayList<ProductInfo> reuslt = null;
		if (infoIds != null && infoIds.length > 0) {
			int infoListSize = infoIds.length;
			String[] bindArgs = new String[infoListSize + 1];
			bindArgs[0] = userId;
			// The user id sits at index 0 and the ids start at index 1. For example, ids {"a","b"}
			// give bindArgs {userId,"a","b"}.
			System.arraycopy(infoIds, 0, bindArgs, 1, infoListSize);
			StringBuilder senceWhere = new StringBuilder()
			.append("userId=? AND ")
			.append("infoId");
			// Completes the clause after "infoId" with one placeholder per id, matching the ids
			// copied into bindArgs from index 1.
			BaseDao.appendPlaceholders(infoListSize,senceWhere);
			Cursor c = BaseDao.queryRowsOrdered(context, contentUri, basicProjection, senceWhere.toString(), bindArgs, "infoId");
			if (getRowCount(c) > 0) {
				reuslt = new ArrayList<ProductInfo>();
				while (c.moveToNext()) {
					ProductInfo info = new ProductInfo();
					readFromCursor(c, info);
					reuslt.add(info);
				}
			}
			closeCursor(c);
		}
		return reuslt;
	}
	
	public static ArrayList<String> queryIdsByUser(Context context, String[] infoId, String userId) {
		// Matches infoId against the given ids and filters on userId, returning the infoId column.
		return BaseDao.queryStringsIn(context,contentUri,idProjection,"infoId",infoId,"userId",userId);
	}

	/**
	 * Reads by position, so the first four columns of the cursor must follow basicProjection's
	 * order: infoId, type, name, price.
	 */
	private static void readFromCursor(Cursor c, ProductInfo info) {
		int i = 0;
		info.infoId = c.getString(i++);
		info.type = c.getString(i++);
		info.name = c.getString(i++);
		info.price = c.getFloat(i++);
	}
	
	/**
	 * Among the given ids, this keeps only product lines that are the parent of at least one live
	 * relation and are live themselves. It returns null for empty input, and the caller must close
	 * the cursor.
	 */
	public static Cursor queryChildCursor(Context context, String userId, String[] infoId) {
		Cursor cursor = null;
		if (infoId != null && infoId.length > 0) {
			int size = infoId.length;
			String[] bindArgs = new String[size + 2];
			bindArgs[0] = userId;
			bindArgs[1] = userId;
			// Two user ids come first, one for the outer query and one for the subquery; the ids
			// follow from index 2.
			System.arraycopy(infoId, 0, bindArgs, 2, size);
			StringBuilder where = new StringBuilder()
			.append("ProductInfo.userId=? AND ")
			.append("ProductInfo.infoId IN (SELECT parentInfoId FROM ProductRelation WHERE userId=? AND status NOT IN ('0','d'))")
			.append(" AND status NOT IN ('0','d')")
			.append(" AND ProductInfo.infoId");
			BaseDao.appendPlaceholders(size,where);
			cursor = BaseDao.queryRowsOrdered(context, contentUri, basicProjection, where.toString(), bindArgs,"ProductInfo.infoId");
		} 
		return cursor;
	}
	
	/**
	 * Unlike the other queries, this one reads fullProjection by fixed index, so inventory comes
	 * from column 4 and price from column 3. It applies no status filter and orders rows by _id.
	 */
	public static ArrayList<ProductInfo> queryByTypeAndUser(Context context,String user_id,String type) {
		ArrayList<ProductInfo> reuslt = null;
		Cursor c = BaseDao.queryRowsOrdered(context, contentUri, fullProjection, "type =? AND userId =?",new String[] { type , user_id}, "_id ASC");
		if (getRowCount(c) > 0) {
			reuslt = new ArrayList<ProductInfo>();
			while (c.moveToNext()) {
				ProductInfo info = new ProductInfo();
				info.infoId = c.getString(0);
				info.type = c.getString(1);
				info.name = c.getString(2);
				// getInt's value is widened into the long inventory field.
				info.inventory = c.getInt(4);
				info.price = c.getFloat(3);
				info.companyId = c.getString(5);
				info.creatorId = c.getString(6);
				info.status = c.getString(7);
				reuslt.add(info);
			}
		}
		closeCursor(c);
		return reuslt;
	}

	/**
	 * True when a live child of parentInfoId with this exact name exists for the user. The bind
	 * values follow the "?" order: userId, name, userId, parentInfoId.
	 */
	public static boolean existsByNameAndParent(Context context, String userId, String parentInfoId, String name) {
		StringBuilder where = new StringBuilder()
		.append("userId=? AND ")
		.append(" name=? AND infoId IN (")
		.append(" SELECT infoId FROM ")
		.append("ProductRelation WHERE ")
		.append("userId=? AND ")
		.append("parentInfoId=? AND ")
		.append("status NOT IN ('0','d')")
		.append(")")
		.append(" AND status NOT IN ('0','d')");
		Cursor c = queryRows(context, contentUri, COUNT_COLUMNS, where.toString(), new String[] { userId, name , userId,parentInfoId });
		return hasRows(c);
	}
	
	/**
	 * Uses the join URI so that each product row carries Inventory.amount and
	 * Inventory.inventoryId. It groups rows the same way as queryByUserId, and the caller must
	 * close the returned cursor.
	 */
	public static Cursor queryInventoryCursor(Context context, String inventoryId, String disId, String userId) {
		return BaseDao.queryRowsOrdered(context, joinUri, inventoryProjection, "ProductInfo.userId=?", new String[] { inventoryId , disId , userId }, "IFNULL(ProductRelation.parentInfoId,ProductInfo.infoId),ProductInfo.type,ProductInfo._id");
	}

	/**
	 * Returns rows whose ProductRelation parent is one of the given ids, through replyTrashUri
	 * with relationProjection, which adds parentInfoId and ProductProperty.key. It returns null
	 * for empty input, and the caller closes the cursor.
	 */
	public static Cursor queryRelatedCursor(Context context, String userId, String[] parentInfoId) {
		Cursor cursor = null;
		if (parentInfoId != null && parentInfoId.length > 0) {
			int size = parentInfoId.length;
			String[] bindArgs = new String[size + 1];
			bindArgs[0] = userId;
			System.arraycopy(parentInfoId, 0, bindArgs, 1, size);
			StringBuilder where = new StringBuilder()
			.append("ProductInfo.userId=? AND ")
			.append("ProductRelation.parentInfoId");
			BaseDao.appendPlaceholders(size,where);
			cursor = BaseDao.queryRowsOrdered(context, PictureUris.replyTrashUri, relationProjection,where.toString() , bindArgs,"ProductInfo.infoId");
		} 
		return cursor;
	}
	
	//将已设置的字段写入ContentValues
	@Override
	public final void fillValues(ContentValues values) {
		if (infoId != null) {
			values.put("infoId", infoId);
		}
		if (type != null) {
			values.put("type", type);
		}
		if (name != null) {
			values.put("name", name);
		}
		// An inventory of 0 is written, because only the -1 default means unset.
		if (inventory >= 0) {
			values.put("inventory", inventory);
		}
		if (price >= 0) {
			// A price of 0 is written too; for example, after setPrice(0f) the value 0.0 is put,
			// while the default -1f is skipped.
			values.put("price", price);
		}
		if(companyId != null){
			values.put("companyId", companyId);
		}
		if(creatorId != null){
			values.put("creatorId", creatorId);
		}
		if(status != null){
			values.put("status", status);
		}
		// A timestamp left at 0 is treated as never set.
		if (createTimestamp != 0L) {
			values.put("createTimestamp", createTimestamp);
		}
		if (lastModifyTimestamp != 0L) {
			values.put("lastModifyTimestamp", lastModifyTimestamp);
		}
		String userId = getUserId();
		if (userId != null){
			values.put("userId", userId);
		}
	}
	
	public final void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final String getType() {
		return type;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final void setInventory(long inventory) {
		this.inventory = inventory;
	}

	public final void setPrice(float price) {
		this.price = price;
	}

	public final float getPrice() {
		return price;
	}

	public final void setCreateTimestamp(long createTimestamp) {
		this.createTimestamp = createTimestamp;
	}

	public final void setLastModifyTimestamp(long lastModifyTimestamp) {
		this.lastModifyTimestamp = lastModifyTimestamp;
	}

	public final void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public final String getInfoId() {
		return infoId;
	}

	public final long getInventory() {
		return inventory;
	}

	public final void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public final String getCachedUserId() {
		return userId2;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final long getCreateTimestamp() {
		return createTimestamp;
	}
}
