/*
 * Reads and writes Node rows through a content Uri. Every query is limited to one userId, and most
 * are also limited to an app's areas (AppNodeRelation) and to live rows (status not '0' or 'd').
 * NodeRelation supplies the parent/child links. Each static query turns cursor rows into
 * ContactNode objects with fillFromCursor or fillWithParent, closes the cursor, and returns the
 * node list, or null when no row matched. The two relation queries add a second query and
 * interleave parents with their children. The instance side saves a node through insert/update,
 * adding createTime to the values the superclass writes.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.rallatra.android.framework.util.StringUtil;

import java.util.ArrayList;

public final class ContactNode extends Contact {

	/**
	 * Node rows are reached through this Uri; the two relation queries use
	 * NotificationDetailUris.pushUri instead.
	 */
	private static final Uri uri = NotificationDetailUris.uri;

	public ContactNode() {
	}

	private static final String[] idColumns = { "contactId" };

	/**
	 * Position 6 here is Node.companyId, so fillWithParent stores a real company id when this
	 * array is used.
	 */
	private static final String[] fullColumns = { "Node.contactId",
			"Node.name", "Node.avatar", "Node.type", "Node.quanPin",
			"Node.orgId", "Node.companyId" };

	/**
	 * Positions 0 to 5 match the indexes that fillFromCursor reads; reordering them changes which
	 * setter gets which value.
	 */
	private static final String[] columns = { "Node.contactId", "Node.name",
			"Node.avatar", "Node.type", "Node.quanPin", "Node.orgId" };

	/**
	 * Position 6 here is the relation's parentContactId, which fillWithParent stores in companyId;
	 * the merge loops read it back from there as the parent id.
	 */
	private static final String[] columnsWithParent = { "Node.contactId",
			"Node.name", "Node.avatar", "Node.type", "Node.quanPin",
			"Node.orgId", "NodeRelation.parentContactId" };

	/**
	 * Returns the app's visible nodes that the user's own contact is linked to (relationType '2',
	 * relation '2'), sorted by quanPin, or null when there are none. With loadWithRelation, each
	 * node is followed by its sub-nodes.
	 */
	public static ArrayList<ContactNode> queryVisibleContacts(Context context,
			String appId, String userId, boolean loadWithRelation) {

		ArrayList<ContactNode> contactNodes = null;

		ArrayList<String> ids = null;

		// Bind order follows the placeholders: appId and userId for the area subquery, then userId
		// as the related contactId, userId for the relation row, and userId for the node.
		Cursor cursor = queryRowsOrdered(
				context,
				uri,
				columns,
				"contactId IN (SELECT areaId FROM AppNodeRelation WHERE appId=? AND userId=?) AND contactId IN (SELECT parentContactId FROM NodeRelation WHERE contactId=? AND relationType='2' AND relation IN ('2') AND userId=?) AND userId=? AND (status NOT IN ('0','d') OR status IS NULL)",
				new String[] { appId, userId, userId, userId, userId }, "quanPin");

		if (getRowCount(cursor) > 0) {

			ids = new ArrayList<String>();

			contactNodes = new ArrayList<ContactNode>();

			while (cursor.moveToNext()) {

				ContactNode node = new ContactNode();

				contactNodes.add(node);

				fillFromCursor(cursor, node);

				ids.add(node.getContactId());

			}

		}

		closeCursor(cursor);

		// The sub-node query runs only when the first query returned ids and relations were
		// requested; otherwise the flat sorted list is returned.
		if (ids != null && !ids.isEmpty() && loadWithRelation) {

			// Builds a quoted, comma-separated id list; for ids [a, b] it becomes 'a','b', after
			// the trailing comma is removed below.
			StringBuilder joinBuffer = new StringBuilder();

			for (String id : ids) {

				joinBuffer.append("'");
				joinBuffer.append(id);
				joinBuffer.append("'");
				joinBuffer.append(",");

			}

			// Safe to drop the last character because ids is non-empty, so the buffer always ends
			// with the comma added in the loop.
			joinBuffer.deleteCharAt(joinBuffer.length() - 1);

			// The joined id list travels as the eighth argument, alongside a null selection.
			String[] args = new String[] { userId, appId, userId, userId, appId,
					userId, userId, joinBuffer.toString() };

			cursor = queryRowsOrdered(context, NotificationDetailUris.pushUri,
					columnsWithParent, null, args, "quanPin");

			ArrayList<ContactNode> subNodes = null;

			if (getRowCount(cursor) > 0) {

				subNodes = new ArrayList<ContactNode>();

				while (cursor.moveToNext()) {

					ContactNode subNode = new ContactNode();

					subNodes.add(subNode);

					fillWithParent(cursor, subNode);

				}
			}

			closeCursor(cursor);

			ArrayList<String> mergeIds;

			// With no sub-nodes, contactNodes stays the flat list from the first query.
			if (subNodes != null && !subNodes.isEmpty()) {

				// each node is followed by the sub-nodes whose parent it is
				ArrayList<ContactNode> mergeList = new ArrayList<ContactNode>();

				mergeIds = new ArrayList<String>();

				for (ContactNode node : contactNodes) {

					String parentId = node.getContactId();

					// mergeIds holds ids already placed, so a node that appeared earlier as
					// someone's sub-node is not added again. For example, nodes A and B with
					// sub-nodes B (parent A), C (parent A) and D (parent B) give A, B, C, D.
					if (!mergeIds.contains(parentId)) {

						mergeList.add(node);

					}

					for (ContactNode subNode : subNodes) {

						// companyId carries the parent id here, because fillWithParent filled it
						// from NodeRelation.parentContactId.
						String subParent = subNode.getCompanyId();

						String subId = subNode.getContactId();

						// A sub-node goes under the first listed parent that claims it. Sub-nodes
						// whose parent is not in contactNodes are left out of the result.
						if (StringUtil.equalsNonNull(parentId, subParent)
								&& !mergeIds.contains(subId)) {

							mergeList.add(subNode);

							mergeIds.add(subId);

						}
					}

					// The parent id is recorded only after its children, so a later sub-node entry
					// with the same id is skipped.
					mergeIds.add(parentId);
				}

				// Clearing the old lists matters because contactNodes is rebound to mergeList
				// next; the cleared list is no longer returned.
				contactNodes.clear();

				subNodes.clear();

				mergeIds.clear();

				contactNodes = mergeList;

			}

		}

		return contactNodes;

	}

	/**
	 * Expects a cursor positioned on a row with the columns ordered as in the columns array; it
	 * does not move the cursor.
	 */
	private static void fillFromCursor(Cursor cursor, ContactNode contactNode) {

		contactNode.setContactId(cursor.getString(0));
		contactNode.setName(cursor.getString(1));

		contactNode.setAvatar(cursor.getString(2));
		contactNode.setType(cursor.getInt(3));
		contactNode.setQuanPin(cursor.getString(4));
		contactNode.setOrgId(cursor.getString(5));

	}

	/**
	 * Same shape as queryVisibleContacts, but it selects nodes linked with relation '1' and leaves
	 * the first query unordered. When loadOther is false, the children are queried but the parents
	 * come back without them.
	 */
	public static ArrayList<ContactNode> queryContactsByRelation(
			Context context, String appId, String userId, boolean loadOther) {

		ArrayList<String> ids = null;

		ArrayList<ContactNode> parents = null;

		Cursor cursor = queryRows(
				context,
				uri,
				columns,
				"contactId IN (SELECT areaId FROM AppNodeRelation WHERE appId=? AND userId=?) AND contactId IN (SELECT parentContactId FROM NodeRelation WHERE contactId=? AND relationType='2' AND relation='1' AND userId=?) AND userId=? AND (status NOT IN ('0','d') OR status IS NULL)",
				new String[] { appId, userId, userId, userId, userId });
		if (getRowCount(cursor) > 0) {

			parents = new ArrayList<ContactNode>();

			ids = new ArrayList<String>();

			while (cursor.moveToNext()) {

				ContactNode parent = new ContactNode();

				parents.add(parent);

				fillFromCursor(cursor, parent);

				ids.add(parent.getContactId());

			}

		}
		closeCursor(cursor);

		// The children query needs the parent ids, so it runs only when at least one parent was
		// found.
		if (ids != null && !ids.isEmpty()) {

			StringBuilder joinBuffer = new StringBuilder();

			for (String c : ids) {

				joinBuffer.append("'");
				joinBuffer.append(c);
				joinBuffer.append("'");
				joinBuffer.append(",");
			}

			joinBuffer.deleteCharAt(joinBuffer.length() - 1);

			String[] args = new String[] { userId, appId, userId, userId, appId,
					userId, userId, joinBuffer.toString() };

			cursor = queryRowsOrdered(context, NotificationDetailUris.pushUri,
					columnsWithParent, null, args, "quanPin");

			ArrayList<ContactNode> children = null;

			if (getRowCount(cursor) > 0) {

				children = new ArrayList<ContactNode>();

				while (cursor.moveToNext()) {

					ContactNode c = new ContactNode();

					children.add(c);

					fillWithParent(cursor, c);

				}

			}

			closeCursor(cursor);

			// Uses the same de-duplicating interleave as queryVisibleContacts; each child is
			// placed under the first parent whose id equals its companyId.
			if (children != null && !children.isEmpty() && loadOther) {

				// each parent is followed by its children
				ArrayList<ContactNode> result = new ArrayList<ContactNode>();

				ArrayList<String> parentIds = new ArrayList<String>();

				for (ContactNode p : parents) {

					String pId = p.getContactId();

					if (!parentIds.contains(pId)) {

						result.add(p);

					}

					for (ContactNode c : children) {

						String cParent = c.getCompanyId();

						String cId = c.getContactId();

						if (StringUtil.equalsNonNull(pId, cParent)
								&& !parentIds.contains(cId)) {

							result.add(c);

							parentIds.add(cId);

						}
					}

					parentIds.add(pId);
				}

				parents.clear();

				children.clear();

				parentIds.clear();

				parents = result;

			}

		}

		return parents;
	}

	/**
	 * Returns the visible children of the given parent ids, sorted by quanPin, or null when there
	 * are none.
	 */
	public static ArrayList<ContactNode> queryContactsByIds(Context context,
			String[] objIds, String appId, String userId) {

		Cursor cursor = queryChildren(context, columns, objIds, appId, userId);

		ArrayList<ContactNode> result = null;

		if (getRowCount(cursor) > 0) {

			result = new ArrayList<ContactNode>();

			while (cursor.moveToNext()) {

				ContactNode parent = new ContactNode();

				result.add(parent);

				fillFromCursor(cursor, parent);

			}

		}

		closeCursor(cursor);

		return result;
	}

	/**
	 * Use this only with an array whose position 6 is meant to become companyId (columnsWithParent
	 * or fullColumns).
	 */
	private static void fillWithParent(Cursor cursor, ContactNode contactNode) {

		fillFromCursor(cursor, contactNode);

		contactNode.setCompanyId(cursor.getString(6));

	}

	/**
	 * Shared by queryContactsByIds (row data) and countByArea (COUNT_COLUMNS). It matches children
	 * through relationType '1' links whose relation is '1', '2' or null, limited to the app's
	 * areas.
	 */
	private static Cursor queryChildren(Context context,
			final String[] columns, String[] parentIds, String appId,
			String userId) {

		int length = parentIds.length;

		// The parent ids come first, then four trailing values in placeholder order: userId,
		// appId, userId, userId. One parent id gives a five-element array.
		String[] args = new String[length + 4];

		System.arraycopy(parentIds, 0, args, 0, length);

		args[length] = userId;
		args[length + 1] = appId;
		args[length + 2] = userId;
		args[length + 3] = userId;

		StringBuilder buffer = new StringBuilder();

		buffer.append("(SELECT contactId FROM NodeRelation WHERE parentContactId");

		// The placeholder count here must equal length, or the trailing four arguments bind to the
		// wrong slots.
		appendPlaceholders(length, buffer);

		buffer.append(" AND relationType='1' AND (relation IN ('1','2') OR relation IS NULL) AND userId=?)");

		String selection = "contactId IN " + buffer
				+ " AND contactId IN (SELECT areaId FROM AppNodeRelation WHERE appId=? AND userId=?) AND userId=?";

		return queryRowsOrdered(context, uri, columns, selection, args,
				"quanPin");
	}

	/**
	 * Counts live children of type 4 under contactId within the app's areas; getFirstInt reads the
	 * count from the single result row.
	 */
	public static int countChildren(Context context, String contactId,
			String userId, String appId) {

		return getFirstInt(queryRows(
				context,
				uri,
				COUNT_COLUMNS,
				"contactId IN (SELECT contactId FROM NodeRelation WHERE parentContactId=? AND userId=?) AND contactId IN (SELECT areaId FROM AppNodeRelation WHERE appId=? AND userId=?) AND type=? AND (status NOT IN ('0','d') OR status IS NULL) AND userId=?",
				new String[] { contactId, userId, appId, userId,
						String.valueOf(4), userId }));
	}

	/**
	 * Counts the children of one parent under queryChildren's rules. Unlike countChildren, it
	 * checks neither type nor status.
	 */
	public static int countByArea(Context context, String parentId,
			String appId, String userId) {

		return getFirstInt(queryChildren(context, COUNT_COLUMNS,
				new String[] { parentId }, appId, userId));

	}

	/**
	 * Returns children of parentId that are not themselves parents of a relationType '1' link
	 * among the app's areas, so only leaf children. The result is unordered, or null when there
	 * are none.
	 */
	public static ArrayList<ContactNode> querySiblings(Context context,
			String parentId, String appId, String userId) {

		StringBuilder buffer = new StringBuilder();

		// The eight placeholders bind in this order: parentId, userId, appId, userId, userId,
		// appId, userId, userId.
		buffer.append("contactId IN (SELECT contactId FROM NodeRelation WHERE relationType='1' AND parentContactId=? AND userId=? AND relation IN ('1','2')) AND contactId IN (SELECT areaId FROM AppNodeRelation WHERE appId=? AND userId=?) AND contactId NOT IN (SELECT parentContactId FROM NodeRelation WHERE relationType='1' AND userId=? AND contactId IN (SELECT areaId FROM AppNodeRelation WHERE appId=? AND userId=?)) AND userId=?");

		Cursor cursor = queryRows(context, uri, columns, buffer.toString(),
				new String[] { parentId, userId, appId, userId, userId, appId,
						userId, userId });

		ArrayList<ContactNode> siblings = null;

		if (getRowCount(cursor) > 0) {

			siblings = new ArrayList<ContactNode>();

			while (cursor.moveToNext()) {

				ContactNode contactNode = new ContactNode();

				siblings.add(contactNode);

				fillFromCursor(cursor, contactNode);

			}

		}

		closeCursor(cursor);

		return siblings;
	}

	/**
	 * Range match on contactId; BETWEEN includes both ends.
	 */
	public static ArrayList<String> queryContactIds(Context context,
			String startDate, String endDate, String userId) {

		return getStringList(
				queryRows(context, uri, idColumns,
						"contactId BETWEEN ? AND ? AND userId=?", new String[] {
								startDate, endDate, userId }), false);

	}

	/**
	 * Returns which of the given contactIds already exist for this user.
	 */
	public static ArrayList<String> queryContactIdsByIds(Context context,
			String[] contactIds, String userId) {

		return queryStringsIn(context, uri, idColumns, "contactId", contactIds,
				"userId", userId);

	}

	/**
	 * Returns the live type '4' node with this id, or null. Only the first row is read.
	 */
	public static ContactNode findOrg(Context context, String orgId,
			String userId) {

		Cursor cursor = queryRows(
				context,
				uri,
				fullColumns,
				"contactId=? AND type='4' AND (status NOT IN ('0','d') OR status IS NULL) AND userId=?",
				new String[] { orgId, userId });

		ContactNode orgNode = null;

		if (hasFirstRow(cursor)) {

			orgNode = new ContactNode();

			fillWithParent(cursor, orgNode);

		}

		closeCursor(cursor);

		return orgNode;
	}

	/**
	 * Finds a live type-4 node that is a NodeRelation parent of contactId; when there are several,
	 * only the first row is used.
	 */
	public static ContactNode findParentOrg(Context context,
			String contactId, String userId) {

		Cursor cursor = queryRows(
				context,
				uri,
				fullColumns,
				"contactId IN (SELECT parentContactId FROM NodeRelation WHERE contactId=? AND userId=?) AND type=? AND (status NOT IN ('0','d') OR status IS NULL) AND userId=?",
				new String[] { contactId, userId, String.valueOf(4), userId });

		ContactNode orgNode = null;

		if (hasFirstRow(cursor)) {

			orgNode = new ContactNode();

			fillWithParent(cursor, orgNode);

		}

		closeCursor(cursor);

		return orgNode;
	}

	/**
	 * Returns the app's nodes that are not the child in any relationType '1' link for this user,
	 * sorted by quanPin. It does not filter by status.
	 */
	public static ArrayList<ContactNode> queryUnrelated(Context context,
			String appId, String userId) {

		Cursor cursor = queryRowsOrdered(
				context,
				uri,
				columns,
				"contactId IN (SELECT areaId FROM AppNodeRelation WHERE appId=? AND userId=?) AND contactId NOT IN (SELECT contactId FROM NodeRelation WHERE relationType=? AND userId=?) AND userId=?",
				new String[] { appId, userId, String.valueOf("1"), userId,
						userId }, "quanPin");

		ArrayList<ContactNode> contactNodes = null;

		if (getRowCount(cursor) > 0) {

			contactNodes = new ArrayList<ContactNode>();

			while (cursor.moveToNext()) {

				ContactNode contactNode = new ContactNode();

				contactNodes.add(contactNode);

				fillFromCursor(cursor, contactNode);

			}

		}

		closeCursor(cursor);

		return contactNodes;
	}

	/**
	 * Returns every live node in the app's areas, unordered, or null when there are none.
	 */
	public static ArrayList<ContactNode> queryVisible(Context context,
			String appId, String userId) {

		Cursor cursor = queryRows(
				context,
				uri,
				columns,
				"contactId IN (SELECT areaId FROM AppNodeRelation WHERE appId=? AND userId=?) AND userId=? AND (status NOT IN ('0','d') OR status IS NULL)",
				new String[] { appId, userId, userId });

		ArrayList<ContactNode> nodes = null;

		if (getRowCount(cursor) > 0) {

			nodes = new ArrayList<ContactNode>();

			while (cursor.moveToNext()) {

				ContactNode child = new ContactNode();

				nodes.add(child);

				fillFromCursor(cursor, child);

			}

		}

		closeCursor(cursor);

		return nodes;
	}

	/**
	 * Builds a selection for nodes that satisfy two conditions. First, the node is a parent of
	 * some app area that is not itself a relationType '1' parent within the app. Second, the node
	 * is the app-area parent of a relationType '2' link whose contactId is the user (relation '2'
	 * or '1').
	 */
	public static ArrayList<ContactNode> queryRelatedByParent(Context context,
			String appId, String userId) {

		StringBuilder buffer = new StringBuilder();

		buffer.append("contactId IN (");
		buffer.append(" SELECT parentContactId");
		buffer.append(" FROM NodeRelation");
		buffer.append(" WHERE contactId IN (");
		buffer.append(" SELECT areaId");
		buffer.append(" FROM AppNodeRelation WHERE ");
		buffer.append("areaId NOT IN (");
		buffer.append(" SELECT parentContactId");
		buffer.append(" FROM NodeRelation");
		buffer.append(" WHERE parentContactId IN (");
		buffer.append(" SELECT areaId FROM AppNodeRelation");
		buffer.append(" WHERE appId=?");
		buffer.append(" AND (status NOT IN ('0','d') OR status IS NULL)");
		buffer.append(" AND userId=?");
		buffer.append(" AND (status NOT IN ('0','d') OR status IS NULL)");
		buffer.append(") AND relationType='1'");
		buffer.append(") AND appId=?");
		buffer.append(" AND (status NOT IN ('0','d') OR status IS NULL)");
		buffer.append(" AND userId=?");
		buffer.append(")");
		buffer.append(")");
		buffer.append(" AND contactId IN (");
		buffer.append(" SELECT parentContactId");
		buffer.append(" FROM NodeRelation");
		buffer.append(" WHERE parentContactId IN (");
		buffer.append(" SELECT areaId FROM AppNodeRelation");
		buffer.append(" WHERE appId=?");
		buffer.append(" AND (status NOT IN ('0','d') OR status IS NULL)");
		buffer.append(" AND userId=?");
		buffer.append(") AND contactId=?");
		buffer.append(" AND userId=?");
		buffer.append(" AND relationType='2'");
		buffer.append(" AND relation IN ('2','1')");
		buffer.append(")");
		buffer.append(" AND userId=?");

		// Nine values in placeholder order; the contactId placeholder of the second subquery is
		// bound to userId.
		Cursor cursor = queryRows(context, uri, columns, buffer.toString(),
				new String[] { appId, userId, appId, userId, appId, userId,
						userId, userId, userId });

		ArrayList<ContactNode> result = null;

		if (getRowCount(cursor) > 0) {

			result = new ArrayList<ContactNode>();

			while (cursor.moveToNext()) {

				ContactNode node = new ContactNode();

				result.add(node);

				fillFromCursor(cursor, node);

			}
		}

		closeCursor(cursor);

		return result;
	}

	/**
	 * Milliseconds or other units are not enforced; zero or a negative value means the value is
	 * not written.
	 */
	private long createTime;

	@Override
	protected final Uri insert(Context context) {

		return BaseDao.insertRow(context, uri, toContentValues());
	}

	public final void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * The synced node carries its type as a string; the Node table keeps it as an INTEGER. A
	 * missing or non-numeric type leaves the type unset (Integer.MIN_VALUE), so it is not written.
	 */
	public final void setType(String type) {
		int value = Integer.MIN_VALUE;
		if (type != null) {
			try {
				value = Integer.parseInt(type);
			} catch (NumberFormatException e) {
			}
		}
		setType(value);
	}

	// The node's display priority from the sync; the Node table has no column for it, so it is
	// kept on the object only.
	private int priority = Integer.MIN_VALUE;

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public final void fillValues(ContentValues cv) {

		super.fillValues(cv);

		// createTime is written only when positive, so an update with the default 0 leaves the
		// stored value unchanged.
		if (createTime > 0) {

			cv.put("createTime", createTime);

		}

	}

	/**
	 * Rows are matched on contactId and userId, so both must be set before calling this.
	 */
	@Override
	protected final int update(Context context) {

		return BaseDao.updateRows(context, uri, toContentValues(),
				"contactId=? AND userId=? ", new String[] { getContactId(),
						getUserId() });
	}

}
