/*
 * Queries and saves NodeRelation links (a child contactId, a parentContactId and a relationType)
 * through NotificationReadUris.uri. The static lookups test for or load links that are live and of
 * a given type. fillValues adds relationType to what the superclass writes.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class ContactRelation2 extends ContactRelation {

	private static final Uri relationUri = NotificationReadUris.uri;

	public ContactRelation2() {
	}

	private static final String[] idColumns = { "relationId" };

	private static final String[] fullColumns = { "NodeRelation.contactId",
			"NodeRelation.parentContactId", "NodeRelation.relationId" };

	public static ArrayList<String> queryRelationIds(Context context,
			String[] relationIds, String userId) {

		return queryStringsIn(context, relationUri, idColumns, "relationId",
				relationIds, "userId", userId);

	}

	/**
	 * Checks for a live link from parentId (as the child contactId) whose parent is one of the
	 * app's areas. The answer comes from hasRows on a COUNT query.
	 */
	public static boolean existsRelation(Context context, String parentId,
			String relationType, String appId) {

		String[] args = new String[] { parentId, relationType, appId, parentId,
				parentId };

		Cursor cursor = queryRows(
				context,
				relationUri,
				COUNT_COLUMNS,
				"contactId=? AND relation IN ('2','1') AND status NOT IN ('0','d') AND relationType=? AND parentContactId IN (SELECT areaId FROM AppNodeRelation WHERE appId=? AND userId=?) AND userId=?",
				args);

		return hasRows(cursor);
	}

	/**
	 * Loads the first live relationType '1' link of contactId whose relation is not '3'; a null
	 * relation still counts. Returns null when none exists.
	 */
	public static ContactRelation2 findRelation(Context context,
			String contactId, String userId) {

		Cursor cursor = queryRows(
				context,
				relationUri,
				fullColumns,
				"contactId=? AND (relation!='3' OR relation IS NULL) AND status NOT IN ('0','d') AND relationType=? AND userId=?",
				new String[] { contactId, "1", userId });

		ContactRelation2 relation = null;

		if (hasFirstRow(cursor)) {

			relation = new ContactRelation2();

			relation.setContactId(cursor.getString(0));
			relation.setParentContactId(cursor.getString(1));
			relation.setRelationId(cursor.getString(2));

		}

		closeCursor(cursor);

		return relation;
	}

	/**
	 * Checks for a live relationType '2' link with the given relation from contactId to parentId.
	 */
	public static boolean existsParentRelation(Context context,
			String contactId, String relation, String parentId) {

		Cursor cursor = queryRows(
				context,
				relationUri,
				COUNT_COLUMNS,
				"contactId=? AND userId=?  AND relation=? AND parentContactId=? AND status NOT IN ('0','d') AND relationType='2'",
				new String[] { contactId, contactId, relation, parentId });

		return hasRows(cursor);

	}

	/**
	 * Null means no type was set; fillValues then writes '1'.
	 */
	private String relationType;

	public final void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	@Override
	public final void fillValues(ContentValues cv) {
		super.fillValues(cv);
		// The default '1' is stored back into the field, so the object reports '1' from then on.
		if (relationType == null) {
			relationType = "1";
		}
		cv.put("relationType", relationType);
	}

}
