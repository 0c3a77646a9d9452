/*
 * Stores and queries person rows keyed by personId and userId through OperationUris.uri. A person
 * list for one parent contact is read through CrUris.otherUserUri, joining ContactRelation with
 * OtherPerson. fillValues writes only the fields that are set.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class Person extends BaseDao {

	private static final Uri personUri = OperationUris.uri;

	public Person() {
	}

	private String personId;

	private String name;

	private String avatar;

	private String type;

	private String status;

	private static final String[] idColumns = { "personId" };

	private static final String[] columns = {
			" DISTINCT OtherPerson.personId", "OtherPerson.name",
			"OtherPerson.avatar", "OtherPerson.type" };
	
	/**
	 * DISTINCT is part of the column text so the query returns each personId once.
	 */
	private static final String[] distinctIdColumns={"DISTINCT personId"};

	/**
	 * Returns null when the query yields no cursor, an empty list when there are no rows, and
	 * otherwise the ids read by getStringList.
	 */
	public static ArrayList<String> queryDistinctPersonIds(Context context, String userId) {
		Cursor cursor = queryRows(context, personUri, distinctIdColumns, "userId=?",new String[] { userId });
		ArrayList<String> ids = null;
		if (cursor == null) {
		} else if (getRowCount(cursor) <= 0) {
			// The cursor is closed here only on the empty path; the non-empty path hands it to
			// getStringList.
			closeCursor(cursor);
			ids = new ArrayList<String>();
		} else
			ids = getStringList(cursor, true);
		return ids;
	}

	public static ArrayList<Person> queryPersons(Context context,
			String parentId, String userId) {
		// The leading DISTINCT in the columns removes duplicate rows that the join can produce.
		// Sorting uses quanPin case-insensitively in ascending order.
		Cursor cursor = queryRowsOrdered(
				context,
				CrUris.otherUserUri,
				columns,
				"ContactRelation.parentContactId=? AND ContactRelation.userId=?",
				new String[] { parentId, userId }, "quanPin COLLATE NOCASE  ASC");
		ArrayList<Person> contacts = null;
		if (getRowCount(cursor) > 0) {
			contacts = new ArrayList<Person>();
			while (cursor.moveToNext()) {
				Person p = new Person();
				String id = cursor.getString(0);
				String subject = cursor.getString(1);
				String avatar = cursor.getString(2);
				// The type is read as an integer and stored as its decimal string.
				String type = String.valueOf(cursor.getInt(3));
				p.setPersonId(id);
				p.setName(subject);
				p.setAvatar(avatar);
				p.setType(type);
				contacts.add(p);
			}
		}
		closeCursor(cursor);
		return contacts;
	}

	/**
	 * Returns which of the given personIds already exist for this user.
	 */
	public static ArrayList<String> queryPersonIdsByIds(Context context, String[] targetIds, String userId) {
		return queryStringsIn(context, personUri, idColumns, "personId", targetIds, "userId", userId);
		
	}

	public final String getPersonId() {
		return personId;
	}

	/**
	 * Null fields are skipped, so an update leaves those columns as they are. userId comes from
	 * the BaseDao base class.
	 */
	@Override
	public final void fillValues(ContentValues cv) {
		if (personId != null) {
			cv.put("personId", personId);
		}
		if (name != null) {
			cv.put("name", name);
		}
		if (avatar != null) {
			cv.put("avatar", avatar);
		}
		if (type != null) {
			cv.put("type", type);
		}
		if (status != null) {
			cv.put("status", status);
		}
		String userId = getUserId();
		if (userId != null) {
			cv.put("userId", userId);
		}
	}

	public final void setPersonId(String personId) {
		this.personId = personId;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getAvatar() {
		return avatar;
	}

	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public final String getType() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

}
