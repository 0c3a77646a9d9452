/*
 * Reads and writes key/value rows for one user through its content URI; findByKey returns the
 * first match, and fillValues supplies only non-null fields for BaseDao writes.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class KeyValue extends BaseDao {
	private static final Uri uri = HqcUris.hqcUri;

	private static final String[] columns = {
			"key", "value" };

	private String key;
	private String value;
	private String createTime;

	public static KeyValue findByKey(Context context, String userId, String key) {
		final Cursor c = queryRows(context, uri, columns,
				"userId=? AND key=?", new String[] { userId, key });
		KeyValue kv = null;
		// Null when no row matches; only key and value are read, so createTime stays null on the
		// returned object.
		if (hasFirstRow(c)) {
			kv = new KeyValue();
			kv.key = c.getString(0);
			kv.value = c.getString(1);
		}
		closeCursor(c);
		return kv;
	}

	public final String getValue() {
		return value;
	}

	@Override
	public final void fillValues(ContentValues contentvalues) {
		if (key != null) {
			contentvalues.put("key", key);
		}
		if (value != null) {
			contentvalues.put("value", value);
		}
		if (createTime != null) {
			contentvalues.put("createTime", createTime);
		}
		final String userId = getUserId();
		if (userId != null) {
			contentvalues.put("userId", userId);
		}
	}
}
