/*
 * Reads and writes per-contact key/value properties through NotificationPushUris.uri.
 * queryProperties looks up the non-empty values of a contact for a set of keys and builds
 * ContactProperty2 objects from the inherited column layout. insert and update save one property
 * row built from the superclass's values.
 */
package cn.rallatra.mforce.logic.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class ContactProperty2 extends ContactProperty {

	public ContactProperty2() {
	}

	private static final Uri propertyUri = NotificationPushUris.uri;

	private static final String[] idColumns = { "propertyId" };

	/**
	 * Returns null, without querying, when keys is null or empty, and also when no row matches.
	 * Rows with null or empty values are never returned.
	 */
	public static ArrayList<ContactProperty2> queryProperties(Context context,
			String userId, String contactId, String[] keys) {
		ArrayList<ContactProperty2> properties = null;

		if (keys != null && keys.length > 0) {

			StringBuilder buffer = new StringBuilder();

			buffer.append("contactId=? AND value IS NOT NULL AND value!='' AND userId=? AND key");

			int keyLen = keys.length;

			appendPlaceholders(keyLen, buffer);

			// Bind order follows the selection: contactId, userId, then one slot per key for the
			// IN placeholders.
			String[] keyArgs = new String[keyLen + 2];

			keyArgs[0] = contactId;
			keyArgs[1] = userId;

			System.arraycopy(keys, 0, keyArgs, 2, keyLen);

			Cursor cursor = queryRowsOrdered(context, propertyUri, columns,
					buffer.toString(), keyArgs, "propertyId");
			if (getRowCount(cursor) > 0) {

				properties = new ArrayList<ContactProperty2>();

				while (cursor.moveToNext()) {

					ContactProperty2 property = new ContactProperty2();

					// The indexes follow the inherited columns array (0 id, 1 contact, 2 key, 3
					// value, 4 subKey, 5 lastModifyTime).
					property.setPropertyId(cursor.getString(0));
					property.setContactId(cursor.getString(1));
					property.setValue(cursor.getString(3));
					property.setSubKey(cursor.getString(4));
					property.setKey(cursor.getString(2));
					property.setLastModifyTime(cursor.getLong(5));

					properties.add(property);
				}
			}

			closeCursor(cursor);

		}
		return properties;
	}

	public static ArrayList<String> queryNodePropertyIds(Context context,
			String[] propertyIds, String userId) {

		return queryStringsIn(context, propertyUri, idColumns, "propertyId",
				propertyIds, "userId", userId);

	}

	@Override
	protected final Uri insert(Context context) {

		return BaseDao.insertRow(context, propertyUri, toContentValues());
	}

	/**
	 * A row is matched on all four of contactId, key, propertyId and userId; if any of them is
	 * null the row will not be found.
	 */
	@Override
	protected final int update(Context context) {

		return BaseDao.updateRows(context, propertyUri, toContentValues(),
				"contactId=? AND key=? AND propertyId=? AND userId=?",
				new String[] { getContactId(), getKey(), getPropertyId(),
						getUserId() });
	}

}
