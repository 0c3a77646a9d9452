/*
 * Reads and writes contact rows of one user through a content provider, and runs the app's many
 * lookups over contacts, their organisations and their relations. An instance holds one row: the
 * setters and fillValues build the values that insert and update write at contactUri. The static
 * finders build a selection string with ? placeholders next to an argument array in the same
 * order, run it through BaseDao query helpers and turn the cursor into Contact objects with
 * fillFromCursor, fillBasic, readList or readListWithOrg. Each of these readers takes columns by
 * position, so it must be given a cursor built from the projection it expects. Queries take the
 * owning user's id, and most list readers return null rather than an empty list when no row
 * matches.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.SparseIntArray;

import cn.rallatra.android.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance stands for one Contact row of one user, whose id is kept by BaseDao through
 * getUserId and setUserId. String fields stay null and type stays Integer.MIN_VALUE until set or
 * read from a cursor, which is how fillValues tells set fields from unset ones. childrenCount,
 * relation, relationId and orgName are filled only by the queries that join or count them and are
 * never written back.
 */
public class Contact extends BaseDao {

    /**
     * Positions 0 to 12 are the same as in basicProjection, so fillFromCursor can read either one;
     * position 13 is the joined Org.name, read only when fillOrgName is true. The table prefixes
     * suit a query on contactJoinOrgContactUri, which getContactDetail uses.
     */
    protected static final String[] detailProjection =
            { "Contact.contactId", "Contact.name", "Contact.avatar", "Contact.type",
                    "Contact.mobile", "Contact.quanPin", "Contact.position",
                    "Contact.companyId", "Contact.phone", "Contact.email", "Contact.qq",
                    "Contact.userId", "Contact.orgId", "Org.name" };

    /**
     * Unprefixed columns for plain queries on contactUri, in the order fillFromCursor reads by
     * position (0 contactId through 12 orgId), so a new column has to go at the end.
     */
    protected static final String[] basicProjection =
            { "contactId", "name", "avatar", "type", "mobile", "quanPin", "position", "companyId",
                    "phone", "email", "qq", "userId", "orgId" };

    /**
     * The first 13 positions follow basicProjection; relation and relationId take positions 13 and
     * 14, and Org.name comes last.
     */
    protected static final String[] relationProjection =
            { "Contact.contactId", "Contact.name", "Contact.avatar", "Contact.type",
                    "Contact.mobile", "Contact.quanPin", "Contact.position",
                    "Contact.companyId", "Contact.phone", "Contact.email", "Contact.qq",
                    "Contact.userId", "Contact.orgId", "ContactRelation.relation",
                    "ContactRelation.relationId", "Org.name" };

    /**
     * Positions 0 to 12 follow basicProjection; 13 is the relation and 14 the relationId, which
     * listRelatedLimited reads itself after calling fillFromCursor with fillOrgName false, so
     * position 13 is not taken as an org name.
     */
    protected static final String[] relationProjectionNoOrg =
            { "Contact.contactId", "Contact.name", "Contact.avatar", "Contact.type",
                    "Contact.mobile", "Contact.quanPin", "Contact.position",
                    "Contact.companyId", "Contact.phone", "Contact.email", "Contact.qq",
                    "Contact.userId", "Contact.orgId", "ContactRelation.relation",
                    "ContactRelation.relationId" };

    /**
     * The DISTINCT in front of the first column turns the query into SELECT DISTINCT over every
     * listed column, so a contact joined to several NodeRelation rows with equal values comes back
     * once. Positions match relationProjectionNoOrg, so listNodeRelations reads it the same way.
     */
    protected static final String[] nodeRelationProjection =
            { " DISTINCT Contact.contactId", "Contact.name", "Contact.avatar", "Contact.type",
                    "Contact.mobile", "Contact.quanPin", "Contact.position",
                    "Contact.companyId", "Contact.phone", "Contact.email", "Contact.qq",
                    "Contact.userId", "Contact.orgId", "NodeRelation.relation",
                    "NodeRelation.relationId" };

    /**
     * Read by position in listContactsWithOrder and listTopOrgsOfContact: 8 is the joined Org.name
     * and 9 the orgId, so a change in order breaks both readers.
     */
    protected static final String[] orgProjection =
            { "Contact.contactId", "Contact.name", "Contact.avatar", "Contact.type",
                    "Contact.mobile", "Contact.quanPin", "Contact.position",
                    "Contact.companyId", "Org.name", "Contact.orgId" };

    /**
     * Seven prefixed columns: contactId, name, avatar, type, quanPin, companyId and orgId.
     */
    protected static final String[] quanPinProjection =
            { "Contact.contactId", "Contact.name", "Contact.avatar", "Contact.type",
                    "Contact.quanPin", "Contact.companyId", "Contact.orgId" };

    /**
     * The order fillBasic reads, so readList works only on cursors built with this projection;
     * position sits at 4 and mobile at 5, the reverse of the other projections.
     */
    protected static final String[] listProjection =
            { "Contact.contactId", "Contact.name", "Contact.avatar", "Contact.type",
                    "Contact.position", "Contact.mobile", "Contact.orgId", "Contact.quanPin" };

    private static final String[] nameProjection = { "Contact.name" };

    private static final String[] orgIdProjection = { "Contact.orgId" };

    /**
     * Read by queryContactList, where 8 is Org.name, 9 orgId and 10 childrenCount, a column the
     * children-count URI adds to the Contact columns.
     */
    private static final String[] childCountProjection =
            { "Contact.contactId", "Contact.name", "Contact.avatar", "Contact.type",
                    "Contact.mobile", "Contact.quanPin", "Contact.position",
                    "Contact.companyId", "Org.name", "Contact.orgId", "childrenCount" };

    /**
     * Read by listSessionContacts and queryContactListAlt: type at 3, quanPin at 4 and
     * childrenCount at 5.
     */
    private static final String[] simpleChildCountProjection =
            { "Contact.contactId", "Contact.name", "Contact.avatar", "Contact.type",
                    "Contact.quanPin", "childrenCount" };

    /**
     * For listContactsSorted: without Org.name, orgId sits at 8 and childrenCount at 9.
     */
    private static final String[] childCountFullProjection = {
            "Contact.contactId", "Contact.name", "Contact.avatar", "Contact.type",
            "Contact.mobile", "Contact.quanPin", "Contact.position", "Contact.companyId",
            "Contact.orgId", "childrenCount"
    };

    /**
     * contactId then orgId, read by position in mapOrgToContacts and queryOrgIdMap.
     */
    private static final String[] contactOrgProjection = { "contactId", "orgId" };

    private static final String[] contactIdProjection =
            { "contactId", };

    private static final String[] idContactProjection =
            { "_id", "contactId" };

    private static final String[] mobileProjection =
            { "mobile" };

    /**
     * The order readListWithOrg reads: orgId third and avatar last, which differs from
     * listProjection and basicProjection.
     */
    private static final String[] basicOrgProjection =
            { "contactId", "name", "orgId", "type", "quanPin", "companyId", "avatar", };

    /**
     * Used by mapIdToName, whose map values come from the second column, the joined Org.name, and
     * not from the contact's own name.
     */
    private static final String[] contactNameOrgProjection =
            { "Contact.contactId", "Org.name" };

    /**
     * For contactGroupByTypeUri: position 0 is the type and 1 the row count, put into the
     * SparseIntArray in that order by countByType.
     */
    private static final String[] typeCountProjection =
            { "Contact.type", "COUNT(1)", };

    private static final String[] mobileColumn =
            { "mobile", };

    private static final String[] typeColumn =
            { "type", };

    /**
     * Every plain read and write here goes through this URI; the join and count queries use the
     * other ContactUris URIs instead.
     */
    static final Uri contactUri = ContactUris.contactUri;

    private String contactId;

    private String name;

    private String quanPin;

    private String mobile;

    private String phone;

    private String email;

    private String avatar;

    /**
     * Integer.MIN_VALUE marks an unset type: fillValues leaves the type column out while it holds
     * this value, so a partial update does not overwrite the stored type.
     */
    private int type = Integer.MIN_VALUE;

    private String companyId;

    private String position;

    private String orgId;

    private String status;

    /**
     * Written by fillValues only when above 0; the readers here do not load it, so a Contact read
     * from a cursor keeps 0.
     */
    private long lastModifyTime;

    private String relation;

    private String qq;

    /**
     * Set by the children-count readers; readListWithOrg sets -1 to mark it as not counted, and
     * the other readers leave the default 0.
     */
    private int childrenCount;

    /**
     * Filled only by listRelatedLimited and listNodeRelations, from position 14 of their cursors.
     */
    private long relationId;

    private String orgName;

    public final String getQq() {
        return qq;
    }

    public final void setType(int value) {
        type = value;
    }

    public final void setLastModifyTime(long value) {
        lastModifyTime = value;
    }

    /**
     * Puts a column only for a field that is set: a non-null string, a type other than
     * Integer.MIN_VALUE, or a lastModifyTime above 0. A Contact with only contactId and name set,
     * plus a userId in BaseDao, yields three columns, so an update through it leaves every other
     * stored column as it was. A string cannot be cleared to NULL this way, since null means
     * unset.
     */
    @Override
    public void fillValues(ContentValues values) {
        if (null != contactId) {
            values.put("contactId", contactId);
        }
        if (null != name) {
            values.put("name", name);
        }
        if (null != quanPin) {
            values.put("quanPin", quanPin);
        }
        if (null != mobile) {
            values.put("mobile", mobile);
        }
        if (null != phone) {
            values.put("phone", phone);
        }
        if (null != email) {
            values.put("email", email);
        }
        if (null != avatar) {
            values.put("avatar", avatar);
        }
        if (null != companyId) {
            values.put("companyId", companyId);
        }
        if (null != position) {
            values.put("position", position);
        }
        if (null != orgId) {
            values.put("orgId", orgId);
        }
        // The unset marker is checked instead of 0, so a type of 0 is still written.
        if (type != Integer.MIN_VALUE) {
            values.put("type", type);
        }
        if (null != status) {
            values.put("status", status);
        }
        // Zero and negative times count as unset, so the column can never be written as 0 through
        // this object.
        if (0 < lastModifyTime) {
            values.put("lastModifyTime", lastModifyTime);
        }
        if (null != qq) {
            values.put("qq", qq);
        }
        if (null != nickname) {
            values.put("nickname", nickname);
        }
        // The userId lives in BaseDao rather than in a field here; fillFromCursor sets it from
        // column 11, so a Contact read with basicProjection keeps its owner on the next write.
        String userId = getUserId();
        if (null != userId) {
            values.put("userId", userId);
        }
    }

    private String nickname;

    /**
     * The contact's nickname (its description on the person screens).
     */
    public final String getNickname() {
        return nickname;
    }

    public final void setNickname(String value) {
        nickname = value;
    }

    public final void setQq(String value) {
        qq = value;
    }

    public final String getContactId() {
        return contactId;
    }

    public final void setContactId(String value) {
        contactId = value;
    }

    @Override
    protected Uri insert(Context context) {
        return BaseDao.insertRow(context, contactUri, toContentValues());
    }

    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        name = value;
    }

    @Override
    protected int update(Context context) {
        return BaseDao.updateRows(context, contactUri, toContentValues(), "userId=? AND contactId=?", new String[] {
                getUserId(), contactId });
    }

    public final String getQuanPin() {
        return quanPin;
    }

    public final void setQuanPin(String value) {
        quanPin = value;
    }

    public final String getMobile() {
        return mobile;
    }

    public final void setMobile(String value) {
        mobile = value;
    }

    public final String getPhone() {
        return phone;
    }

    public final void setPhone(String value) {
        phone = value;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String value) {
        email = value;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final void setAvatar(String value) {
        avatar = value;
    }

    public final int getType() {
        return type;
    }

    public final String getCompanyId() {
        return companyId;
    }

    public final void setCompanyId(String value) {
        companyId = value;
    }

    public final void setPosition(String value) {
        position = value;
    }

    public final void setOrgId(String value) {
        orgId = value;
    }

    public final String getPosition() {
        return position;
    }

    public final void setStatus(String value) {
        status = value;
    }

    public final String getOrgId() {
        return orgId;
    }

    public final void setOrgName(String value) {
        orgName = value;
    }

    public final String getStatus() {
        return status;
    }

    public final void setRelation(String value) {
        relation = value;
    }

    public final int getChildrenCount() {
        return childrenCount;
    }

    public final String getOrgName() {
        return orgName;
    }

    public final String getRelation() {
        return relation;
    }

    public final long getRelationId() {
        return relationId;
    }

    /**
     * Reads only the first matching row and returns null when the user has no such contact.
     * basicProjection carries no Org.name, so fillFromCursor is told not to read position 13.
     */
    public static Contact getContactById(Context context, String id, String userId) {
        Contact contact = null;
        Cursor cursor = queryRows(context, contactUri, basicProjection, "contactId=? AND userId=?", new String[] {
                id, userId });
        if (hasFirstRow(cursor)) {
            contact = new Contact();
            fillFromCursor(cursor, contact, false);
        }
        closeCursor(cursor);
        return contact;
    }

    /**
     * Reads by position, not by name: the cursor's first 13 columns must follow basicProjection,
     * which detailProjection, relationProjectionNoOrg and nodeRelationProjection all do. The reads
     * are out of column order (phone at 8 before quanPin at 5), which is fine because each index
     * is written out. With fillOrgName true position 13 must be Org.name; callers whose position
     * 13 is a relation pass false and read it themselves.
     */
    protected static void fillFromCursor(Cursor cursor, Contact contact, boolean fillOrgName) {
        contact.contactId = cursor.getString(0);
        contact.name = cursor.getString(1);
        contact.avatar = cursor.getString(2);
        contact.type = cursor.getInt(3);
        contact.mobile = cursor.getString(4);
        contact.phone = cursor.getString(8);
        contact.email = cursor.getString(9);
        contact.qq = cursor.getString(10);
        contact.quanPin = cursor.getString(5);
        contact.setUserId(cursor.getString(11));
        contact.companyId = cursor.getString(7);
        contact.position = cursor.getString(6);
        contact.orgId = cursor.getString(12);
        if (fillOrgName) {
            contact.orgName = cursor.getString(13);
        }
    }

    /**
     * Returns which of the given ids the user has as contacts; queryStringsIn builds the IN clause
     * on contactId from ids and adds the userId match.
     */
    public static ArrayList<String> listIdsByIds(Context context, String[] ids, String userId) {
        return queryStringsIn(context, contactUri, contactIdProjection, "contactId", ids,
                "userId", userId);
    }

    /**
     * Returns the non-empty mobile numbers of the user's type 1 contacts; the type is fixed in the
     * arguments, not passed in, and the result comes from getStringList on the cursor.
     */
    public static ArrayList<String> listMobilesByType(Context context, String userId) {
        Cursor cursor = queryRows(context, contactUri, mobileProjection, "mobile IS NOT NULL AND mobile!='' AND type=? AND userId=?", new String[] {
                String.valueOf(1), userId });
        ArrayList<String> mobiles = BaseDao.getStringList(cursor, false);
        return mobiles;
    }

    /**
     * Returns mobile numbers, not ids, for the given contact ids, and null for null or empty ids
     * without a query. The mobile filters sit in front of the text passed where listIdsByIds
     * passes the plain column "userId", so they become part of that condition.
     */
    public static ArrayList<String> listMobileIds(Context context, String[] ids, String userId) {
        ArrayList<String> contacts = null;
        if (ids != null && 0 < ids.length) {
            contacts = queryStringsIn(context, contactUri, mobileColumn, "contactId", ids,
                    "mobile IS NOT NULL AND mobile!='' AND userId", userId);
        }
        return contacts;
    }

    /**
     * The same pattern as listMobileIds, returning the orgIds of the given contacts while skipping
     * orgIds that are '0', empty or null.
     */
    public static ArrayList<String> listOrgIds(Context context, String[] ids, String userId) {
        ArrayList<String> contacts = null;
        if (ids != null && 0 < ids.length) {
            contacts = queryStringsIn(context, contactUri, orgIdProjection, "contactId", ids,
                    "orgId!='0' AND orgId!='' AND orgId IS NOT NULL AND userId", userId);
        }
        return contacts;
    }

    /**
     * Lists type 12 contacts whose orgId is orgId, sorted by quanPin without COLLATE NOCASE, so
     * unlike most lists here upper-case pinyin sorts before lower-case. There is no status filter.
     */
    public static ArrayList<Contact> listContactsByOrg(Context context, String orgId, String userId) {
        Cursor cursor = queryRowsOrdered(context, contactUri, listProjection, "orgId=? AND type=? AND userId=?", new String[] {
                orgId, String.valueOf(12), userId }, "quanPin");
        return readList(cursor);
    }

    /**
     * Counts with the same selection and arguments as listContactsByOrg, so the number agrees with
     * that list's size, or with a null list when it is 0.
     */
    public static int countOrgMembers(Context context, String orgId, String userId) {
        Cursor cursor = queryRowsOrdered(context, contactUri, COUNT_COLUMNS, "orgId=? AND type=? AND userId=?", new String[] {
                orgId, String.valueOf(12), userId }, "quanPin");
        return getFirstInt(cursor);
    }

    /**
     * The inner SELECT finds the given contact's orgId and the outer query loads the row with that
     * id, so the result is the organisation's own row. Null when the contact is missing or its
     * organisation row is not stored. Arguments: contactId and userId for the inner query, then
     * userId for the outer.
     */
    public static Contact getOrgContact(Context context, String contactId, String userId) {
        Contact result = null;
        Cursor cursor = queryRows(context, contactUri, basicProjection, "contactId=(SELECT orgId FROM Contact WHERE contactId=? AND userId=?) AND userId=?", new String[] {
                contactId, userId, userId });
        if (hasFirstRow(cursor)) {
            result = new Contact();
            fillFromCursor(cursor, result, false);
        }
        closeCursor(cursor);
        return result;
    }

    /**
     * The number of students (type 12) in the school's class for students without a class: the
     * type-11 contact named "未分配班级" directly under schoolId, as
     * SchoolContactManager.buildUnassignedClass finds it.
     */
    public static int countUnassignedMembers(Context context, String schoolId, String userId) {
        // schoolId fills both orgId and companyId of the class lookup, so the class must sit
        // directly under the school. Arguments follow the placeholders: student type 12, userId,
        // then class type 11, schoolId twice, the fixed class name and userId. Only the students'
        // status is filtered.
        Cursor cursor = queryRows(context, contactUri, COUNT_COLUMNS,
                "type=? AND status NOT IN ('0','d') AND userId=? AND orgId IN (SELECT contactId FROM Contact"
                        + " WHERE type=? AND orgId=? AND companyId=? AND name=? AND userId=?)",
                new String[] { String.valueOf(12), userId, String.valueOf(11), schoolId, schoolId,
                        "\u672a\u5206\u914d\u73ed\u7ea7", userId });
        return getFirstInt(cursor);
    }

    /**
     * orgId is bound to both orgId and companyId, so only rows whose orgId and companyId both
     * equal the given id match. The first row wins, and the finally block closes the cursor even
     * when reading throws.
     */
    public static Contact findByOrgAndName(Context context, String name, int type, String orgId, String userId) {
        Cursor cursor = queryRows(context, contactUri, basicProjection, "type=? AND orgId=? AND companyId=? AND name=? AND userId=?", new String[] {
                String.valueOf(type), orgId, orgId, name, userId });
        Contact result = null;
        try {
            if (hasFirstRow(cursor)) {
                result = new Contact();
                fillFromCursor(cursor, result, false);
            }
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Lists the user's type 7 contacts that have an IMSession row, read with
     * simpleChildCountProjection. The selection has three placeholders but five arguments: the two
     * leading userIds come before type "7", the same leading pair queryContactsByType puts first
     * for this URI, so the children-count query behind contactWithChildrenCountUri takes them
     * before the selection's own placeholders.
     */
    public static ArrayList<Contact> listSessionContacts(Context context, String userId) {
        StringBuilder selection = new StringBuilder();
        // The company clause: a contact needs a companyId other than '0', empty or NULL unless it
        // is type 0; the same clause recurs in many queries here.
        selection.append("((Contact.companyId!='0' AND Contact.companyId!='' AND Contact.companyId IS NOT NULL) OR Contact.type=0)");
        selection.append(" AND Contact.type=?");
        selection.append(" AND Contact.status NOT IN ('0','d','h')");
        selection.append(" AND Contact.userId=?");
        selection.append(" AND Contact.contactId IN (SELECT contactId FROM IMSession WHERE userId=?)");
        Cursor cursor = queryRowsOrdered(context, ContactUris.contactWithChildrenCountUri,
                simpleChildCountProjection, selection.toString(), new String[] {
                        userId, userId, String.valueOf(7), userId, userId },
                "Contact.quanPin COLLATE NOCASE  ASC");
        ArrayList<Contact> contacts = null;
        if (0 < getRowCount(cursor)) {
            contacts = new ArrayList<Contact>();
            while (cursor.moveToNext()) {
                int type = cursor.getInt(3);
                int childrenCount = cursor.getInt(5);
                Contact contact = new Contact();
                contact.contactId = cursor.getString(0);
                contact.name = cursor.getString(1);
                contact.avatar = cursor.getString(2);
                contact.type = type;
                contact.quanPin = cursor.getString(4);
                contact.childrenCount = childrenCount;
                contacts.add(contact);
            }
        }
        closeCursor(cursor);
        return contacts;
    }

    /**
     * Lists the user's contacts of the given types without the ids in exclude, ordered by the
     * caller's orderBy, with no company filter. Null for null or empty types, without a query.
     */
    public static ArrayList<Contact> listContactsNoOrder(Context context, int[] types,
                                                         String[] exclude, String orderBy,
                                                         String userId) {
        ArrayList<Contact> contacts = null;
        if (types != null && types.length > 0) {
            Cursor cursor = queryContactsCursor(listProjection, contactUri, context, types, null,
                    exclude, null, orderBy, false, userId);
            contacts = readList(cursor);
        }
        return contacts;
    }

    /**
     * Needs both non-empty ids and types, else returns null without a query; ids limit the result
     * to those contacts and the company clause is not added.
     */
    public static ArrayList<Contact> listByIdsAndTypesSorted(Context context, int[] types,
                                                             String[] ids, String userId,
                                                             String orderBy) {
        ArrayList<Contact> contacts = null;
        if (ids != null && ids.length > 0 && types != null && types.length > 0) {
            Cursor cursor = queryContactsCursor(listProjection, contactUri, context, types, ids,
                    null, null, orderBy, false, userId);
            contacts = readList(cursor);
        }
        return contacts;
    }

    /**
     * Like listByIdsAndTypesSorted, but with the company clause and a fixed order: higher type
     * first, then pinyin ignoring case.
     */
    public static ArrayList<Contact> listContactsByTypes(Context context, String userId,
                                                         String[] ids, int[] types) {
        ArrayList<Contact> contacts = null;
        if (types != null && types.length > 0 && ids != null && ids.length > 0) {
            Cursor cursor = queryContactsCursor(listProjection, contactUri, context, types, ids,
                    null, null, "type DESC,quanPin COLLATE NOCASE  ASC", true, userId);
            contacts = readList(cursor);
        }
        return contacts;
    }

    /**
     * Lists contacts related under parentId through ContactRelation rows whose relation is not
     * '3', read with readListWithOrg so childrenCount is -1. types may be null here:
     * queryContactsCursor then adds no type clause.
     */
    public static ArrayList<Contact> listChildrenByTypes(Context context, int[] types,
                                                         String parentId, String userId) {
        Cursor cursor = queryContactsCursor(basicOrgProjection, contactUri, context, types, null,
                null, parentId, null, false, userId);
        return readListWithOrg(cursor);
    }

    /**
     * Maps each organisation of orgType to the ids of its members of contactType, both filtered to
     * status other than '0' and 'd'. For rows (c1,o1), (c2,o1), (c3,o2) the result is {o1: [c1,
     * c2], o2: [c3]}. Rows with an empty contactId or orgId are skipped. The map is empty, never
     * null, when nothing matches.
     */
    public static HashMap<String, ArrayList<String>> mapOrgToContacts(Context context,
                                                                      String userId,
                                                                      String contactType,
                                                                      String orgType) {
        HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        StringBuilder selection = new StringBuilder();
        selection.append("type=? AND ");
        selection.append("status NOT IN ('0','d') AND ");
        selection.append("userId=? AND ");
        selection.append("orgId IN (");
        selection.append(" SELECT contactId FROM Contact");
        selection.append(" WHERE userId=? AND ");
        selection.append("type=? AND ");
        selection.append("status NOT IN ('0','d')");
        selection.append(")");

        // The order follows the placeholders: outer type, outer userId, inner userId, inner
        // organisation type.
        String[] selectionArgs =
                { contactType, userId, userId, orgType };
        Cursor cursor = queryRows(context, contactUri, contactOrgProjection, selection.toString(),
                selectionArgs);
        if (0 < getRowCount(cursor)) {
            while (cursor.moveToNext()) {
                int i = 0;
                String contactId = cursor.getString(i++);
                String orgId = cursor.getString(i++);
                if (StringUtil.isEmpty(contactId) || StringUtil.isEmpty(orgId)) {
                    continue;
                }
                if (!map.containsKey(orgId)) {
                    map.put(orgId, new ArrayList<String>());
                }
                ArrayList<String> contacts = map.get(orgId);
                // A repeated row for the same organisation and contact adds the id once; the check
                // is a linear scan of that organisation's list.
                if (!contacts.contains(contactId)) {
                    contacts.add(contactId);
                }
            }
        }
        closeCursor(cursor);
        return map;
    }

    /**
     * Lists the user's type 2 contacts whose status is not '0', 'd' or 'h', read with
     * readListWithOrg; null when there is none.
     */
    public static ArrayList<Contact> listOrganizations(Context context, String userId) {
        Cursor cursor = BaseDao.queryRows(context, contactUri, basicOrgProjection,
                "type=? AND status NOT IN ('0','d','h') AND userId=?", new String[] {
                        String.valueOf(2),
                        userId });
        return readListWithOrg(cursor);
    }

    /**
     * Takes positions from basicOrgProjection. childrenCount is set to -1 to mark it as not
     * counted, which sets these rows apart from counted rows with 0. Null when the cursor is
     * empty; the cursor is closed either way.
     */
    private static ArrayList<Contact> readListWithOrg(Cursor cursor) {
        ArrayList<Contact> contacts = null;
        if (0 < getRowCount(cursor)) {
            contacts = new ArrayList<Contact>();
            for (; cursor.moveToNext();) {
                int i = 0;
                Contact contact = new Contact();
                contacts.add(contact);
                contact.contactId = cursor.getString(i++);
                contact.name = cursor.getString(i++);
                contact.orgId = cursor.getString(i++);
                contact.type = cursor.getInt(i++);
                contact.childrenCount = -1;
                contact.quanPin = cursor.getString(i++);
                contact.companyId = cursor.getString(i++);
                contact.avatar = cursor.getString(i);
            }
        }
        closeCursor(cursor);
        return contacts;
    }

    /**
     * The relation test keeps rows whose relation is NULL, since in SQL relation!='3' alone is not
     * true for NULL. The status filter applies to the ContactRelation row, not to the contact.
     */
    public static ArrayList<Contact> listChildContacts(Context context, String parentId,
                                                       String userId, int type) {
        StringBuilder sql = new StringBuilder();
        sql.append("contactId IN (SELECT contactId FROM ContactRelation");
        sql.append(" WHERE parentContactId=? AND userId=?");
        sql.append(" AND (relation!='3' OR relation IS NULL)");
        sql.append(" AND status NOT IN ('0','d'))");
        sql.append(" AND type=? AND userId=?");
        Cursor cursor = queryRowsOrdered(context, contactUri, listProjection, sql.toString(),
                new String[] { parentId, userId, String.valueOf(type), userId },
                "quanPin COLLATE NOCASE  ASC");
        return readList(cursor);
    }

    /**
     * The same selection as listChildContacts with the type fixed at 12, counted instead of
     * listed; the ORDER BY does not change the count.
     */
    public static int countChildren(Context context, String orgId, String userId) {
        StringBuilder sql = new StringBuilder();
        sql.append("contactId IN (SELECT contactId FROM ContactRelation");
        sql.append(" WHERE parentContactId=? AND userId=?");
        sql.append(" AND (relation!='3' OR relation IS NULL)");
        sql.append(" AND status NOT IN ('0','d'))");
        sql.append("  AND type=? AND userId=?");
        Cursor cursor = queryRowsOrdered(context, contactUri, COUNT_COLUMNS, sql.toString(),
                new String[] { orgId, userId, String.valueOf(12), userId },
                "quanPin COLLATE NOCASE  ASC");
        return getFirstInt(cursor);
    }

    /**
     * Counts two levels down: type 13 contacts whose org is a type 12 contact directly under
     * orgId. The arguments run orgId, 12, userId for the inner query, then 13 and userId for the
     * outer.
     */
    public static int countOrgSubMembers(Context context, String orgId, String userId) {
        StringBuilder selection = new StringBuilder();
        selection.append("orgId IN (SELECT contactId FROM Contact WHERE orgId=? AND type=? AND status NOT IN ('0','d') AND userId=?)");
        selection.append(" AND type=?");
        selection.append(" AND status NOT IN ('0','d')");
        selection.append(" AND userId=?");
        Cursor cursor = queryRows(context, contactUri, COUNT_COLUMNS, selection.toString(), new String[] {
                orgId, String.valueOf(12), userId, String.valueOf(13), userId });
        return getFirstInt(cursor);
    }

    /**
     * Needs a cursor in listProjection order, because fillBasic reads by position. Returns null on
     * no rows and closes the cursor in both cases.
     */
    static ArrayList<Contact> readList(Cursor cursor) {
        ArrayList<Contact> contacts = null;
        if (0 < getRowCount(cursor)) {
            contacts = new ArrayList<Contact>();
            for (; cursor.moveToNext();) {
                Contact contact = new Contact();
                contacts.add(contact);
                fillBasic(cursor, contact);
            }
        }
        closeCursor(cursor);
        return contacts;
    }

    /**
     * parentId and relations go to listRelatedLimited with limit 0, which adds no LIMIT.
     */
    public static ArrayList<Contact> listByIds(Context context, String parentId, String userId,
                                               String[] relations) {
        return listRelatedLimited(context, parentId, userId, relations, 0);
    }

    /**
     * A limit above 0 becomes a LIMIT clause; 0 or below returns every match.
     */
    public static ArrayList<Contact> listByIdsWithLimit(Context context, String parentId,
                                                        String userId, String[] relations, int limit) {
        return listRelatedLimited(context, parentId, userId, relations, limit);
    }

    /**
     * Lists type 1 and type 12 contacts joined to ContactRelation rows under parentId whose
     * relation is one of relations. Relation "1" also matches a NULL or empty relation. For
     * relations {"2","1"} the arguments are [userId, parentId, "2", "1"] and the NULL branch is
     * added once, since the loop breaks after the first "1". Null for null or empty relations.
     */
    private static ArrayList<Contact> listRelatedLimited(Context context, String parentId,
                                                         String userId, String[] relations, int limit) {
        ArrayList<Contact> contacts = null;
        if (relations != null && relations.length > 0) {
            StringBuilder selection = new StringBuilder();
            selection.append("Contact.userId=?");
            selection.append(" AND (Contact.type=1 OR Contact.type=12)");
            selection.append(" AND ContactRelation.parentContactId=?");
            // This parenthesis, closed after the OR branches, groups the relation test so the ORs
            // stay inside the AND chain.
            selection.append(" AND (ContactRelation.relation");
            int relationLen = relations.length;
            appendPlaceholders(relationLen, selection);
            for (String relation : relations) {
                if ("1".equals(relation)) {
                    selection.append(" OR ContactRelation.relation IS NULL");
                    selection.append(" OR ContactRelation.relation=''");
                    break;
                }
            }
            selection.append(")");
            selection.append(" AND Contact.status NOT IN ('0','d','h')");
            selection.append(" AND ((Contact.companyId!='0' AND Contact.companyId!='' AND Contact.companyId IS NOT NULL) OR Contact.type=0)");
            // Two fixed arguments, then one per relation value, in the order the placeholders
            // appear.
            String[] whereArgs = new String[relationLen + 2];
            int argIdx = 0;
            whereArgs[argIdx++] = userId;
            whereArgs[argIdx++] = parentId;
            System.arraycopy(relations, 0, whereArgs, argIdx, relationLen);

            StringBuilder orderBy = new StringBuilder();
            orderBy.append("Contact.type DESC,");
            orderBy.append("Contact.quanPin COLLATE NOCASE  ASC");
            // The LIMIT rides on the order string because the query helper takes no separate
            // limit; for limit 5 the order reads "... COLLATE NOCASE  ASC LIMIT 5".
            if (limit > 0) {
                orderBy.append(" LIMIT ").append(limit);
            }
            Cursor cursor =
                    queryRowsOrdered(context, ContactUris.contactJoinRelationUri,
                            relationProjectionNoOrg, selection.toString(), whereArgs, orderBy.toString());
            if (0 < getRowCount(cursor)) {
                contacts = new ArrayList<Contact>();
                for (; cursor.moveToNext();) {
                    Contact contact = new Contact();
                    contacts.add(contact);
                    // fillOrgName is false because position 13 of relationProjectionNoOrg holds
                    // the relation, read just below.
                    fillFromCursor(cursor, contact, false);
                    contact.relation = cursor.getString(13);
                    contact.relationId = cursor.getLong(14);
                }
            }
            closeCursor(cursor);
        }
        return contacts;
    }

    /**
     * True when contactId is the child, with exactly the given relation, of one of ids, and both
     * the relation row and the contact pass the status filter. False for null or empty ids without
     * a query.
     */
    public static boolean isRelatedContact(Context context, String[] ids, String contactId,
                                           String relation, String userId) {
        boolean result = false;
        if (ids != null && ids.length > 0) {
            StringBuilder queryStrBuilder = new StringBuilder();
            queryStrBuilder.append("contactId IN (");
            queryStrBuilder.append("SELECT contactId FROM ContactRelation");
            queryStrBuilder.append(" WHERE parentContactId");
            int idsLen = ids.length;
            appendPlaceholders(idsLen, queryStrBuilder);
            queryStrBuilder.append(" AND relation=?");
            queryStrBuilder.append(" AND contactId=?");
            queryStrBuilder.append(" AND userId=?");
            queryStrBuilder.append(" AND status NOT IN ('0','d')");
            queryStrBuilder.append(")");
            queryStrBuilder.append(" AND status NOT IN ('0','d')");
            queryStrBuilder.append(" AND userId=?");

            // The ids come first because their placeholders come first; then relation, contactId,
            // the relation row's userId and the contact's userId. For ids {p1, p2} the arguments
            // are [p1, p2, relation, contactId, userId, userId].
            String[] whereArgs = new String[idsLen + 3 + 1];
            System.arraycopy(ids, 0, whereArgs, 0, idsLen);
            int argIdx = idsLen;
            whereArgs[argIdx++] = relation;
            whereArgs[argIdx++] = contactId;
            whereArgs[argIdx++] = userId;
            whereArgs[argIdx++] = userId;
            Cursor cursor = queryRows(context,  contactUri, COUNT_COLUMNS, queryStrBuilder.toString(), whereArgs);
            result = BaseDao.hasRows(cursor);
        }
        return result;
    }

    /**
     * The ids passed as exclude are the ones selected, through the placeholders after contactId,
     * sorted by pinyin ignoring case. There is no status filter. A null array returns null.
     */
    public static ArrayList<Contact> listContactsByIds(Context context, String[] exclude,
                                                       String userId) {
        ArrayList<Contact> contacts = null;
        if (exclude != null && exclude.length >= 0) {
            int excludeLen = exclude.length;
            StringBuilder selStr = new StringBuilder();
            selStr.append("contactId");
            appendPlaceholders(excludeLen, selStr);
            selStr.append(" AND userId=?");

            String[] selectArgs = new String[1 + excludeLen];
            System.arraycopy(exclude, 0, selectArgs, 0, excludeLen);
            selectArgs[excludeLen] = userId;

            Cursor contactCursor = queryRowsOrdered(context, contactUri, listProjection, selStr.toString(), selectArgs,
                    "quanPin COLLATE NOCASE  ASC");
            contacts = readList(contactCursor);
        }
        return contacts;
    }

    public static ArrayList<Contact> listRelatedContacts(Context context, String userId,
                                                         String parentId, String relation) {
        ArrayList<Contact> contacts = null;
        // parentId is wrapped into a one-element array, so relatedLen is always 1 and the
        // arguments are [parentId, relation, userId, userId]. A null parentId returns null without
        // a query.
        if (parentId != null && new String[] { parentId }.length > 0) {
            int relatedLen = new String[] { parentId }.length;
            StringBuilder selStr = new StringBuilder();
            selStr.append("contactId IN (SELECT contactId FROM ContactRelation");
            selStr.append(" WHERE parentContactId");
            appendPlaceholders(relatedLen, selStr);
            selStr.append(" AND relation=? AND userId=? AND status NOT IN ('0','d')");
            selStr.append(") AND status NOT IN ('0','d')");
            selStr.append(" AND userId=?");

            String[] selectArgs = new String[relatedLen + 3];
            System.arraycopy(new String[] { parentId }, 0, selectArgs, 0, relatedLen);
            int argIdx = relatedLen;
            selectArgs[argIdx++] = relation;
            selectArgs[argIdx++] = userId;
            selectArgs[argIdx++] = userId;
            Cursor contactCursor = queryRowsOrdered(context, contactUri, listProjection,
                    selStr.toString(), selectArgs, "quanPin COLLATE NOCASE  ASC");
            contacts = readList(contactCursor);
        }

        return contacts;
    }

    /**
     * Lists type 13 contacts related, with a relation other than '3' or NULL, to any contact whose
     * orgId is orgId. The arguments follow the nesting: orgId and userId for the innermost query,
     * userId for the relation rows, then 13 and userId for the outer query.
     */
    public static ArrayList<Contact> listOrgRelatedMembers(Context context, String orgId,
                                                           String userId) {
        ArrayList<Contact> contacts = null;
        StringBuilder selStr = new StringBuilder();
        selStr.append("contactId IN (SELECT contactId FROM ContactRelation");
        selStr.append(" WHERE parentContactId IN (");
        selStr.append(" SELECT contactId");
        selStr.append(" FROM Contact");
        selStr.append(" WHERE orgId=?");
        selStr.append(" AND userId=?");
        selStr.append(")");
        selStr.append(" AND userId=?");
        selStr.append(" AND (relation!='3' OR relation IS NULL)");
        selStr.append(" AND status NOT IN ('0','d')");
        selStr.append(") AND type=? AND userId=?");
        String[] selectArgs =
                { orgId, userId, userId, String.valueOf(13), userId };
        Cursor contactCursor = queryRowsOrdered(context, contactUri, listProjection,
                selStr.toString(), selectArgs, "quanPin COLLATE NOCASE  ASC");
        contacts = readList(contactCursor);
        return contacts;
    }

    /**
     * Maps type to count with queryContactsCursor, which adds the company clause and skips
     * statuses '0', 'd' and 'h'. Each cursor row is a (type, count) pair; a repeated type would
     * overwrite the earlier count. Null for null or empty types or no rows.
     */
    public static SparseIntArray countByType(Context context, int[] types, String userId) {
        SparseIntArray counts = null;
        if (types != null && types.length > 0) {
            Cursor typeCursor = queryContactsCursor(typeCountProjection,
                    ContactUris.contactGroupByTypeUri, context, types, null, null, null, null, true,
                    userId);
            try {
                if (0 < getRowCount(typeCursor)) {
                    counts = new SparseIntArray();
                    for (; typeCursor.moveToNext();) {
                        counts.put(typeCursor.getInt(0), typeCursor.getInt(1));
                    }
                }
            } finally {
                closeCursor(typeCursor);
            }
        }
        return counts;
    }

    /**
     * Asks whether the organisation has a contact of the given type whose status is not '0' or
     * 'd', through a COUNT query passed to hasRows.
     */
    public static boolean hasContact(Context context, int type, String userId, String orgId) {
        boolean has = false;
        StringBuilder selection = new StringBuilder();
        selection.append("orgId=?");
        selection.append(" AND type=?");
        selection.append(" AND status NOT IN ('0','d')");
        selection.append(" AND userId=?");
        Cursor countCursor = queryRows(context, contactUri, COUNT_COLUMNS, selection.toString(),
                new String[] { orgId, String.valueOf(type), userId });
        has = BaseDao.hasRows(countCursor);
        return has;
    }

    /**
     * Asks whether the user's own contact, bound through ContactRelation.contactId to userId, has
     * a relation row under a type 11 contact, with a relation among relations or NULL or empty.
     * The five userIds are the two leading ones taken by the children-count URI, then
     * Contact.userId, ContactRelation.contactId and ContactRelation.userId; the relation values
     * follow. For relations {"1"} there are six arguments.
     */
    public static boolean hasRelatedContact(Context context, String userId, String[] relations) {
        boolean has = false;
        if (relations != null && relations.length > 0) {
            StringBuilder selection = new StringBuilder();
            selection.append("Contact.userId=?");
            selection.append(" AND Contact.type= 11");
            selection.append(" AND Contact.contactId IN (");
            selection.append(" SELECT ContactRelation.parentContactId FROM ContactRelation");
            selection.append(" WHERE ContactRelation.contactId=?");
            selection.append(" AND ContactRelation.userId=? AND ");
            selection.append("ContactRelation.status NOT IN ('0','d','h') AND (");
            selection.append("ContactRelation.relation");
            int relationsLen = relations.length;
            appendPlaceholders(relationsLen, selection);
            selection.append(" OR (ContactRelation.relation IS NULL OR ContactRelation.relation=''))");
            selection.append(")");
            selection.append(" AND Contact.status NOT IN ('0','d','h')");
            selection.append(" AND ((Contact.companyId!='0' AND Contact.companyId!='' AND Contact.companyId IS NOT NULL) OR Contact.type=0)");
            String[] whereArgs = new String[5 + relationsLen];
            int argIdx = 0;
            whereArgs[argIdx++] = userId;
            whereArgs[argIdx++] = userId;
            whereArgs[argIdx++] = userId;
            whereArgs[argIdx++] = userId;
            whereArgs[argIdx++] = userId;
            System.arraycopy(relations, 0, whereArgs, argIdx, relationsLen);
            Cursor relatedCursor =
                    queryRowsOrdered(context, ContactUris.contactWithChildrenCountUri,
                            childCountProjection, selection.toString(), whereArgs,
                            "Contact.type DESC,Contact.quanPin COLLATE NOCASE  ASC");
            // Only the row count is used; the projection and order still run with the query.
            has = 0 < Contact.getRowCount(relatedCursor);
            closeCursor(relatedCursor);
        }
        return has;
    }

    /**
     * Lists type 11 contacts that are parents of the user's own contact through a relation among
     * relationType or a NULL or empty relation. With type 13 a step is added: the result is the
     * type 11 contacts that are the orgIds of those parents. Rows of type 2 or 11 with no children
     * are dropped. Null for null or empty relationType.
     */
    public static ArrayList<Contact> listContactsByRelationType(Context context, String userId,
                                                                String[] relationType, int type) {
        ArrayList<Contact> contacts = null;
        if (relationType != null && relationType.length > 0) {
            StringBuilder selection = new StringBuilder();
            selection.append("Contact.type=11");
            selection.append(" AND Contact.userId=?");
            selection.append(" AND Contact.contactId IN (");
            // For type 13 this opens a second subquery, so the extra userId placeholder comes
            // before the ContactRelation ones and needs the sixth argument added below.
            if (type == 13) {
                selection.append(" SELECT orgId FROM Contact WHERE ");
                selection.append("Contact.userId=?");
                selection.append(" AND Contact.contactId IN (");
            }
            selection.append(" SELECT ContactRelation.parentContactId FROM ContactRelation");
            selection.append(" WHERE ContactRelation.contactId=?");
            selection.append(" AND ContactRelation.userId=? AND ");
            selection.append("ContactRelation.status NOT IN ('0','d','h') AND (");
            selection.append("ContactRelation.relation");
            int relationLen = relationType.length;
            appendPlaceholders(relationLen, selection);
            selection.append(" OR (ContactRelation.relation IS NULL OR ContactRelation.relation=''))");
            selection.append(")");
            if (type == 13) {
                selection.append(") AND Contact.status NOT IN ('0','d','h')");
            }
            selection.append(" AND Contact.status NOT IN ('0','d','h')");
            selection.append(" AND ((Contact.companyId!='0' AND Contact.companyId!='' AND Contact.companyId IS NOT NULL) OR Contact.type=0)");
            // fixedArgs equals argIdx after the userId writes, so the relation values land right
            // after them. For type 13 with relations {"2"} there are seven arguments, with "2" at
            // index 6.
            int fixedArgs = type == 13 ? 6 : 5;
            String[] whereArgs =
                    new String[fixedArgs + relationLen];
            int argIdx = 0;
            whereArgs[argIdx++] = userId;
            whereArgs[argIdx++] = userId;
            whereArgs[argIdx++] = userId;
            whereArgs[argIdx++] = userId;
            whereArgs[argIdx++] = userId;
            if (type == 13) {
                whereArgs[argIdx++] = userId;
            }
            System.arraycopy(relationType, 0, whereArgs, fixedArgs, relationLen);
            Cursor relatedCursor =
                    queryRowsOrdered(context, ContactUris.contactWithChildrenCountUri,
                            childCountProjection, selection.toString(), whereArgs,
                            "Contact.type DESC,Contact.quanPin COLLATE NOCASE  ASC");
            if (0 < getRowCount(relatedCursor)) {
                contacts = new ArrayList<Contact>();
                for (; relatedCursor.moveToNext();) {
                    int type2 = relatedCursor.getInt(3);
                    int childrenCount = relatedCursor.getInt(10);
                    // empty groups are skipped
                    if (childrenCount <= 0 && (type2 == 2 || type2 == 11)) {
                        continue;
                    }
                    Contact contact = new Contact();
                    contact.contactId = relatedCursor.getString(0);
                    contact.name = relatedCursor.getString(1);
                    contact.avatar = relatedCursor.getString(2);
                    contact.type = type2;
                    contact.mobile = relatedCursor.getString(4);
                    contact.quanPin = relatedCursor.getString(5);
                    contact.position = relatedCursor.getString(6);
                    contact.companyId = relatedCursor.getString(7);
                    contact.orgName = relatedCursor.getString(8);
                    contact.childrenCount = childrenCount;
                    contact.orgId = relatedCursor.getString(9);
                    contacts.add(contact);
                }
            }
            closeCursor(relatedCursor);
        }
        return contacts;
    }

    /**
     * Lists contacts of the given types through the org join, optionally without the ids in
     * exclude and limited to relations under parentId, with the company clause and higher type
     * first. Read with orgProjection, so orgName is filled but childrenCount is not. Null for null
     * or empty types.
     */
    public static ArrayList<Contact> listContactsWithOrder(Context context, int[] types,
                                                           String[] exclude, String parentId, String userId) {
        ArrayList<Contact> contacts = null;
        if (types != null && types.length > 0) {
            Cursor contactCursor = queryContactsCursor(orgProjection,
                    ContactUris.contactJoinOrgContactUri, context, types, null, exclude, parentId,
                    "Contact.type DESC,Contact.quanPin COLLATE NOCASE  ASC", true, userId);
            if (0 < getRowCount(contactCursor)) {
                contacts = new ArrayList<Contact>();
                for (; contactCursor.moveToNext();) {
                    Contact contact = new Contact();
                    contacts.add(contact);
                    contact.contactId = contactCursor.getString(0);
                    contact.name = contactCursor.getString(1);
                    contact.avatar = contactCursor.getString(2);
                    contact.type = contactCursor.getInt(3);
                    contact.mobile = contactCursor.getString(4);
                    contact.quanPin = contactCursor.getString(5);
                    contact.companyId = contactCursor.getString(7);
                    contact.position = contactCursor.getString(6);
                    contact.orgName = contactCursor.getString(8);
                    contact.orgId = contactCursor.getString(9);
                }
            }
            closeCursor(contactCursor);
        }
        return contacts;
    }

    /**
     * Selects contacts by four ORed branches over parentIds: the parents themselves; contacts
     * related, with a relation other than '3', under type 12 contacts whose orgId is a parent;
     * those type 12 contacts; and contacts related directly under a parent. With two parent ids
     * this makes 4 × 2 + 4 = 12 arguments. The additional ids are left out by queryContactsByType.
     * Null for null or empty parentIds.
     */
    public static ArrayList<Contact> listContactsByParents(Context context, String userId,
                                                           int[] types, String[] additional,
                                                           ArrayList<String> parentIds) {
        ArrayList<Contact> contacts = null;
        if (parentIds != null && !parentIds.isEmpty()) {
            int size = parentIds.size();
            StringBuffer selection = new StringBuffer();
            ArrayList<String> selectionArgs = new ArrayList<String>();
            // The outer parenthesis groups the four branches, so the clauses queryContactsByType
            // puts before them apply to all of them.
            selection.append("(");
            selection.append("Contact.contactId");
            appendInPlaceholders(size, selection);
            selectionArgs.addAll(parentIds);
            selection.append(" OR Contact.contactId IN ( SELECT contactId FROM ContactRelation WHERE parentContactId IN ( SELECT contactId FROM Contact WHERE orgId");
            appendInPlaceholders(size, selection);
            selectionArgs.addAll(parentIds);
            // These two userIds belong to the inner Contact subquery and to the ContactRelation
            // rows, so they are added after that branch's parentIds, in placeholder order.
            selection.append(" AND type=12 AND userId=?)");
            selection.append(" AND (relation!='3' OR relation IS NULL) AND status NOT IN ('0','d') AND userId=?)");
            selectionArgs.add(userId);
            selectionArgs.add(userId);
            selection.append(" OR Contact.contactId IN (SELECT contactId FROM Contact WHERE orgId");
            appendInPlaceholders(size, selection);
            selectionArgs.addAll(parentIds);
            selection.append(" AND type=12 AND userId=?)");
            selectionArgs.add(userId);
            selection.append(" OR Contact.contactId IN (SELECT contactId FROM ContactRelation WHERE parentContactId");
            appendInPlaceholders(size, selection);
            selectionArgs.addAll(parentIds);
            selection.append(" AND status NOT IN ('0','d','h') AND userId=?)");
            selectionArgs.add(userId);
            selection.append(")");
            // hasSort is false, so groups of type 2 and 11 are kept even without children.
            contacts = queryContactList(context, userId, types, additional, null, false, selection,
                    selectionArgs.toArray(new String[selectionArgs.size()]));
        }
        return contacts;
    }

    public static ArrayList<Contact> listContacts(Context context, String userId, int[] types,
                                                  String[] additional, boolean needSort) {
        // needSort reaches queryContactList as hasSort, which only controls dropping type 2 and 11
        // rows without children; the order is fixed in queryContactsByType either way.
        return queryContactList(context, userId, types, additional, null, needSort, null, null);
    }

    public static ArrayList<Contact> listContactsFlagged(Context context, String userId,
                                                         int[] types, String[] additional, int[] exclude, boolean needSort) {
        // exclude holds types here, not ids; queryContactsByType turns them into the type clause
        // of the children-count filter.
        return queryContactList(context, userId, types, additional, exclude, needSort, null, null);
    }

    public static ArrayList<Contact> listRelatedWithParent(Context context, String userId, int[] types,
                                                           String[] additional, int[] exclude) {
        // Selects the parents of the user's own contact, since ContactRelation.contactId is bound
        // to userId, through relation rows whose status is not '0', 'd' or 'h'. The two userIds go
        // after the arguments queryContactsByType puts first.
        StringBuffer selection = new StringBuffer();
        selection.append("Contact.contactId IN (SELECT parentContactId FROM ContactRelation");
        selection.append(" WHERE contactId=?");
        selection.append(" AND status NOT IN ('0','d','h') AND userId=?)");
        String[] additionalArgs = new String[] { userId, userId };
        return queryContactListAlt(context, userId, types, additional, exclude, false,
                selection, additionalArgs);
    }

    public static ArrayList<Contact> listContactsFlaggedAlt(Context context, String userId,
                                                            int[] types, String[] additional, int[] exclude, boolean needSort) {
        return queryContactListAlt(context, userId, types, additional, exclude, needSort, null, null);
    }

    /**
     * Like queryContactList but reads simpleChildCountProjection: type at 3 and childrenCount at
     * 5, with no mobile, position, company or org. With hasSort true, rows of type 2 or 11 with
     * childrenCount 0 or below are dropped. Null for null or empty types or no rows.
     */
    private static ArrayList<Contact> queryContactListAlt(Context context, String userId,
                                                          int[] types, String[] additional, int[] exclude, boolean hasSort, StringBuffer selection,
                                                          String[] additionalArgs) {
        ArrayList<Contact> contacts = null;
        if (types != null && types.length > 0) {
            Cursor contactCursor = queryContactsByType(context, simpleChildCountProjection, userId,
                    types, additional, exclude, selection, additionalArgs);
            if (0 < getRowCount(contactCursor)) {
                contacts = new ArrayList<Contact>();
                for (; contactCursor.moveToNext();) {
                    int type = contactCursor.getInt(3);
                    int childrenCount = contactCursor.getInt(5);
                    if (hasSort
                            && childrenCount <= 0
                            && (type == 2 || type == 11)) {
                        continue;
                    }
                    Contact contact = new Contact();
                    contact.contactId = contactCursor.getString(0);
                    contact.name = contactCursor.getString(1);
                    contact.avatar = contactCursor.getString(2);
                    contact.type = type;
                    contact.quanPin = contactCursor.getString(4);
                    contact.childrenCount = childrenCount;
                    contacts.add(contact);
                }
            }
            closeCursor(contactCursor);
        }
        return contacts;
    }

    /**
     * Reads childCountProjection: type at 3, Org.name at 8, orgId at 9 and childrenCount at 10.
     * With hasSort true, rows of type 2 or 11 with childrenCount 0 or below are dropped. The types
     * check guards queryContactsByType, which needs a non-empty types array. Null when nothing is
     * read.
     */
    private static ArrayList<Contact> queryContactList(Context context, String userId, int[] types,
                                                       String[] additional, int[] exclude, boolean hasSort, StringBuffer selection,
                                                       String[] additionalArgs) {
        ArrayList<Contact> contacts = null;
        if (types != null && types.length > 0) {
            Cursor contactCursor = queryContactsByType(context, childCountProjection, userId, types,
                    additional, exclude, selection, additionalArgs);
            if (0 < getRowCount(contactCursor)) {
                contacts = new ArrayList<Contact>();
                for (; contactCursor.moveToNext();) {
                    int type = contactCursor.getInt(3);
                    int childrenCount = contactCursor.getInt(10);
                    if (hasSort
                            && childrenCount <= 0
                            && (type == 2 || type == 11)) {
                        continue;
                    }
                    Contact contact = new Contact();
                    contact.contactId = contactCursor.getString(0);
                    contact.name = contactCursor.getString(1);
                    contact.avatar = contactCursor.getString(2);
                    contact.type = type;
                    contact.mobile = contactCursor.getString(4);
                    contact.quanPin = contactCursor.getString(5);
                    contact.position = contactCursor.getString(6);
                    contact.companyId = contactCursor.getString(7);
                    contact.orgName = contactCursor.getString(8);
                    contact.childrenCount = childrenCount;
                    contact.orgId = contactCursor.getString(9);
                    contacts.add(contact);
                }
            }
            closeCursor(contactCursor);
        }
        return contacts;
    }

    /**
     * Builds the selection in a fixed order: company clause, contactId placeholders for
     * additional, type, status, contactId NOT IN for exclude, ContactRelation subquery for
     * parentContactId, then userId. The arguments are written in that same order. For additional
     * of 3 ids and types {1, 12} the array holds 3 + 2 + 1 = 6 values: the three ids, "1", "12",
     * userId. Null or empty arrays add no clause.
     */
    private static Cursor queryContactsCursor(String[] projection, Uri uri, Context context,
                                              int[] types, String[] additional, String[] exclude, String parentContactId,
                                              String orderBy, boolean hasCompanyInfo, String userId) {
        StringBuilder selection = new StringBuilder();
        if (hasCompanyInfo) {
            selection.append("((Contact.companyId!='0' AND Contact.companyId!='' AND Contact.companyId IS NOT NULL) OR Contact.type=0)");
        }
        int typesLen = (types != null) ? types.length : 0;
        int additionalLen = (additional != null) ? additional.length : 0;
        int excludeLen = (exclude != null) ? exclude.length : 0;
        // One slot per id and type, two for the parent subquery and one for the closing userId;
        // the clauses that take no arguments (company and status) are not counted.
        int ttlArgLen = additionalLen + typesLen + excludeLen + ((parentContactId != null) ? 2 : 0) + 1;
        String[] whereArgs = new String[ttlArgLen];
        int argIdx = 0;
        if (additional != null && additionalLen > 0) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append("Contact.contactId");
            appendPlaceholders(additionalLen, selection);
            System.arraycopy(additional, 0, whereArgs, argIdx, additionalLen);
            argIdx += additionalLen;
        }
        if (types != null && typesLen > 0) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            // A single type uses type=? and several use IN (?,?,...); either way each type is
            // bound as its string form.
            if (1 < typesLen) {
                selection.append("Contact.type IN (?");
                whereArgs[argIdx++] = String.valueOf(types[0]);
                for (int i = 1; i < typesLen; i++) {
                    selection.append(",?");
                    whereArgs[argIdx++] = String.valueOf(types[i]);
                }
                selection.append(')');
            } else {
                selection.append("Contact.type=?");
                whereArgs[argIdx++] = String.valueOf(types[0]);
            }
        }
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        // The status clause is always added, so this helper never returns rows with status '0',
        // 'd' or 'h', whatever the caller asks.
        selection.append("Contact.status NOT IN ('0','d','h')");
        if (exclude != null && excludeLen > 0) {
            int excludeCount = exclude.length;
            selection.append(" AND Contact.contactId NOT IN (?");
            for (int i = 1; i < excludeCount; i++) {
                selection.append(",?");
            }
            selection.append(')');
            System.arraycopy(exclude, 0, whereArgs, argIdx, excludeCount);
            argIdx += excludeCount;
        }
        // The parent subquery keeps relations that are NULL and drops '3', as in
        // listChildContacts, and binds the parent id and userId in that order.
        if (parentContactId != null) {
            selection.append(" AND Contact.contactId IN (");
            selection.append("SELECT contactId FROM ContactRelation");
            selection.append(" WHERE parentContactId=?");
            selection.append(" AND userId=?");
            selection.append(" AND (relation!='3' OR relation IS NULL)");
            selection.append(")");
            whereArgs[argIdx++] = parentContactId;
            whereArgs[argIdx++] = userId;
        }
        selection.append(" AND Contact.userId=?");
        // The last slot: the slot count included this final userId, so argIdx here is ttlArgLen −
        // 1.
        whereArgs[argIdx] = userId;
        return queryRowsOrdered(context, uri, projection, selection.toString(), whereArgs, orderBy);
    }

    /**
     * Selects from contactWithChildrenCountUri with the company clause, the given types, the
     * status filter and userId, and leaves out the ids in additional. A second string holds the
     * filter the children count is taken with (those ids left out and, when exclude is given, the
     * types in exclude), passed to the provider as arguments. addition and additionalArgs are
     * appended at the end. The order is always higher type first, then pinyin ignoring case.
     */
    private static Cursor queryContactsByType(Context context, String[] projection, String userId,
                                              int[] types, String[] additional, int[] exclude, StringBuffer addition,
                                              String[] additionalArgs) {
        StringBuilder selection = new StringBuilder();
        StringBuilder exlution = new StringBuilder();
        selection.append("((Contact.companyId!='0' AND Contact.companyId!='' AND Contact.companyId IS NOT NULL) OR Contact.type=0)");
        selection.append(" AND Contact.type IN (");
        // Types are written into the SQL as integers, so they take no argument slots. types must
        // hold at least one value, or deleteCharAt would remove the opening parenthesis instead of
        // a comma; both callers check this first.
        for (int type : types) {
            selection.append(type).append(',');
        }
        selection.deleteCharAt(selection.length() - 1);
        selection.append(')');
        selection.append(" AND Contact.status NOT IN ('0','d','h')");
        selection.append(" AND Contact.userId=?");
        // The ids are escaped with DatabaseUtils.sqlEscapeString, which quotes each value and
        // doubles any quote inside it, and are left out with NOT IN both from the main selection
        // and from the children-count filter.
        if (null != additional && additional.length > 0) {
            selection.append(" AND Contact.contactId NOT IN (");
            exlution.append(" AND Contact.contactId NOT IN (");
            for (String include : additional) {
                String quoted = DatabaseUtils.sqlEscapeString(include);
                selection.append(quoted).append(',');
                exlution.append(quoted).append(',');
            }
            selection.deleteCharAt(selection.length() - 1);
            selection.append(')');
            exlution.deleteCharAt(exlution.length() - 1);
            exlution.append(')');
        }
        // The exclude types go only into the children-count filter, as a type IN list; they do not
        // narrow the main selection.
        if (null != exclude && exclude.length > 0) {
            exlution.append(" AND Contact.type IN (");
            for (int type : exclude) {
                exlution.append(type).append(',');
            }
            exlution.deleteCharAt(exlution.length() - 1);
            exlution.append(')');
        }
        String[] whereArgs = null;
        boolean existAdditions = additionalArgs != null;
        int idx = 0;
        int additionalArgsLen = existAdditions ? additionalArgs.length : 0;
        // the leading arguments carry the children count filter
        if (exlution.length() > 0) {
            // With a filter the array starts with the marker "childCountWhere", the filter string
            // and two userIds; without one it starts with two userIds. Either way one more userId
            // slot and then the additionalArgs follow.
            whereArgs = new String[5 + additionalArgsLen];
            whereArgs[idx++] = "childCountWhere";
            whereArgs[idx++] = exlution.toString();
            whereArgs[idx++] = userId;
            whereArgs[idx++] = userId;
        } else {
            whereArgs = new String[3 + additionalArgsLen];
            whereArgs[idx++] = userId;
            whereArgs[idx++] = userId;
        }
        // The slot just before additionalArgs belongs to the selection's Contact.userId=?. With a
        // filter and two additionalArgs the length is 7, so index 4 gets userId and 5 and 6 the
        // extra arguments; with neither, the length is 3 and index 2 gets it.
        whereArgs[whereArgs.length - 1 - additionalArgsLen] = userId;
        // addition is appended after Contact.userId=?, so its placeholders come last, matching the
        // additionalArgs copied to the end of the array.
        if (null != addition) {
            selection.append(" AND ");
            selection.append(addition);
        }
        if (existAdditions && additionalArgsLen > 0) {
            System.arraycopy(additionalArgs, 0, whereArgs, whereArgs.length - additionalArgsLen, additionalArgsLen);
        }
        return queryRowsOrdered(context, ContactUris.contactWithChildrenCountUri, projection, selection.toString(), whereArgs,
                "Contact.type DESC,Contact.quanPin COLLATE NOCASE  ASC");
    }

    /**
     * Loads one contact through the org join, with fillOrgName true so position 13, Org.name,
     * fills orgName. Null when the user has no such contact.
     */
    public static Contact getContactDetail(Context context, String contactId, String userId) {
        Contact contact = null;
        Cursor contactCursor = queryRows(context, ContactUris.contactJoinOrgContactUri, detailProjection, "Contact.contactId=? AND Contact.userId=?", new String[] {
                contactId, userId });
        if (hasFirstRow(contactCursor)) {
            contact = new Contact();
            fillFromCursor(contactCursor, contact, true);
        }
        closeCursor(contactCursor);
        return contact;
    }

    /**
     * Returns the first contact with a relation '5' row under a contact whose orgId is orgId, all
     * three levels filtered to status other than '0' and 'd'. Read with listProjection through
     * fillBasic. The arguments follow the nesting: outer userId, relation userId, then userId and
     * orgId for the innermost query.
     */
    public static Contact findOwnerContact(Context context, String orgId, String userId) {
        Contact contact = null;
        StringBuilder selection = new StringBuilder();
        selection.append("userId=? AND ");
        selection.append("status NOT IN('0','d') AND ");
        selection.append("contactId IN (");
        selection.append(" SELECT contactId FROM ");
        selection.append("ContactRelation");
        selection.append(" WHERE userId=? AND ");
        selection.append("status NOT IN('0','d') AND ");
        selection.append("relation='5' AND ");
        selection.append("parentContactId IN (");
        selection.append(" SELECT contactId FROM ");
        selection.append("Contact WHERE ");
        selection.append("userId=? AND orgId=? AND ");
        selection.append("status NOT IN('0','d')");
        selection.append(")");
        selection.append(")");
        Cursor cursor = queryRows(context, contactUri, listProjection, selection.toString(), new String[] {
                userId, userId, userId, orgId });
        if (hasFirstRow(cursor)) {
            contact = new Contact();
            fillBasic(cursor, contact);
        }
        closeCursor(cursor);
        return contact;
    }

    /**
     * Reads the type column of one contact and hands the cursor to getIntOrDefault with result, 1
     * here and -1 in countRelationDown; the two methods differ only in this value.
     */
    public static int countRelationUp(Context context, String contactId, String userId) {
        int result = 1;
        Cursor cursor = queryRows(context, contactUri, typeColumn, "contactId=? AND userId=?", new String[] {
                contactId, userId });
        return getIntOrDefault(cursor, result);
    }

    public static int countRelationDown(Context context, String contactId, String userId) {
        int result = -1;
        Cursor cursor = queryRows(context, contactUri, typeColumn, "contactId=? AND userId=?", new String[] {
                contactId, userId });
        return getIntOrDefault(cursor, result);
    }

    /**
     * ids is one contact id here, bound to contactId=?; the name is read from the first row by
     * getFirstString.
     */
    public static String getNameById(Context context, String ids, String userId) {
        String name = null;
        Cursor cursor = queryRows(context, contactUri, nameProjection, "contactId=? AND userId=?", new String[] {
                ids, userId });
        name = getFirstString(cursor);
        return name;
    }

    public static String getOrgIdById(Context context, String ids, String userId) {
        String name = null;
        Cursor cursor = queryRows(context, contactUri, orgIdProjection, "contactId=? AND userId=?", new String[] {
                ids, userId });
        name = getFirstString(cursor);
        return name;
    }

    /**
     * Climbs two levels: the inner query finds the given organisation's orgId and the outer one
     * returns that row's orgId. If contact A has orgId B and B has orgId C, the result is C.
     */
    public static String getParentOrgId(Context context, String orgId, String userId) {
        String result = null;
        Cursor cursor = queryRows(context, contactUri, orgIdProjection, "contactId=(SELECT orgId FROM Contact WHERE contactId=? AND userId=?) AND userId=?", new String[] {
                orgId, userId, userId });
        result = getFirstString(cursor);
        return result;
    }

    /**
     * Takes the orgId of the first type 11 row whose status is not '0' or 'd', in whatever order
     * the provider returns, since there is no ORDER BY. Returns an empty string, not null, when
     * there is none.
     */
    public static String getGroupOrgId(Context context, String userId) {
        StringBuilder selection = new StringBuilder();
        selection.append("userId=? AND ");
        selection.append("type=? AND ");
        selection.append("status NOT IN ('0','d')");
        Cursor cursor = queryRows(context, contactUri, new String[] { "orgId" }, selection.toString(),
                new String[] { userId, String.valueOf(11) });
        String result = "";
        if (0 < getRowCount(cursor)) {
            cursor.moveToFirst();
            result = cursor.getString(0);
        }
        closeCursor(cursor);
        return result;
    }

    /**
     * Maps each given contact id to its joined Org.name through queryContactsCursor with no type
     * filter and no company clause; the status filter still applies. Null for null or empty ids or
     * no rows; the finally block closes the cursor.
     */
    public static HashMap<String, String> mapIdToName(Context context, String[] ids, String userId) {
        HashMap<String, String> map = null;
        if (ids != null && ids.length > 0) {
            Cursor cursor = queryContactsCursor(contactNameOrgProjection, ContactUris.contactJoinOrgContactUri, context, null, ids, null, null, null, false, userId);
            try {
                if (0 < getRowCount(cursor)) {
                    map = new HashMap<String, String>();
                    for (; cursor.moveToNext();) {
                        map.put(cursor.getString(0), cursor.getString(1));
                    }
                }
            } finally {
                closeCursor(cursor);
            }
        }
        return map;
    }

    /**
     * Checks for the row without a status filter, so rows of any status count.
     */
    public static boolean existsContact(Context pContext, String contactId, String userId) {
        boolean pResult;
        Cursor c = queryRows(pContext, contactUri, COUNT_COLUMNS, "contactId=? AND userId=?", new String[] {
                contactId, userId });
        pResult = hasRows(c);
        return pResult;
    }

    /**
     * The selection is null and the three userIds are all taken by the query behind
     * contactClassParentCountUri. Rows are sorted by quanPin descending and case-sensitively. With
     * prune true, rows of type 2 or 11 with childrenCount 0 or below are dropped. Null when
     * nothing is read.
     */
    public static ArrayList<Contact> listContactsSorted(Context context, String userId, boolean prune) {
        ArrayList<Contact> contacts = null;
        Cursor cursor = queryRowsOrdered(context, ContactUris.contactClassParentCountUri, childCountFullProjection, null, new String[] {
                userId, userId, userId },
                "quanPin DESC");
        if (0 < getRowCount(cursor)) {
            contacts = new ArrayList<Contact>();
            for (; cursor.moveToNext();) {
                int type = cursor.getInt(3);
                int childrenCount = cursor.getInt(9);
                if (prune && (childrenCount <= 0 && (type == 2 || type == 11))) {
                    continue;
                }
                Contact contact = new Contact();
                contact.contactId = cursor.getString(0);
                contact.name = cursor.getString(1);
                contact.avatar = cursor.getString(2);
                contact.type = type;
                contact.mobile = cursor.getString(4);
                contact.quanPin = cursor.getString(5);
                contact.position = cursor.getString(6);
                contact.companyId = cursor.getString(7);
                contact.childrenCount = childrenCount;
                contact.orgId = cursor.getString(8);
                contacts.add(contact);
            }
        }
        closeCursor(cursor);
        return contacts;
    }

    public static ArrayList<Contact> listByRelationAndType(Context context, String contactId,
                                                           String userId) {
        // Passes type 1 to listChildContacts, so the result is the type 1 children of contactId.
        return listChildContacts(context, contactId, userId, 1);
    }

    /**
     * Lists type 11 contacts that are the orgId of a type 12 contact whose own orgId is a type 11
     * contact; the GROUP BY inside the subquery yields each orgId once.
     */
    public static ArrayList<Contact> listSubOrgs(Context context, String userId) {
        ArrayList<Contact> contacts = null;
        StringBuilder selection = new StringBuilder();
        selection.append("type=?");
        selection.append(" AND status NOT IN ('0','d')");
        selection.append(" AND contactId IN (");
        selection.append("SELECT orgId FROM Contact WHERE ");
        selection.append("orgId IN (");
        selection.append("SELECT contactId FROM Contact WHERE ");
        selection.append("type=? AND userId=?");
        selection.append(" AND status NOT IN ('0','d')");
        selection.append(")");
        selection.append(" AND type=? AND userId=? GROUP BY orgId");
        selection.append(")");
        selection.append(" AND userId=?");
        // The order follows the nesting: outer type 11, then 11 and userId for the innermost
        // query, 12 and userId for the middle one, userId for the outer.
        Cursor cursor = queryRowsOrdered(context, contactUri, listProjection, selection.toString(), new String[] {
                String.valueOf(11), String.valueOf(11), userId,
                String.valueOf(12), userId, userId
        }, "quanPin COLLATE NOCASE  ASC");
        contacts = readList(cursor);
        return contacts;
    }

    /**
     * Climbs two levels from contactId: the type 11 parents it has through relation rows, then the
     * type 10 contacts that are their orgId. Read with orgProjection through the org join, sorted
     * by pinyin ignoring case. Null when there is none.
     */
    public static ArrayList<Contact> listTopOrgsOfContact(Context context, String contactId,
                                                          String userId) {
        StringBuilder selection = new StringBuilder();
        selection.append("Contact.contactId IN ( SELECT ");
        selection.append("orgId FROM Contact");
        selection.append(" WHERE  contactId IN (");
        selection.append(" SELECT parentContactId FROM ");
        selection.append("ContactRelation WHERE ");
        selection.append("userId=? AND ");
        selection.append("contactId=? AND ");
        selection.append("status  NOT IN ('0','d')");
        selection.append(") AND ");
        selection.append("userId=? AND ");
        selection.append("status  NOT IN ('0','d')");
        selection.append(" AND type='11'");
        selection.append(") AND ");
        selection.append("Contact.userId=? AND ");
        selection.append("Contact.status  NOT IN ('0','d')");
        selection.append(" AND Contact.type='10'");
        String[] selectionArgs = { userId, contactId, userId, userId };
        Cursor cursor = queryRowsOrdered(context, ContactUris.contactJoinOrgContactUri, orgProjection, selection.toString(),
                selectionArgs, "Contact.quanPin COLLATE NOCASE  ASC");
        ArrayList<Contact> contacts = null;
        if (0 < getRowCount(cursor)) {
            contacts = new ArrayList<Contact>();
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contacts.add(contact);
                contact.contactId = cursor.getString(0);
                contact.name = cursor.getString(1);
                contact.avatar = cursor.getString(2);
                contact.type = cursor.getInt(3);
                contact.mobile = cursor.getString(4);
                contact.quanPin = cursor.getString(5);
                contact.companyId = cursor.getString(7);
                contact.position = cursor.getString(6);
                contact.orgName = cursor.getString(8);
                contact.orgId = cursor.getString(9);
            }
        }
        closeCursor(cursor);
        return contacts;
    }

    /**
     * Lists type 1 contacts related, with a relation other than '3', through a ContactRelation row
     * whose info matches the LIKE pattern built by likePattern, newest contactId first by the
     * descending order.
     */
    public static ArrayList<Contact> listByInfoSearch(Context context, String userId, String info) {
        StringBuilder order = new StringBuilder();
        order.append("Contact.contactId DESC ");
        StringBuilder selection = new StringBuilder();
        selection.append("contactId IN (");
        selection.append(" SELECT contactId FROM ContactRelation");
        selection.append(" WHERE info LIKE ?");
        selection.append(" AND userId=?");
        selection.append(" AND (relation!='3' OR relation IS NULL)");
        selection.append(" AND status NOT IN ('0','d')");
        selection.append(")");
        selection.append(" AND type=? AND userId=?");
        selection.append(" AND ((Contact.companyId!='0' AND Contact.companyId!='' AND Contact.companyId IS NOT NULL) OR Contact.type=0)");
        String[] selectionArgs =
                { likePattern(info), userId,
                        String.valueOf(1), userId
                };
        Cursor contactCursor =
                queryRowsOrdered(context, contactUri, listProjection, selection.toString(),
                        selectionArgs, order.toString());
        ArrayList<Contact> contacts = readList(contactCursor);
        return contacts;
    }

    /**
     * Lists type 13 contacts under the type 12 contacts of orgId, optionally narrowed by keyword
     * against name, quanPin or mobile. The argument array must mirror the clauses: five values
     * without a keyword and eight with one, where the same pattern fills the three LIKE
     * placeholders. The given orgName is copied into each result. Null when there is none.
     */
    public static ArrayList<Contact> searchOrgMembers(Context context, String orgId, String userId,
                                                      String orgName, String keyword) {
        StringBuilder selection = new StringBuilder();
        selection.append("orgId IN (SELECT contactId FROM Contact WHERE orgId=? AND type=? AND status NOT IN ('0','d') AND userId=?)");
        selection.append(" AND type=?");
        selection.append(" AND status NOT IN ('0','d')");
        if (!StringUtil.isEmpty(keyword)) {
            selection.append(" AND (name LIKE ? OR ");
            selection.append("quanPin LIKE ? OR ");
            selection.append("mobile LIKE ?)");
        }
        selection.append(" AND userId=?");
        String[] selectionArgs;
        if (StringUtil.isEmpty(keyword)) {
            selectionArgs = new String[] { orgId, String.valueOf(12), userId, String.valueOf(13), userId };
        } else {
            String pattern = likePattern(keyword);
            selectionArgs = new String[] { orgId, String.valueOf(12), userId, String.valueOf(13),
                    pattern, pattern, pattern, userId };
        }
        Cursor cursor = queryRowsOrdered(context, contactUri, listProjection, selection.toString(),
                selectionArgs, "quanPin COLLATE NOCASE  ASC");
        ArrayList<Contact> contacts = null;
        if (0 < getRowCount(cursor)) {
            contacts = new ArrayList<Contact>();
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contacts.add(contact);
                fillBasic(cursor, contact);
                contact.orgName = orgName;
            }
        }
        closeCursor(cursor);
        return contacts;
    }

    /**
     * Lists contacts that are MsgMember rows of appId with memberType; hasSelf false leaves out
     * the user's own row. Each of the four argument arrays follows the placeholders: appId,
     * memberType, userId for memberUserId when hasSelf is false, the MsgMember userId, the keyword
     * pattern twice when a keyword is given, then the contact's userId. For hasSelf false and no
     * keyword that is five values.
     */
    public static ArrayList<Contact> listMsgMembers(Context context, String appId, String userId,
                                                    String memberType, String keyword, boolean hasSelf) {
        ArrayList<Contact> pResult = null;
        StringBuilder selection = new StringBuilder();
        selection.append("contactId IN (");
        selection.append("SELECT memberUserId FROM MsgMember");
        selection.append(" WHERE appId=?");
        selection.append(" AND memberType=?");
        if (!hasSelf) {
            selection.append(" AND memberUserId!=?");
        }
        selection.append(" AND status NOT IN ('0','d')");
        selection.append(" AND userId=?");
        selection.append(")");
        selection.append(" AND status NOT IN ('0','d')");
        if (!StringUtil.isEmpty(keyword)) {
            selection.append(" AND (name LIKE ?");
            selection.append(" OR quanPin LIKE ?)");
        }
        selection.append(" AND userId=?");
        String[] selectionArgs = null;
        if (StringUtil.isEmpty(keyword)) {
            if (!hasSelf) {
                selectionArgs = new String[] { appId, memberType, userId, userId, userId };
            } else {
                selectionArgs = new String[] { appId, memberType, userId, userId };
            }
        } else {
            // keyword is replaced by its LIKE pattern, and the same pattern fills both the name
            // and the quanPin placeholder.
            keyword = likePattern(keyword);
            if (!hasSelf) {
                selectionArgs =
                        new String[] { appId, memberType, userId, userId, keyword, keyword, userId };
            } else {
                selectionArgs = new String[] { appId, memberType, userId, keyword, keyword, userId };
            }
        }
        String orderBy = "quanPin COLLATE NOCASE  ASC";
        Cursor contacts =
                queryRowsOrdered(context, contactUri, listProjection, selection.toString(),
                        selectionArgs, orderBy);
        pResult = readList(contacts);
        return pResult;
    }

    /**
     * The user's contacts of these types among ids (all of them for null ids), by name.
     */
    public static ArrayList<Contact> listContactsAlt(Context context, String userId, String[] ids,
                                                     int[] types) {
        // types may also be null, which drops the type clause; the company clause is off, and the
        // status filter from queryContactsCursor always applies.
        Cursor cursor = queryContactsCursor(listProjection, contactUri, context, types, ids, null,
                null, "quanPin COLLATE NOCASE  ASC", false, userId);
        return readList(cursor);
    }

    /**
     * The contacts the user has a chat with, by name; null when there is none.
     */
    public static ArrayList<Contact> listIMSessionContacts(Context context, String userId) {
        // Unlike listSessionContacts there is no type or company filter, and a NULL status counts
        // as well as any status other than '0' or 'd'.
        Cursor cursor = queryRowsOrdered(context, contactUri, listProjection,
                "contactId IN (SELECT contactId FROM IMSession WHERE userId=?) AND (status NOT IN ('0','d') OR status IS NULL) AND userId=?",
                new String[] { userId, userId }, "quanPin COLLATE NOCASE  ASC");
        return readList(cursor);
    }

    /**
     * Each of these organisations mapped to the organisation it belongs to (its orgId); null
     * when none is stored.
     */
    public static HashMap<String, String> queryOrgIdMap(Context context, String[] orgIds,
                                                       String userId) {
        HashMap<String, String> map = null;
        if (orgIds == null || orgIds.length == 0) {
            return map;
        }
        StringBuilder selection = new StringBuilder();
        // buildSelectionArgs writes the IN clause for orgIds and the userId match into selection
        // and returns the matching arguments.
        String[] args = buildSelectionArgs(selection, "contactId", orgIds, "userId", userId);
        Cursor cursor = queryRows(context, contactUri, contactOrgProjection, selection.toString(), args);
        try {
            if (getRowCount(cursor) > 0) {
                map = new HashMap<String, String>();
                while (cursor.moveToNext()) {
                    // Keys are the given ids and values their stored orgId; ids the user has no
                    // row for are absent.
                    map.put(cursor.getString(0), cursor.getString(1));
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return map;
    }

    /**
     * The number of the user's live contacts of each of these types; null when there is none.
     */
    public static SparseIntArray countByTypes(Context context, int[] types, String userId) {
        SparseIntArray counts = null;
        if (types == null || types.length == 0) {
            return counts;
        }
        StringBuilder selection = new StringBuilder("type");
        // For types {1, 12} the arguments are ["1", "12", userId]: one per type, matched by the
        // placeholders appended after "type", then userId.
        String[] args = new String[types.length + 1];
        for (int i = 0; i < types.length; i++) {
            args[i] = String.valueOf(types[i]);
        }
        appendPlaceholders(types.length, selection);
        // Unlike countByType there is no company clause, status 'h' is counted, and a NULL status
        // counts too.
        selection.append(" AND (status NOT IN ('0','d') OR status IS NULL) AND userId=?");
        args[types.length] = userId;
        Cursor cursor = queryRows(context, ContactUris.contactGroupByTypeUri,
                new String[] { "type", "COUNT(1)" }, selection.toString(), args);
        try {
            if (getRowCount(cursor) > 0) {
                counts = new SparseIntArray();
                while (cursor.moveToNext()) {
                    counts.put(cursor.getInt(0), cursor.getInt(1));
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return counts;
    }

    public static ArrayList<Contact> listContactsByIdsPlain(Context context, String[] ids,
                                                            String userId) {
        ArrayList<Contact> pResult = null;
        // Delegates with a null order, so the rows come in the provider's default order.
        pResult = listByIdsSorted(context, ids, userId, null);
        return pResult;
    }

    /**
     * Looks up the given ids with no type filter and no company clause, read with readListWithOrg
     * so childrenCount is -1. Null for null or empty ids.
     */
    public static ArrayList<Contact> listAllByIds(Context context, String[] ids, String pUserId) {
        ArrayList<Contact> pResult = null;
        if (ids != null && ids.length > 0) {
            Cursor searchCursor =
                    queryContactsCursor(basicOrgProjection, contactUri, context, null, ids, null,
                            null, null, false, pUserId);
            pResult = readListWithOrg(searchCursor);
        }
        return pResult;
    }

    /**
     * Lists type 1 and type 12 contacts joined to NodeRelation rows under orgId with relationType
     * equal to relation and a relation among types. Arguments: userId, orgId, relation, then the
     * types values. Null for null or empty types or no rows.
     */
    public static ArrayList<Contact> listNodeRelations(Context context, String orgId,
                                                       String userId, String relation, String[] types) {
        ArrayList<Contact> result = null;
        if (types != null && types.length > 0) {
            StringBuilder selection = new StringBuilder();
            selection.append("Contact.userId=?");
            selection.append(" AND (Contact.type=1 OR Contact.type=12)");
            selection.append(" AND NodeRelation.parentContactId=?");
            selection.append(" AND NodeRelation.relationType=?");
            selection.append(" AND NodeRelation.relation");
            int typeSize = types.length;
            appendPlaceholders(typeSize, selection);
            selection.append(" AND Contact.status NOT IN ('0','d','h')");
            selection.append(" AND ((Contact.companyId!='0' AND Contact.companyId!='' AND Contact.companyId IS NOT NULL) OR Contact.type=0)");
            String[] selectionArgs = new String[3 + typeSize];
            int argIdx = 0;
            selectionArgs[argIdx++] = userId;
            selectionArgs[argIdx++] = orgId;
            selectionArgs[argIdx++] = relation;
            System.arraycopy(types, 0, selectionArgs, argIdx, typeSize);
            Cursor contactCursor = queryRows(context, ContactUris.contactJoinNodeRelationUri, nodeRelationProjection, selection.toString(), selectionArgs);
            if (0 < getRowCount(contactCursor)) {
                result = new ArrayList<Contact>();
                for (; contactCursor.moveToNext();) {
                    Contact contact = new Contact();
                    result.add(contact);
                    fillFromCursor(contactCursor, contact, false);
                    contact.relation = contactCursor.getString(13);
                    contact.relationId = contactCursor.getLong(14);
                }
            }
            closeCursor(contactCursor);
        }
        return result;
    }

    public static ArrayList<String> listContactIds(Context context, String[] ids, int[] types,
                                                   String userId) {
        // ids and types may be null, which drops those clauses; the company clause is on.
        return BaseDao.getStringList(queryContactsCursor(contactIdProjection, contactUri, context, types, ids, null, null, null, true, userId), false);
    }

    /**
     * Returns the parent ids of relation rows whose info equals info exactly; a non-empty
     * contactId also limits them to that child. The argument list grows in the same order the
     * clauses are appended.
     */
    public static ArrayList<String> listParentIdsByInfo(Context context, String info,
                                                        String contactId, String userId) {
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<String>();
        boolean hasContactId = !StringUtil.isEmpty(contactId);
        selection.append("contactId IN (  SELECT parentContactId FROM ContactRelation WHERE status NOT IN ('0','d','h') AND userId=? AND info=?");
        selectionArgs.add(userId);
        selectionArgs.add(info);
        if (hasContactId) {
            selection.append(" AND contactId=?");
            selectionArgs.add(contactId);
        }
        selection.append(")");
        Cursor cursor = queryRows(context, contactUri, contactIdProjection, selection.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]));
        return BaseDao.getStringList(cursor, false);
    }

    /**
     * Lists contacts of type type under the contacts whose orgId is orgId, without any
     * ContactProperty row keyed 'o_vcard'. The arguments follow the clauses: userId and type, then
     * userId and orgId for the org subquery, then userId for the property subquery.
     */
    public static ArrayList<Contact> listByOrgNoVcard(Context context, String orgId, String userId, String type) {
        ArrayList<Contact> contacts = null;
        StringBuilder selection = new StringBuilder();
        selection.append("userId=? AND ");
        selection.append("type=? AND ");
        selection.append("status NOT IN('0','d') AND ");
        selection.append("orgId IN (");
        selection.append(" SELECT contactId");
        selection.append(" FROM Contact");
        selection.append(" WHERE userId=? AND ");
        selection.append("orgId=? AND ");
        selection.append("status NOT IN('0','d')");
        selection.append(") AND ");
        selection.append("contactId NOT IN (");
        selection.append(" SELECT contactId");
        selection.append(" FROM ContactProperty");
        selection.append(" WHERE userId=? AND ");
        selection.append("status NOT IN('0','d') AND ");
        selection.append("key='o_vcard'");
        selection.append(")");
        String[] selectionArgs =
                new String[] { userId, type,
                        userId, orgId,
                        userId
                };
        Cursor membersCursor =
                queryRowsOrdered(context, contactUri, listProjection, selection.toString(),
                        selectionArgs, "quanPin");
        contacts = readList(membersCursor);
        return contacts;
    }

    /**
     * The same selection as listByOrgNoVcard with NOT IN turned into IN, so only contacts with an
     * 'o_vcard' property row match. The given orgName is copied into each result.
     */
    public static ArrayList<Contact> listByOrgWithVcard(Context context, String orgId, String userId,
                                                        String type, String orgName) {
        ArrayList<Contact> contacts = null;
        StringBuilder selection = new StringBuilder();
        selection.append("userId=? AND ");
        selection.append("type=? AND ");
        selection.append("status NOT IN('0','d') AND ");
        selection.append("orgId IN (");
        selection.append(" SELECT contactId");
        selection.append(" FROM Contact");
        selection.append(" WHERE userId=? AND ");
        selection.append("orgId=? AND ");
        selection.append("status NOT IN('0','d')");
        selection.append(") AND ");
        selection.append("contactId  IN (");
        selection.append(" SELECT contactId");
        selection.append(" FROM ContactProperty");
        selection.append(" WHERE userId=? AND ");
        selection.append("status NOT IN('0','d') AND ");
        selection.append("key='o_vcard'");
        selection.append(")");
        String[] selectionArgs =
                new String[] { userId, type,
                        userId, orgId,
                        userId
                };
        Cursor membersCursor =
                queryRowsOrdered(context, contactUri, listProjection, selection.toString(),
                        selectionArgs, "quanPin");
        if (0 < getRowCount(membersCursor)) {
            contacts = new ArrayList<Contact>();
            for (; membersCursor.moveToNext();) {
                Contact contact = new Contact();
                fillBasic(membersCursor, contact);
                contact.orgName = orgName;
                contacts.add(contact);
            }
        }
        closeCursor(membersCursor);
        return contacts;
    }

    /**
     * Matches the exact status and type given, among contacts whose orgId is a child, through a
     * relation row, of pParentContactId. The arguments follow the clauses: userId, status, type,
     * then userId and parent for the subquery.
     */
    public static ArrayList<Contact> listByStatusAndRelation(Context context, String pParentContactId,
                                                             String pUserId, String pStatus, String pType) {
        ArrayList<Contact> nList = null;
        StringBuilder selection = new StringBuilder();
        selection.append("userId=? AND ");
        selection.append("status=? AND ");
        selection.append("type=? AND ");
        selection.append("orgId IN (");
        selection.append(" SELECT contactId");
        selection.append(" FROM ContactRelation");
        selection.append(" WHERE userId=? AND ");
        selection.append("parentContactId=? AND ");
        selection.append("status NOT IN('0','d')");
        selection.append(")");
        String[] selectionArgs =
                new String[] { pUserId, pStatus, pType,
                        pUserId, pParentContactId
                };
        Cursor membersCursor =
                queryRowsOrdered(context, contactUri, listProjection, selection.toString(),
                        selectionArgs, "quanPin");
        if (0 < getRowCount(membersCursor)) {
            nList = new ArrayList<Contact>();
            for (; membersCursor.moveToNext();) {
                Contact contact = new Contact();
                fillBasic(membersCursor, contact);
                nList.add(contact);
            }
        }
        closeCursor(membersCursor);
        return nList;
    }

    /**
     * The same selection and arguments as listByStatusAndRelation, counted instead of listed.
     */
    public static int countByStatusAndRelation(Context context, String pParentContactId,
                                               String pUserId, String pStatus, String pType) {
        StringBuilder selection = new StringBuilder();
        selection.append("userId=? AND ");
        selection.append("status=? AND ");
        selection.append("type=? AND ");
        selection.append("orgId IN (");
        selection.append(" SELECT contactId");
        selection.append(" FROM ContactRelation");
        selection.append(" WHERE userId=? AND ");
        selection.append("parentContactId=? AND ");
        selection.append("status NOT IN('0','d')");
        selection.append(")");
        String[] selectionArgs =
                new String[] { pUserId, pStatus, pType,
                        pUserId, pParentContactId
                };
        Cursor countCursor = queryRows(context, contactUri, COUNT_COLUMNS, selection.toString(),
                selectionArgs);
        return getFirstInt(countCursor);
    }

    /**
     * Reads the eight listProjection columns in their order; the other fields, including userId,
     * are left as they were.
     */
    private static void fillBasic(Cursor cursor, Contact contact) {
        int i = 0;
        contact.contactId = cursor.getString(i++);
        contact.name = cursor.getString(i++);
        contact.avatar = cursor.getString(i++);
        contact.type = cursor.getInt(i++);
        contact.position = cursor.getString(i++);
        contact.mobile = cursor.getString(i++);
        contact.orgId = cursor.getString(i++);
        contact.quanPin = cursor.getString(i++);
    }

    /**
     * Needs non-empty types and ids, or returns null; uses the company clause, higher type first,
     * and readListWithOrg, so childrenCount is -1.
     */
    public static ArrayList<Contact> listContactsWithOrgByIds(Context context, String userId,
                                                              String[] ids, int[] types) {
        ArrayList<Contact> nList = null;
        if (types != null && types.length > 0 && ids != null && ids.length > 0) {
            Cursor membersCursor = queryContactsCursor(basicOrgProjection, contactUri, context, types, ids, null, null, "type DESC,quanPin COLLATE NOCASE  ASC", true, userId);
            nList = readListWithOrg(membersCursor);
        }
        return nList;
    }

    /**
     * Looks up the given ids with no type filter and no company clause, ordered by pOrderBy; a
     * null order leaves it to the provider. Null for null or empty ids.
     */
    public static ArrayList<Contact> listByIdsSorted(Context context, String[] ids,
                                                     String pUserId, String pOrderBy) {
        ArrayList<Contact> nList = null;
        if (ids != null && ids.length > 0) {
            Cursor membersCursor =
                    queryContactsCursor(listProjection, contactUri, context, null, ids, null, null,
                            pOrderBy, false, pUserId);
            nList = readList(membersCursor);
        }
        return nList;
    }
}
