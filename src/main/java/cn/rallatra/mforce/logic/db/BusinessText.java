/*
 * Stores and fetches text rows keyed by a business reference id and a user id through the draft
 * content URI, using BaseDao's query, insert, update and delete helpers. Static methods build
 * selections and bind arguments in placeholder order. readRow and readAll turn cursor rows into
 * instances, and fillValues supplies the non-null fields for writes. An instance written through
 * insert or update is matched on refBusinessId plus the inherited user id, so both should be set
 * before it is saved.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class BusinessText extends BaseDao {
	private static final Uri uri = DraftUris.draftUri;

	/**
	 * The order here fixes the cursor indexes that readRow uses; type is not listed, so instances
	 * read back always carry a null type.
	 */
	private static final String[] columns = { "_id",
			"refBusinessId",
			"textContent", "userId" };
	private static final String[] refBusinessIdColumns = { "refBusinessId" };

	private String refBusinessId;
	private String type;
	private String textContent;

	public static int deleteById(Context context, long id) {
		return deleteRows(context, uri, "_id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Only textContent goes into the values, so the row's other columns keep their stored
	 * contents.
	 */
	public static int updateTextById(Context context, String text, long id) {
		final ContentValues contentvalues = new ContentValues(1);
		contentvalues.put("textContent", text);
		return updateRows(context, uri, contentvalues, "_id=?",
				new String[] { String.valueOf(id) });
	}

	public static int deleteByRefAndUser(Context context,
			String refBusinessId, String userId) {
		return deleteRows(context, uri, "refBusinessId=? AND userId=?",
				new String[] { refBusinessId, userId });
	}

	public static int deleteByRefs(Context context, String[] refIds,
        String userId) {
		int affectedRows = 0;
		// Null or empty refIds skip the database and return 0 affected rows.
		if (refIds != null && refIds.length > 0) {
			StringBuilder sb = new StringBuilder();
			String[] args = null;
        // buildSelectionArgs writes the selection text into sb and returns the matching arguments,
        // so sb is read only after this call.
        args = buildSelectionArgs(sb, "refBusinessId",
            refIds, "userId", userId);
			affectedRows = deleteRows(context, uri, sb.toString(), args);
		}
		return affectedRows;
	}

	public static void save(Context context, BusinessText obj) {
		final String refId = obj.refBusinessId;
		final String userId = obj.getUserId();
		// Counts rows for this ref and user to pick a branch: any match leads to getCount, no
		// match leads to getRowId.
		final Cursor c = queryRows(context, uri, COUNT_COLUMNS,
        "refBusinessId=? AND userId=?",
        new String[] {refId, userId});
		if (hasRows(c)) {
			obj.getCount(context);
		} else {
			obj.getRowId(context);
		}
	}

	/**
	 * Reads by position, so indexes 0 to 3 must stay in step with columns.
	 */
	private static void readRow(Cursor c, BusinessText text) {
		int i = 0;
		text.setId(c.getLong(i++));
		text.refBusinessId = c.getString(i++);
		text.textContent = c.getString(i++);
		text.setUserId(c.getString(i++));
	}

	public static BusinessText findByRef(Context context, String refId,
			String userId) {
		BusinessText rt = null;
		final Cursor c = queryRows(context, uri, columns,
				"refBusinessId=? AND userId=?", new String[] {
						refId, userId });
		// Only the first matching row is used, and the cursor is closed whether or not a row was
		// found.
		if (hasFirstRow(c)) {
			rt = new BusinessText();
			readRow(c, rt);
		}
		closeCursor(c);
		return rt;
	}

	public static ArrayList<String> findRefIds(Context context, String[] refIds,
			String userId) {
		return BaseDao
				.queryStringsIn(context, uri, refBusinessIdColumns,
						"refBusinessId", refIds,
						"userId", userId);
	}

	public static ArrayList<BusinessText> findByType(Context context,
			String type, String userId) {
		// Filters on type and userId; like readAll, it gives null rather than an empty list when
		// nothing matches.
		return readAll(queryRows(context, uri, columns, "type=? AND userId=?",
				new String[] { type, userId }));
	}

	public static ArrayList<BusinessText> findByRefs(Context context,
			String[] refIds, String userId) {
		ArrayList<BusinessText> objs = null;
		// Null refIds return null without querying.
		if (refIds == null || refIds.length < 0) {
			return objs;
		}
		StringBuilder sb = new StringBuilder();
        String[] args = buildSelectionArgs(sb,
            "refBusinessId", refIds,
            "userId", userId);
		objs = readAll(queryRows(context, uri, columns, sb.toString(), args));
		return objs;
	}

	/**
	 * Returns null, not an empty list, for a cursor with no rows; the finally block closes the
	 * cursor even if readRow throws.
	 */
	private static ArrayList<BusinessText> readAll(Cursor cr) {
		ArrayList<BusinessText> rt = null;
		try {
			final int count = getRowCount(cr);
			if (count > 0) {
				rt = new ArrayList<>();
				while (cr.moveToNext()) {
					BusinessText obj = new BusinessText();
					readRow(cr, obj);
					rt.add(obj);
				}
			}
		} finally {
			closeCursor(cr);
		}
		return rt;
	}

	public final String getTextContent() {
		return textContent;
	}

	@Override
	public final void fillValues(ContentValues contentvalues) {
		if (refBusinessId != null) {
			contentvalues.put("refBusinessId", refBusinessId);
		}
		if (type != null) {
			contentvalues.put("type", type);
		}
		if (textContent != null) {
			contentvalues.put("textContent", textContent);
		}
		final String userId = getUserId();
		if (userId != null) {
			contentvalues.put("userId", userId);
		}
	}

	public final void setRefBusinessId(String refBusinessId) {
		this.refBusinessId = refBusinessId;
	}

	public final void setType(String type) {
		this.type = type;
	}

	@Override
	protected final Uri insert(Context context) {
		final ContentValues values = toContentValues();
		return insertRow(context, uri, values);
	}

	public final void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	@Override
	protected final int update(Context context) {
		final ContentValues values = toContentValues();
		return updateRows(context, uri, values,
        "refBusinessId=? AND userId=?",
        new String[] {refBusinessId, getUserId()});
	}
}
