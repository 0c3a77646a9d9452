/*
 * Queries and writes rows that link a contact to a parent contact for one user, through the
 * relation URI and joined URIs whose selections also use Contact columns. Most finders build a SQL
 * selection, bind arguments in exactly the order of the placeholders, and then read either one
 * column into a string list or whole rows into instances through readRelation. Many queries drop
 * rows whose status is '0' or 'd', and several also drop relation '3'. Variable-length IN lists
 * come from appendPlaceholders, and each method that uses it lays out its arguments array to line
 * up with the placeholders it produces.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.message.RelationInfo;

public class ContactRelation extends BaseDao {
	private static final Uri uri = CrUris.crUri;

	private static final String[] parentContactIdColumns = { "parentContactId" };
	private static final String[] distinctParentContactIdColumns = { "DISTINCT parentContactId" };
	private static final String[] relationIdColumns = { "relationId" };
	/**
	 * Qualified with the table name because selections against the joined URIs refer to both
	 * ContactRelation and Contact columns, which share names such as contactId.
	 */
	private static final String[] relationContactIdColumns = { "ContactRelation.contactId" };
    private static final String[] relationContactAndParentColumns = {
        "ContactRelation.contactId", "ContactRelation.parentContactId" };
    /**
     * The order fixes the indexes that readRelation reads, 0 to 5.
     */
    private static final String[] allColumns = { "relationId",
			"contactId", "parentContactId", "info",
			"relation", "status" };
	private static final String[] infoColumns = { "info" };
	private static final String[] contactInfoColumns = { "ContactRelation.info",
			"Contact.name", "ContactRelation.parentContactId",
			"ContactRelation.relationId" };
	private static final String[] parentCountColumns = { "parentContactId", "COUNT(DISTINCT contactId)" };

	private String relationId;
	private String contactId;
	private String parentContactId;
	private String info;
	private String relation;
	private String status;

	public final String getRelationId() {
		return relationId;
	}

	public final void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public final String getContactId() {
		return contactId;
	}

	public final void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public final String getParentContactId() {
		return parentContactId;
	}

	public final void setParentContactId(String parentContactId) {
		this.parentContactId = parentContactId;
	}

	public final String getInfo() {
		return info;
	}

	public final void setInfo(String info) {
		this.info = info;
	}

	public final String getStatus() {
		return status;
	}

	public final void setRelation(String relation) {
		this.relation = relation;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	@Override
	public void fillValues(ContentValues contentvalues) {
		if (relationId != null) {
			contentvalues.put("relationId", relationId);
		}
		if (contactId != null) {
			contentvalues.put("contactId", contactId);
		}
		if (parentContactId != null) {
			contentvalues.put("parentContactId", parentContactId);
		}
		if (info != null) {
			contentvalues.put("info", info);
		}
		if (relation != null) {
			contentvalues.put("relation", relation);
		}
		if (status != null) {
			contentvalues.put("status", status);
		}
		final String userId = getUserId();
		if (userId != null) {
			contentvalues.put("userId", userId);
		}
	}

	public static boolean hasRelation(Context context, String contactId,
			String userId) {
		// Counts joined rows; the literals "2", "h" and 2 bind to relation, the excluded status
		// and Contact.type, in that order.
		final Cursor cr = queryRows(context, CrUris.parentUserUri,
				COUNT_COLUMNS,
				"ContactRelation.contactId=? AND ContactRelation.userId=? AND ContactRelation.relation=? AND ContactRelation.status!=? AND Contact.type=?",
				new String[] { contactId, userId, "2", "h",
						String.valueOf(2) });
		return hasRows(cr);
	}

	public static ArrayList<String> findParentInfos(Context context, String id,
			String userId) {
		StringBuilder orderSql = new StringBuilder();
		orderSql.append("relationId DESC");
		// Collects the non-empty info of live relations from id to parents that are type 11
		// contacts already linked as its parents, highest relationId first.
		final Cursor cr = queryRowsOrdered(
				context,
				uri,
				infoColumns,
				"contactId=? AND parentContactId IN ( SELECT contactId FROM Contact WHERE type=11 AND userId=? AND contactId IN ( SELECT parentContactId FROM ContactRelation WHERE contactId=? AND userId=?)) AND userId=? AND info IS NOT NULL AND info!='' AND status NOT IN ('0','d')",
				new String[] { id, userId, id, userId, userId },
				orderSql.toString());
		return BaseDao.getStringList(cr, true);
	}

	public static boolean hasContactRelation(Context context, String contactId,
			String parentContactId, String userId) {
		// True when any row exists for the exact contact, parent and user, whatever its status or
		// relation.
		final Cursor cr = queryRows(context, uri, COUNT_COLUMNS, "contactId=? AND parentContactId =? AND userId=?",
				new String[] { contactId, parentContactId, userId });
		return hasRows(cr);
	}

	public static ContactRelation findRelation(Context context,
			String contactId, String parentContactId, String userId) {
		ContactRelation cr = null;
		final Cursor c = queryRows(context, uri, allColumns,
				"contactId=? AND parentContactId=? AND userId=?",
				new String[] { contactId, parentContactId, userId });
		// Only the first row is read; null is returned when there is none.
		if (hasFirstRow(c)) {
			cr = new ContactRelation();
			readRelation(c, cr);
		}
		closeCursor(c);
		return cr;
	}

	/**
	 * Reads by position, so this must follow the order of allColumns.
	 */
	private static void readRelation(Cursor c, ContactRelation cr) {
		cr.relationId = c.getString(0);
		cr.contactId = c.getString(1);
		cr.parentContactId = c.getString(2);
		cr.info = c.getString(3);
		cr.relation = c.getString(4);
		cr.status = c.getString(5);
	}

    public static ArrayList<Contact> findContactsWithLimit(Context context,
        String userId, String contactId, String key, int limitNum) {
        StringBuilder orderSql = new StringBuilder();
        orderSql.append("Contact.contactId DESC");
        // A limitNum of zero or less adds no LIMIT; for example 20 gives "Contact.contactId DESC
        // LIMIT 20".
        if (limitNum > 0) {
            orderSql.append(" LIMIT ").append(limitNum);
        }

        StringBuilder selection = new StringBuilder();
        selection.append("ContactRelation.contactId=? AND ContactRelation.userId=? AND ");
        // The LIKE placeholder is added only for a non-empty key, and the arguments below place
        // the pattern third so that they line up with it.
        if (!StringUtil.isEmpty(key)) {
            selection.append("ContactRelation.info LIKE ? AND ");
        }
        selection.append("Contact.type=? AND Contact.userId=? AND ((Contact.companyId!='0' AND Contact.companyId!='' AND Contact.companyId IS NOT NULL) OR Contact.type=0) AND (ContactRelation.relation!='3' OR ContactRelation.relation IS NULL) AND ContactRelation.status NOT IN ('0','d')");

        String[] arguments = null;
        // Without a key there are four arguments: contactId, userId, type 11 and userId; with a
        // key the pattern sits between userId and 11.
        if (StringUtil.isEmpty(key)) {
            arguments = new String[] { contactId, userId,
                String.valueOf(11), userId };
        } else {
            arguments = new String[] { contactId, userId,
                likePattern(key), String.valueOf(11), userId };
        }

        final Cursor cr = queryRowsOrdered(context, CrUris.parentUserUri, Contact.listProjection, selection.toString(),
            arguments, orderSql.toString());

        return Contact.readList(cr);
    }

    public static ArrayList<Contact> findContactsByType(Context context,
        String contactId, int type, String userId) {
		// Same contact filter as findContactsWithLimit, but with a caller-chosen type, no key, no
		// ordering and no ContactRelation.userId condition.
		final Cursor cr = queryRows(context, CrUris.parentUserUri,
				Contact.listProjection,
				"ContactRelation.contactId=? AND Contact.type=? AND Contact.userId=? AND ((Contact.companyId!='0' AND Contact.companyId!='' AND Contact.companyId IS NOT NULL) OR Contact.type=0) AND (ContactRelation.relation!='3' OR ContactRelation.relation IS NULL) AND ContactRelation.status NOT IN ('0','d')",
				new String[] { contactId, String.valueOf(type), userId });
		return Contact.readList(cr);
	}

	public static ArrayList<RelationInfo> findRelationItems(Context context,
			String contactId, String userId, int type) {
		// Joins each relation's info with the Contact name and orders by relationId ascending;
		// relation '3' is excluded.
		final Cursor cr = queryRowsOrdered(
				context,
				CrUris.infoContactUri,
				contactInfoColumns,
				"ContactRelation.contactId=? AND ContactRelation.userId=? AND type=? AND (relation!='3' OR relation IS NULL)",
				new String[] { contactId, userId,
						String.valueOf(type) },
				"ContactRelation.relationId ASC");
		ArrayList<RelationInfo> rt = null;
		// Null when no rows match; each RelationInfo takes info, Contact.name as organisation
		// name, parentContactId as target id, and relationId.
		if (BaseDao.getRowCount(cr) > 0) {
			rt = new ArrayList<>();
			while (cr.moveToNext()) {
				RelationInfo info = new RelationInfo();
				info.setInfo(cr.getString(0));
				info.setOrgName(cr.getString(1));
				info.setTargetId(cr.getString(2));
				info.setRelationId(cr.getString(3));
				rt.add(info);
			}
		}
		BaseDao.closeCursor(cr);
		return rt;
	}

	public static ArrayList<String> findRelationIds(Context context,
			String[] fields, String userId) {
		// Delegates to queryStringsIn with relationId as the IN column and userId as the equality
		// column.
		return BaseDao.queryStringsIn(context, uri, relationIdColumns,
				"relationId", fields,
				"userId", userId);
	}

	public static ArrayList<String> findParentContactIds(Context context,
			String[] userIds, String relation, int[] types) {
		ArrayList<String> parents = null;
		// Null or empty types or userIds return null without querying.
		if (types == null || types.length <= 0 || userIds == null || userIds.length <= 0) {
			return parents;
		}

		// Types are ints written straight into the SQL, and the trailing comma is removed; for
		// example {2, 11} gives "Contact.type IN (2,11)".
		StringBuilder sb = new StringBuilder("ContactRelation.userId=? AND Contact.type IN (");
		for (int type : types) {
			sb.append(type).append(',');
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(')');

		sb.append(" AND ContactRelation.parentContactId");
		int idsLen = userIds.length;
		// appendPlaceholders gets the id count, and the arguments array has exactly one slot more,
		// for the leading ContactRelation.userId placeholder.
		appendPlaceholders(idsLen, sb);

		String[] arguments = new String[idsLen + 1];
		// The relation parameter binds to that first placeholder and the userIds follow in order;
		// two userIds give three arguments.
		arguments[0] = relation;
		System.arraycopy(userIds, 0, arguments, 1, idsLen);

		Cursor c = BaseDao
    .queryRows(context, CrUris.userUri, relationContactIdColumns, sb.toString(),
				arguments);
		parents = BaseDao.getStringList(c, false);
		return parents;
	}

	/**
	 * The contacts related to parentContactId that are not deleted, with the relation info equal
	 * to info when one is given; null when there is none.
	 */
	public static ArrayList<String> findChildContactIds(Context context, String parentContactId,
			String info, String userId) {
		String selection = "parentContactId=? AND (status NOT IN ('0','d') OR status IS NULL) AND userId=?";
		String[] args = new String[] { parentContactId, userId };
		// An empty info counts as not given, so the selection stays without the info condition.
		if (info != null && info.length() > 0) {
			selection = "parentContactId=? AND info=? AND (status NOT IN ('0','d') OR status IS NULL) AND userId=?";
			args = new String[] { parentContactId, info, userId };
		}
		return getStringList(queryRows(context, uri, new String[] { "contactId" }, selection, args), true);
	}

	public static ArrayList<String> findContactIdsByRelation(Context context,
			String[] userIds, String relation, int[] types, String[] relations) {
		ArrayList<String> childrens = null;
		// Null or empty types, userIds or relations return null without querying.
		if (types == null || types.length <= 0 || userIds == null || userIds.length <= 0
				|| relations == null || relations.length <= 0) {
			return childrens;
		}

		StringBuilder sb = new StringBuilder("ContactRelation.userId=? AND Contact.type IN (");
		for (int type : types) {
			sb.append(type).append(',');
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(')');

		sb.append(" AND ContactRelation.parentContactId");
		int idsLen = userIds.length;
		appendPlaceholders(idsLen, sb);

		sb.append(" AND (ContactRelation.relation");
		idsLen = relations.length;
		appendPlaceholders(idsLen, sb);
		// If any entry is "1", null and empty relation values also match; the break stops these OR
		// terms from being added twice.
		for (String s : relations) {
			if ("1".equals(s)) {
				sb.append(" OR ContactRelation.relation IS NULL");
				sb.append(" OR ContactRelation.relation=''");
				break;
			}
		}
		sb.append(")");

		// idsLen now holds relations.length; the layout is relation, then userIds, then relations,
		// so two userIds and three relations give six arguments.
		int paramLen = userIds.length + 1 + idsLen;
		String[] arguments = new String[paramLen];
		arguments[0] = relation;
		System.arraycopy(userIds, 0, arguments, 1, userIds.length);
		System.arraycopy(relations, 0, arguments, userIds.length + 1, idsLen);

		Cursor c = BaseDao
    .queryRows(context, CrUris.userUri, relationContactIdColumns, sb.toString(),
				arguments);
		childrens = BaseDao.getStringList(c, false);
		return childrens;
	}

	/**
	 * 与关系有关的联系人
	 */
	public static ArrayList<ContactRelation> findRelations(Context context,
			String userId) {
		ArrayList<ContactRelation> rt = null;
		// Returns only the child and parent ids of live relations, other than relation '3', in
		// which the child is either the user's own contact id or a live type 2 contact.
		Cursor c = queryRows(
				context,
				uri,
				relationContactAndParentColumns,
				"userId=? AND (relation!='3' OR relation IS NULL) AND status NOT IN ('0','d') AND (contactId=? OR contactId IN (SELECT contactId FROM Contact WHERE type=? AND status NOT IN ('0','d') AND userId=?))",
				new String[] { userId, userId, String.valueOf(2), userId });
		int count = BaseDao.getRowCount(c);
		if (count > 0) {
			rt = new ArrayList<>();
			while (c.moveToNext()) {
				ContactRelation cr = new ContactRelation();
				rt.add(cr);
				// Only these two fields are filled; the other fields stay null.
				cr.contactId = c.getString(0);
				cr.parentContactId = c.getString(1);
			}
		}
		closeCursor(c);
		return rt;
	}

	public static ArrayList<String> findActiveContactIds(Context context,
			String[] fields, String relation, int[] types, boolean hasCompanyId) {
		ArrayList<String> contactIds = null;
		// Null or empty types or fields return null without querying.
		if (types == null || types.length <= 0 || fields == null || fields.length <= 0) {
			return contactIds;
		}

		StringBuilder sb = new StringBuilder("ContactRelation.userId=? AND Contact.type IN (");
		for (int type : types) {
			sb.append(type).append(',');
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(')');
		// Status must be set and must not be '0', 'd' or 'h'.
		sb.append(" AND ContactRelation.status NOT IN (");
		sb.append("'0','d','h')");
		sb.append(" AND ContactRelation.status NOT NULL ");

		sb.append(" AND ContactRelation.contactId");
		int idsLen = fields.length;
		appendPlaceholders(idsLen, sb);

		// One argument for ContactRelation.userId, bound from the relation parameter, then one for
		// each entry of fields.
		int length = 1 + idsLen;
		String[] arguments = new String[length];
		arguments[0] = relation;
		System.arraycopy(fields, 0, arguments, 1, idsLen);
		// The company clause has no placeholders, so it can be appended after the arguments are
		// built.
		if (hasCompanyId) {
			sb.append(" AND ");
			sb.append("((Contact.companyId!='0' AND Contact.companyId!='' AND Contact.companyId IS NOT NULL) OR Contact.type=0)");
		}
		// Yields the parentContactId of each matching joined row.
		Cursor c = BaseDao.queryRows(context, CrUris.parentUserUri,
				parentContactIdColumns, sb.toString(), arguments);
		contactIds = getStringList(c, true);
		return contactIds;
	}

	/**
	 * 获取所有非禁止关系的关系拥有人
	 */
	public static ArrayList<String> findActiveContactIds(Context context,
			String id, String userId) {
		// Parents of id through relations other than '3'; unlike the previous overload, a null
		// status passes here.
		final Cursor c = queryRows(
				context,
				uri,
				parentContactIdColumns,
				"contactId=? AND (relation!='3' OR relation IS NULL) AND (status NOT IN ('0','d') OR status IS NULL) AND userId=?",
				new String[] { id, userId });
		return getStringList(c, true);
	}

	public static boolean hasOrgParentWithRelation(Context context,
			String contactId, String relation, String userId) {
		// Counts Contact rows rather than relations: type 11 parents of contactId that are not
		// '0', 'd' or 'h', reached through a live relation of the given kind.
		final Cursor c = queryRows(
				context,
				Contact.contactUri,
				COUNT_COLUMNS,
				"contactId IN (SELECT parentContactId FROM ContactRelation WHERE contactId=? AND status NOT IN ('0','d') AND relation=? AND userId=?) AND status NOT IN ('0','d','h') AND type=? AND userId=?",
				new String[] { contactId, relation, userId,
						String.valueOf(11), userId });
		return hasRows(c);
	}

	public static boolean hasParentOfName(Context context, String parentId,
			String name, String userId) {
		// True when parentId has a live child relation whose contact is a live type 2 contact with
		// exactly this name.
		final Cursor c = queryRows(
				context,
				uri,
				COUNT_COLUMNS,
				"parentContactId=? AND contactId IN (SELECT contactId FROM Contact WHERE name=? AND type=? AND status NOT IN ('0','d') AND userId=?) AND status NOT IN ('0','d') AND userId=?",
				new String[] { parentId, name,
						String.valueOf(2), userId, userId });
		return hasRows(c);
	}

	public static boolean hasInfoParent(Context context, String id,
			String userId) {
		StringBuilder orderSql = new StringBuilder();
		orderSql.append("relationId DESC");
		// Same selection as findParentInfos, but only whether any row exists matters, so the
		// ordering does not change the result.
		final Cursor cr = queryRowsOrdered(
				context,
				uri,
				infoColumns,
				"contactId=? AND parentContactId IN ( SELECT contactId FROM Contact WHERE type=11 AND userId=? AND contactId IN ( SELECT parentContactId FROM ContactRelation WHERE contactId=? AND userId=?)) AND userId=? AND info IS NOT NULL AND info!='' AND status NOT IN ('0','d')",
				new String[] { id, userId, id, userId, userId },
				orderSql.toString());
		final boolean hasInfo = getRowCount(cr) > 0;
		closeCursor(cr);
		return hasInfo;
	}

	public static String findRelationId(Context context, String contactId,
			String parentContactId, String userId) {
		// The first relationId among live rows for the exact contact, parent and user, read
		// through getFirstString.
		final Cursor c = queryRows(context, uri, relationIdColumns,
				"contactId=? AND parentContactId=? AND userId=? AND status NOT IN ('0','d')",
				new String[] { contactId, parentContactId, userId });
		return BaseDao.getFirstString(c);
	}

	public static ArrayList<Contact> findContactsOf(Context context,
			String sponsorId, String parentId, String userId) {
		// A limit of 0 adds no LIMIT; sponsorId, parentId and userId are passed as
		// findContactsWithLimit's userId, contactId and key, in that order.
		return findContactsWithLimit(context, sponsorId, parentId, userId, 0);
	}

	public static boolean hasRelationFromUser(Context context,
			String parentContactId, String userId) {
		// Matches live child relations under the parent whose relation is "1", "2", null or empty
		// and whose child is a live type 1 contact.
		final Cursor c = queryRows(
				context,
				uri,
				COUNT_COLUMNS,
				"parentContactId=? AND status NOT IN ('0','d') AND (relation IN (?,?) OR relation IS NULL OR relation='') AND contactId IN (SELECT contactId FROM Contact WHERE type=? AND status NOT IN ('0','d') AND userId=?) AND userId=?",
				new String[] {
						parentContactId,
						"1",
						"2",
						String.valueOf(1), userId,
						userId });
		return hasRows(c);
	}

	public static ArrayList<ContactRelation> findRelationsWithInfo(
			Context context, String parentId, String userId) {
		ArrayList<ContactRelation> rt = null;
		// userId also binds to contactId, so only relations in which the user's own contact is the
		// child under parentId, with non-empty info, are returned.
		final Cursor c = queryRows(
				context,
				uri,
				allColumns,
				"contactId=? AND parentContactId=? AND userId=? AND info IS NOT NULL  AND info!='' AND status NOT IN ('0','d')",
				new String[] { userId, parentId, userId });
		// Returns null when no rows match.
		final int count = BaseDao.getRowCount(c);
		if (count > 0) {
			rt = new ArrayList<>();
			while (c.moveToNext()) {
				ContactRelation cr = new ContactRelation();
				rt.add(cr);
				readRelation(c, cr);
			}
		}
		closeCursor(c);
		return rt;
	}

	public static boolean hasAdminRelation(Context context, String userId) {
		final StringBuilder selection = new StringBuilder();
		// Looks for a live relation '5' in which the user's own contact id is the child;
		// getFirstInt reads the count.
		selection
				.append("userId=? AND ");
		selection
				.append("contactId=? AND ");
		selection.append("status NOT IN('0','d') AND ");
		selection
				.append("relation='5'");
		final Cursor c = queryRows(context, uri, COUNT_COLUMNS,
				selection.toString(), new String[] { userId, userId });
		return getFirstInt(c) > 0;
	}

	public static ArrayList<ContactRelation> findOrgAdmins(Context context,
			String orgId, String userId) {
		ArrayList<ContactRelation> rt = null;
		Cursor c = null;
		StringBuilder sb = new StringBuilder();
		// Relation '5' rows whose parent is a live contact in orgId; both userId placeholders take
		// the same user.
		sb.append("userId=? AND ");
		sb.append("status NOT IN('0','d') AND ");
		sb.append("relation='5' AND ");
		sb.append("parentContactId IN (");
		sb.append(" SELECT contactId FROM ");
		sb.append("Contact WHERE ");
		sb.append("userId=? AND ");
		sb.append("status NOT IN('0','d') AND ");
		sb.append("orgId=?").append(")");

		c = queryRows(context, uri, allColumns, sb.toString(),
				new String[] { userId, userId, orgId });
		final int count = BaseDao.getRowCount(c);
		if (count > 0) {
			rt = new ArrayList<>();
			while (c.moveToNext()) {
				ContactRelation cr = new ContactRelation();
				rt.add(cr);
				readRelation(c, cr);
			}
		}
		closeCursor(c);
		return rt;
	}

	// 用于构造一个父级联系人ID-[子联系人集合]的
	// HashMap。（保证子联系人ID集合不重复）
    public static HashMap<String, ArrayList<String>> mapChildrenByParent(Context context, String userId, String table,
        String[] fields) {
		HashMap<String, ArrayList<String>> rt = new HashMap<>();
		// Null or empty fields return null; an empty map is returned when no rows match.
		if (fields == null || fields.length <= 0) {
			return null;
		}
		Cursor c = null;
		int fieldsLen = fields.length;

		StringBuilder selection = new StringBuilder();
		selection.append("userId=? AND ");
		selection.append("status NOT IN ('0','d') AND ");
		selection.append("contactId IN (")
				.append(" SELECT contactId FROM Contact")
				.append(" WHERE userId=? AND ")
				.append("type=? AND ")
				.append("status NOT IN ('0','d')")
				.append(") AND ");
		// Children must be live contacts of the type passed as table, and parents must be live
		// contacts whose type is among fields.
		selection.append("parentContactId IN (")
				.append(" SELECT contactId FROM Contact")
				.append(" WHERE userId=? AND ")
				.append("status NOT IN ('0','d') AND ")
				.append("type");
		appendPlaceholders(fieldsLen, selection);
		selection.append(")");

		// Arguments are userId, userId, table, userId and then the field types; for example two
		// fields give six.
		int paramLen = fieldsLen + 4;
		String[] arguments = new String[paramLen];
		arguments[0] = userId;
		arguments[1] = userId;
		arguments[2] = table;
		arguments[3] = userId;
		System.arraycopy(fields, 0, arguments, 4, fieldsLen);

		c = queryRows(context, uri, relationContactAndParentColumns,
				selection.toString(), arguments);
		int rowCount = BaseDao.getRowCount(c);
		if (rowCount > 0) {
			while (c.moveToNext()) {
				String contactId = c.getString(0);
				String parentId = c.getString(1);
				// Rows with an empty child or parent id are skipped, so no map key or list entry
				// is ever empty.
				if (StringUtil.isEmpty(contactId)
            || StringUtil.isEmpty(parentId)) {
					continue;
				}
				if (!rt.containsKey(parentId)) {
					rt.put(parentId, new ArrayList<String>());
				}
				ArrayList<String> containers = rt.get(parentId);
				if (!containers.contains(contactId)) {
					containers.add(contactId);
				}
			}
		}
		closeCursor(c);
		return rt;
	}
}
