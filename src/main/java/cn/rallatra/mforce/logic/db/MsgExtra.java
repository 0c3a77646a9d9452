/*
 * Stores typed content tied to a parent id for a user in the rows at NotificationUris.uri, and
 * checks whether such a row exists.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class MsgExtra extends BaseDao {
	private static final Uri URI = NotificationUris.uri;
	private String parentId;
	private String type;
	private String content;

	/**
	 * Queries the count columns shared from BaseDao and treats a first integer above zero as
	 * existing, so no matching row gives false.
	 */
	public static boolean existsByTypeAndParent(Context context,
			String type, String parent, String userId) {
		Cursor c = queryRows(context, URI, COUNT_COLUMNS,
				"type=? AND parentId=? AND userId=?", new String[] { type,
						parent, userId });
		return getFirstInt(c) > 0;
	}

	/**
	 * Null fields are skipped, so only the values that were set, plus the user id, are written.
	 */
	@Override
	public final void fillValues(ContentValues values) {
		if (type != null) {
			values.put("type", type);
		}

		if (parentId != null) {
			values.put("parentId", parentId);
		}

		if (content != null) {
			values.put("content", content);
		}

		String userId = getUserId();
		if (userId != null) {
			values.put("userId", userId);
		}
	}

	public final void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final void setContent(String content) {
		this.content = content;
	}

}
