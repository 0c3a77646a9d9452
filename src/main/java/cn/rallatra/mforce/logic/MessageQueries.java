package cn.rallatra.mforce.logic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.MassMessageUris;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app-message queries of the list screens, loaders and widgets. Every value is bound as a
 * "?" argument.
 * <p>
 * List screens whose projection reads the joined columns (Child.*, Statictics.unreadCount,
 * MsgTime.time) query {@link AmUris#selfUnreadGroupByMsgTime}: AppMsg joined with its latest reply
 * (Child), its unread reply count (Statictics) and its end time (MsgTime); that join takes six
 * arguments of its own (appId, userId three times) before those of the selection. The other
 * queries read the AppMsg table ({@link AmUris#uri}) alone.
 * <p>
 * "Deleted" messages have status '0' or 'd'; a root message has no parent (null, "" or "0");
 * localStatus -10 is unread; a message has "started" once its MsgTime 'start' time has passed
 * and "ended" once its 'end' time has.
 */
public final class MessageQueries {

    private static final String TAG = "MessageQueries";

    private static final String NOT_DELETED = "AppMsg.status NOT IN ('0','d')";

    private static final String ROOT = "(AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId=''"
            + " OR AppMsg.parentMsgId='0')";

    /** Types that are not listed: notices of new messages, read notices and share counts. */
    private static final String LISTED_TYPES = "AppMsg.type NOT IN ('9','8','717171_1','717171_2')";

    private static final String UNREAD = "AppMsg.localStatus=-10";

    private static final String DEFAULT_ORDER = "AppMsg.lastModifyTimestamp DESC";

    private MessageQueries() {
    }

    // ---- building blocks ----

    private static final class Where {
        final StringBuilder sql = new StringBuilder();
        final ArrayList<String> args = new ArrayList<String>();

        Where add(String clause, String... values) {
            if (sql.length() > 0) {
                sql.append(" AND ");
            }
            sql.append(clause);
            Collections.addAll(args, values);
            return this;
        }

        /**
         * column IN (?,?,...); an empty list matches nothing.
         */
        Where in(String column, List<String> values) {
            if (values == null || values.isEmpty()) {
                return add("0");
            }
            StringBuilder b = new StringBuilder(column).append(" IN (");
            for (int i = 0; i < values.size(); i++) {
                b.append(i == 0 ? "?" : ",?");
            }
            b.append(')');
            sql.append(sql.length() > 0 ? " AND " : "").append(b);
            args.addAll(values);
            return this;
        }

        Where in(String column, String[] values) {
            return in(column, values == null ? null : java.util.Arrays.asList(values));
        }

        /**
         * summary or preview contains the keyword; nothing for an empty keyword.
         */
        Where keyword(String keyword) {
            if (!StringUtil.isEmpty(keyword)) {
                add("(AppMsg.summary LIKE ? OR AppMsg.preview LIKE ?)", "%" + keyword + "%",
                        "%" + keyword + "%");
            }
            return this;
        }

        String[] argArray(String... leading) {
            String[] all = new String[leading.length + args.size()];
            System.arraycopy(leading, 0, all, 0, leading.length);
            for (int i = 0; i < args.size(); i++) {
                all[leading.length + i] = args.get(i);
            }
            return all;
        }
    }

    private static String memberSubquery(String memberTypeClause) {
        return "AppMsg.msgId IN (SELECT MsgMember.msgId FROM MsgMember WHERE MsgMember.appId=AppMsg.appId"
                + " AND MsgMember.userId=AppMsg.userId AND MsgMember.memberUserId=?"
                + (memberTypeClause == null ? "" : " AND " + memberTypeClause)
                + " AND MsgMember.status NOT IN ('0','d'))";
    }

    private static String timeSubquery(String type, String comparison) {
        return timeSubquery("time", type, comparison);
    }

    private static String timeSubquery(String column, String type, String comparison) {
        return "AppMsg.msgId IN (SELECT MsgTime.msgId FROM MsgTime WHERE MsgTime.appId=AppMsg.appId"
                + " AND MsgTime.userId=AppMsg.userId AND MsgTime.type='" + type + "'"
                + " AND MsgTime.status NOT IN ('0','d') AND MsgTime." + column + comparison + "?)";
    }

    private static Cursor query(Context context, Uri uri, String[] projection, Where where,
            String sortOrder, String... leadingArgs) {
        try {
            return context.getContentResolver().query(uri, projection,
                    where.sql.length() > 0 ? where.sql.toString() : null,
                    where.argArray(leadingArgs), sortOrder);
        } catch (RuntimeException e) {
            AppLogger.logError(TAG, "query error.", e);
            return null;
        }
    }

    /**
     * A list of one app, with the joined latest reply, unread count and end time.
     */
    private static Cursor listQuery(Context context, String[] projection, String appId,
            String userId, Where where, String sortOrder) {
        Where all = new Where().add("AppMsg.appId=?", appId).add("AppMsg.userId=?", userId)
                .add(NOT_DELETED);
        if (where.sql.length() > 0) {
            all.add("(" + where.sql + ")", where.args.toArray(new String[where.args.size()]));
        }
        return query(context, AmUris.selfUnreadGroupByMsgTime, projection, all,
                sortOrder != null ? sortOrder : DEFAULT_ORDER, appId, userId, appId, userId, appId,
                userId);
    }

    private static Where ownedBy(List<String> appIds, String userId) {
        return new Where().in("AppMsg.appId", appIds).add("AppMsg.userId=?", userId)
                .add(NOT_DELETED);
    }

    // ---- lists of one app ----

    /**
     * Root messages of the app, newest change first (or in sortOrder).
     */
    public static Cursor queryRootMsgsWithMsgTime(Context context, String[] projection,
            String appId, String userId, String sortOrder) {
        return listQuery(context, projection, appId, userId,
                new Where().add(ROOT).add(LISTED_TYPES), sortOrder);
    }

    /**
     * Root messages of the app (the children of msgId when one is given) whose summary or preview
     * contains the keyword.
     */
    public static Cursor queryRootMsgsWithSearch(Context context, String[] projection,
            String appId, String msgId, String keyword, String sortOrder, String userId) {
        Where where = new Where();
        if (StringUtil.isEmpty(msgId) || "0".equals(msgId)) {
            where.add(ROOT);
        } else {
            where.add("AppMsg.parentMsgId=?", msgId);
        }
        where.add(LISTED_TYPES).keyword(keyword);
        return listQuery(context, projection, appId, userId, where, sortOrder);
    }

    /**
     * Messages under msgId (root messages when msgId is empty) whose summary contains the keyword.
     */
    public static Cursor queryMsgsWithSummaryFilter(Context context, String[] projection,
            String appId, String msgId, String keyword, String sortOrder, String userId) {
        Where where = new Where().add(LISTED_TYPES);
        if (!StringUtil.isEmpty(msgId) && !"0".equals(msgId)) {
            where.add("AppMsg.parentMsgId=?", msgId);
        } else {
            where.add(ROOT);
        }
        if (!StringUtil.isEmpty(keyword)) {
            where.add("AppMsg.summary LIKE ?", "%" + keyword + "%");
        }
        return listQuery(context, projection, appId, userId, where, sortOrder);
    }

    /**
     * Root messages that carry no content of their own (no summary and no preview).
     */
    public static Cursor queryMsgsWithoutContent(Context context, String[] projection,
            String appId, String userId, String sortOrder) {
        return listQuery(context, projection, appId, userId, new Where().add(ROOT).add(LISTED_TYPES)
                .add("(AppMsg.summary IS NULL OR AppMsg.summary='')")
                .add("(AppMsg.preview IS NULL OR AppMsg.preview='')"), sortOrder);
    }

    /**
     * The replies of msgId created before beforeCreateTime (all when it is 0 or less), one page of
     * pageSize rows.
     */
    public static Cursor queryChildMsgsSince(Context context, String[] projection, String appId,
            String msgId, String userId, String sortOrder, long beforeCreateTime, int pageSize) {
        Where where = new Where().add("AppMsg.appId=?", appId).add("AppMsg.userId=?", userId)
                .add("AppMsg.parentMsgId=?", msgId).add(NOT_DELETED);
        if (beforeCreateTime > 0) {
            where.add("AppMsg.createTimestamp<?", String.valueOf(beforeCreateTime));
        }
        Uri uri = pageSize > 0 ? Uri.withAppendedPath(AmUris.limit, "0," + pageSize) : AmUris.uri;
        return query(context, uri, projection, where, sortOrder);
    }

    /**
     * The system messages (type '8', notices) under ownerId of one category, optionally only those
     * whose summary contains filter.
     */
    public static Cursor querySystemChildMsgs(Context context, String[] projection,
            String ownerId, String category, String filter, String sortOrder) {
        Where where = new Where().add("AppMsg.parentMsgId=?", ownerId).add(NOT_DELETED)
                .add("AppMsg.type='8'");
        if (!StringUtil.isEmpty(category)) {
            where.add("AppMsg.cgId=?", category);
        }
        where.keyword(filter);
        return query(context, AmUris.uri, projection, where, sortOrder);
    }

    /**
     * Root messages of the app whose status is "1" or "4" (open), or "5" or "6" (closed, the
     * history), with an optional search key.
     */
    public static Cursor queryStatusOneOrFourMsgs(Context context, String[] projection,
            String appId, String userId, String sortOrder, String searchKey) {
        return listQuery(context, projection, appId, userId, new Where().add(ROOT).add(LISTED_TYPES)
                .add("AppMsg.status IN ('1','4')").keyword(searchKey), sortOrder);
    }

    public static Cursor queryStatusFiveOrSixMsgs(Context context, String[] projection,
            String appId, String userId, String sortOrder, String searchKey) {
        return listQuery(context, projection, appId, userId, new Where().add(ROOT).add(LISTED_TYPES)
                .add("AppMsg.status IN ('5','6')").keyword(searchKey), sortOrder);
    }

    /**
     * The order messages of the app (type 3001) in the approval group, root level only.
     */
    public static Cursor queryMsgsByTypeAndGroup(Context context, String[] projection,
            String appId, String userId) {
        Where where = new Where().add("AppMsg.appId=?", appId).add("AppMsg.userId=?", userId)
                .add(NOT_DELETED).add(ROOT).add("AppMsg.type='3001'");
        return query(context, AmUris.uri, projection, where, DEFAULT_ORDER);
    }

    /**
     * Root messages under msgId (or at root level) whose extension matches filter (every message
     * when filter is empty); listType "1" keeps the unread ones only.
     */
    public static Cursor queryMsgsByExtensionFilter(Context context, String[] projection,
            String appId, String msgId, String filter, String sortOrder, String userId,
            String listType) {
        Where where = new Where().add(LISTED_TYPES);
        if (StringUtil.isEmpty(msgId) || "0".equals(msgId)) {
            where.add(ROOT);
        } else {
            where.add("AppMsg.parentMsgId=?", msgId);
        }
        if (!StringUtil.isEmpty(filter)) {
            where.add("AppMsg.extension=?", filter);
        }
        if ("1".equals(listType)) {
            where.add(UNREAD);
        }
        return listQuery(context, projection, appId, userId, where, sortOrder);
    }

    /**
     * Messages of the given type in a sales stage (extension = stageId) addressed to toUserId.
     */
    public static Cursor queryAppStageMsgs(Context context, String[] projection, String appId,
            String stageId, String toUserId, String type) {
        Where where = new Where().add("AppMsg.type=?", type).add("AppMsg.extension=?", stageId)
                .add(memberSubquery("MsgMember.memberType='to'"), toUserId);
        return listQuery(context, projection, appId, toUserId, where, DEFAULT_ORDER);
    }

    /**
     * As queryAppStageMsgs, plus the messages without a stage that are still open (status "1").
     */
    public static Cursor queryMsgsByExtensionOrStatus(Context context, String[] projection,
            String appId, String stageId, String toUserId, String type) {
        Where where = new Where().add("AppMsg.type=?", type)
                .add("(AppMsg.extension=? OR ((AppMsg.extension IS NULL OR AppMsg.extension='')"
                        + " AND AppMsg.status='1'))", stageId)
                .add(memberSubquery("MsgMember.memberType='to'"), toUserId);
        return listQuery(context, projection, appId, toUserId, where, DEFAULT_ORDER);
    }

    /**
     * Messages of the given type whose end time lies in [startTime, endTime].
     */
    public static Cursor queryEndedMsgsInTimeRange(Context context, String[] projection,
            String appId, String userId, String startTime, String endTime, String type) {
        Where where = new Where().add("AppMsg.type=?", type)
                .add(timeSubquery("end", ">="), startTime).add(timeSubquery("end", "<="), endTime);
        return listQuery(context, projection, appId, userId, where, "MsgTime.time ASC");
    }

    /**
     * Root messages where memberUserId is a member of memberType (any member when memberType is
     * empty), with a search constraint. ended keeps those whose end time has passed, unended those
     * whose end time has not; unreadOnly keeps the unread ones; the extension and status filters
     * apply when given.
     */
    public static Cursor queryEndedMsgsFiltered(Context context, String[] projection, String appId,
            String memberType, String memberUserId, String sortOrder, String constraint,
            boolean ended, boolean unended, String extension, String status, boolean unreadOnly) {
        String now = cn.rallatra.mforce.utils.TimeFormatUtil.formatFullTime(new java.util.Date());
        Where where = new Where().add(ROOT).add(LISTED_TYPES);
        if (!StringUtil.isEmpty(memberUserId)) {
            where.add(memberSubquery(StringUtil.isEmpty(memberType) ? null
                    : "MsgMember.memberType=?"), memberUserId);
            if (!StringUtil.isEmpty(memberType)) {
                where.args.add(memberType);
            }
        }
        if (ended && !unended) {
            where.add(timeSubquery("end", "<"), now);
        } else if (unended && !ended) {
            where.add("AppMsg.msgId NOT IN (SELECT MsgTime.msgId FROM MsgTime WHERE"
                    + " MsgTime.appId=AppMsg.appId AND MsgTime.userId=AppMsg.userId"
                    + " AND MsgTime.type='end' AND MsgTime.status NOT IN ('0','d')"
                    + " AND MsgTime.time<?)", now);
        }
        if (!StringUtil.isEmpty(extension)) {
            where.add("AppMsg.extension=?", extension);
        }
        if (!StringUtil.isEmpty(status)) {
            where.add("AppMsg.status=?", status);
        }
        if (unreadOnly) {
            where.add(UNREAD);
        }
        where.keyword(constraint);
        return listQuery(context, projection, appId, UserInfo.getInstance().getUserId(), where,
                sortOrder);
    }

    /**
     * Root messages started within [startTime, endTime] (milliseconds, compared with
     * MsgTime.timestamp), with an optional search key.
     */
    public static Cursor queryStartedMsgs(Context context, String[] projection, String appId,
            String searchKey, String sortOrder, String userId, String startTime, String endTime) {
        Where where = new Where().add(ROOT).add(LISTED_TYPES).keyword(searchKey);
        if (!StringUtil.isEmpty(startTime)) {
            where.add(timeSubquery("timestamp", "start", ">="), startTime);
        }
        if (!StringUtil.isEmpty(endTime)) {
            where.add(timeSubquery("timestamp", "start", "<="), endTime);
        }
        return listQuery(context, projection, appId, userId, where, sortOrder);
    }

    /**
     * The plans of a member (contactId, or the user when empty) started within the week range
     * [startTime, endTime] or within the month range [monthStartTime, monthEndTime].
     */
    public static Cursor queryStartedMsgsForMember(Context context, String[] projection,
            String appId, String searchKey, String sortOrder, String userId, String startTime,
            String endTime, String monthStartTime, String monthEndTime, String contactId) {
        Where where = new Where().add(ROOT).add(LISTED_TYPES).keyword(searchKey);
        String member = StringUtil.isEmpty(contactId) ? userId : contactId;
        where.add("(" + memberSubquery(null) + " OR AppMsg.fromUserId=?)", member, member);
        where.add("((" + timeSubquery("start", ">=") + " AND " + timeSubquery("start", "<=")
                + ") OR (" + timeSubquery("start", ">=") + " AND " + timeSubquery("start", "<=")
                + "))", startTime, endTime, monthStartTime, monthEndTime);
        return listQuery(context, projection, appId, userId, where, sortOrder);
    }

    /**
     * Root messages created by personType "creator" (the user sent them) or, for any other
     * member type, where the user is a member of that type; with a search key.
     */
    public static Cursor queryStartedMsgsByCreator(Context context, String[] projection,
            String appId, String searchKey, String sortOrder, String userId, String personType) {
        Where where = new Where().add(ROOT).add(LISTED_TYPES).keyword(searchKey);
        if (StringUtil.isEmpty(personType) || "creator".equals(personType)) {
            where.add("AppMsg.fromUserId=?", userId);
        } else {
            where.add(memberSubquery("MsgMember.memberType=?"), userId, personType);
        }
        return listQuery(context, projection, appId, userId, where, sortOrder);
    }

    /**
     * Unread root messages where contactId (the user when empty) is a member of memberType, with
     * a filter on summary and preview.
     */
    public static Cursor queryStartedMsgsForUnread(Context context, String[] projection,
            String appId, String filter, String sortOrder, String userId, String memberType,
            String contactId) {
        String member = StringUtil.isEmpty(contactId) ? userId : contactId;
        Where where = new Where().add(ROOT).add(LISTED_TYPES).add(UNREAD).keyword(filter)
                .add(memberSubquery("MsgMember.memberType=?"), member, memberType);
        return listQuery(context, projection, appId, userId, where, sortOrder);
    }

    /**
     * Root messages that contactId sent or is a member of.
     */
    public static Cursor queryMsgsByMemberOrFrom(Context context, String[] projection,
            String appId, String contactId, String userId, String sortOrder) {
        Where where = new Where().add(ROOT).add(LISTED_TYPES)
                .add("(AppMsg.fromUserId=? OR " + memberSubquery(null) + ")", contactId, contactId);
        return listQuery(context, projection, appId, userId, where, sortOrder);
    }

    /**
     * The app's root messages that contactId sent or is a member of, newest first.
     */
    public static Cursor queryAppMsgsByUserAndApp(Context context, String appId, String userId,
            String contactId, String[] projection) {
        return queryMsgsByMemberOrFrom(context, projection, appId, contactId, userId,
                DEFAULT_ORDER);
    }

    /**
     * The grade messages (app message data) of one student in one course, group and term: the
     * message group rule holds the student, the category the course, and the extension the term.
     */
    public static Cursor queryMsgsByCgIdAndGroupRule(Context context, String courseId,
            String studentId, String groupId, String termId, String[] projection) {
        Where where = new Where().add("AppMsg.userId=?", UserInfo.getInstance().getUserId())
                .add(NOT_DELETED).add("AppMsg.cgId=?", courseId)
                .add("AppMsg.groupRule=?", studentId);
        if (!StringUtil.isEmpty(groupId)) {
            where.add("AppMsg.appId=?", groupId);
        }
        if (!StringUtil.isEmpty(termId)) {
            where.add("AppMsg.extension=?", termId);
        }
        return query(context, AmUris.uri, projection, where, "AppMsg.createTimestamp DESC");
    }

    /**
     * The attachments of the messages of one app (nodeId), optionally of one extension type, with
     * the joined message columns.
     */
    public static Cursor queryAttachmentsByExtensionType(Context context, String nodeId,
            String userId, String extensionType, String[] projection, String sortOrder) {
        Where where = new Where().add("Attachment.appId=?", nodeId)
                .add("Attachment.userId=?", userId).add(NOT_DELETED);
        if (!StringUtil.isEmpty(extensionType)) {
            where.add("AppMsg.extensionType=?", extensionType);
        }
        return query(context, AmUris.joinAttachment, projection, where, sortOrder);
    }

    /**
     * A query on any provider uri, as the paged loaders build it.
     */
    public static Cursor queryByUri(Context context, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, Uri uri) {
        try {
            return context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    sortOrder);
        } catch (RuntimeException e) {
            AppLogger.logError(TAG, "queryByUri error.", e);
            return null;
        }
    }

    /**
     * Root messages of the app in the organization orgId (their group rule; every organization
     * when orgId is empty), with a search key.
     */
    public static Cursor query(Context context, String[] projection, String appId, String orgId,
            String searchKey, String sortOrder, String userId) {
        Where where = new Where().add(ROOT).add(LISTED_TYPES).keyword(searchKey);
        if (!StringUtil.isEmpty(orgId)) {
            where.add("AppMsg.groupRule=?", orgId);
        }
        return listQuery(context, projection, appId, userId, where, sortOrder);
    }

    /**
     * As query, keeping the open messages only (those whose end time has not passed).
     */
    public static Cursor queryFiltered(Context context, String[] projection, String appId,
            String orgId, String searchKey, String sortOrder, String userId) {
        String now = cn.rallatra.mforce.utils.TimeFormatUtil.formatFullTime(new java.util.Date());
        Where where = new Where().add(ROOT).add(LISTED_TYPES).keyword(searchKey)
                .add("AppMsg.msgId NOT IN (SELECT MsgTime.msgId FROM MsgTime WHERE"
                        + " MsgTime.appId=AppMsg.appId AND MsgTime.userId=AppMsg.userId"
                        + " AND MsgTime.type='end' AND MsgTime.status NOT IN ('0','d')"
                        + " AND MsgTime.time<?)", now);
        if (!StringUtil.isEmpty(orgId)) {
            where.add("AppMsg.groupRule=?", orgId);
        }
        return listQuery(context, projection, appId, userId, where, sortOrder);
    }

    /**
     * Number of root messages of the app.
     */
    public static int queryCount(Context context, String appId, String userId) {
        Where where = new Where().add("AppMsg.appId=?", appId).add("AppMsg.userId=?", userId)
                .add(NOT_DELETED).add(ROOT).add(LISTED_TYPES);
        Cursor cursor = query(context, AmUris.uri, new String[] { "COUNT(*)" }, where, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The messages under msgId (root messages when empty) whose group rule is contactId (every
     * message when empty), with an extra selection of the caller (no arguments of its own).
     */
    public static Cursor queryMsgsByGroupRuleAndTime(Context context, String[] projection,
            String appId, String msgId, String selection, String sortOrder, String userId,
            String contactId) {
        Where where = new Where().add(LISTED_TYPES);
        if (StringUtil.isEmpty(msgId) || "0".equals(msgId)) {
            where.add(ROOT);
        } else {
            where.add("AppMsg.parentMsgId=?", msgId);
        }
        if (!StringUtil.isEmpty(contactId)) {
            where.add("AppMsg.groupRule=?", contactId);
        }
        if (!StringUtil.isEmpty(selection)) {
            where.add("(" + selection + ")");
        }
        return listQuery(context, projection, appId, userId, where, sortOrder);
    }

    // ---- across apps (to-do center) ----

    /**
     * Root messages of the apps whose end time lies after fromTime and up to toTime (either bound
     * left open when null).
     */
    public static Cursor queryMsgsByIdsBetween(Context context, String[] projection,
            ArrayList<String> appIds, String userId, String fromTime, String toTime) {
        Where where = ownedBy(appIds, userId).add(ROOT).add(LISTED_TYPES);
        if (fromTime != null) {
            where.add(timeSubquery("end", ">"), fromTime);
        }
        if (toTime != null) {
            where.add(timeSubquery("end", "<="), toTime);
        }
        return query(context, AmUris.uri, projection, where, DEFAULT_ORDER);
    }

    /**
     * Root messages of the apps that have started by fromTime and not ended by toTime (the ones
     * going on); with toTime null, those starting after fromTime (the future ones).
     */
    public static Cursor queryMsgRootsBetween(Context context, String[] projection,
            ArrayList<String> appIds, String userId, String fromTime, String toTime) {
        Where where = ownedBy(appIds, userId).add(ROOT).add(LISTED_TYPES);
        if (toTime != null) {
            where.add(timeSubquery("start", "<="), fromTime).add(timeSubquery("end", ">="), toTime);
        } else {
            where.add(timeSubquery("start", ">"), fromTime);
        }
        return query(context, AmUris.uri, projection, where, DEFAULT_ORDER);
    }

    /**
     * Root messages of the apps whose end time lies before time (the overdue ones).
     */
    public static Cursor queryMsgsByIdsBefore(Context context, String[] projection,
            ArrayList<String> appIds, String userId, String time) {
        return query(context, AmUris.uri, projection, ownedBy(appIds, userId).add(ROOT)
                .add(LISTED_TYPES).add(timeSubquery("end", "<"), time), DEFAULT_ORDER);
    }

    /**
     * Root messages of the apps around the time window [fromTime, toTime] (either bound open when
     * null): withEnd tests the end time, otherwise the start time; openOnly keeps status "1".
     */
    public static Cursor queryMsgsByIdsAndTimeRange(Context context, String[] projection,
            ArrayList<String> appIds, String userId, String fromTime, String toTime,
            boolean withEnd, boolean openOnly) {
        String type = withEnd ? "end" : "start";
        Where where = ownedBy(appIds, userId).add(ROOT).add(LISTED_TYPES);
        if (fromTime != null) {
            where.add(timeSubquery(type, ">="), fromTime);
        }
        if (toTime != null) {
            where.add(timeSubquery(type, "<="), toTime);
        }
        if (openOnly) {
            where.add("AppMsg.status='1'");
        }
        return query(context, AmUris.uri, projection, where, DEFAULT_ORDER);
    }

    /**
     * Messages of the apps (ids) whose status is one of statuses and where the user is a member of
     * one of the relations (member types).
     */
    public static Cursor queryMsgsByIdsMembersAndStatus(Context context, String[] projection,
            ArrayList<String> ids, String userId, String[] statuses, String[] relations) {
        Where where = ownedBy(ids, userId).add(ROOT).add(LISTED_TYPES)
                .in("AppMsg.status", statuses);
        Where member = new Where().in("MsgMember.memberType", relations);
        where.add("AppMsg.msgId IN (SELECT MsgMember.msgId FROM MsgMember WHERE"
                + " MsgMember.appId=AppMsg.appId AND MsgMember.userId=AppMsg.userId"
                + " AND MsgMember.memberUserId=? AND " + member.sql + ")", userId);
        where.args.addAll(member.args);
        return query(context, AmUris.uri, projection, where, DEFAULT_ORDER);
    }

    /**
     * As queryMsgsByIdsMembersAndStatus, but for messages at any level (replies too), so that a
     * member of a reply counts.
     */
    public static Cursor queryMembersMsgs(Context context, String[] projection,
            ArrayList<String> ids, String userId, String[] statuses, String[] relations) {
        Where where = ownedBy(ids, userId).add(LISTED_TYPES).in("AppMsg.status", statuses);
        Where member = new Where().in("MsgMember.memberType", relations);
        where.add("AppMsg.msgId IN (SELECT MsgMember.msgId FROM MsgMember WHERE"
                + " MsgMember.appId=AppMsg.appId AND MsgMember.userId=AppMsg.userId"
                + " AND MsgMember.memberUserId=? AND " + member.sql + ")", userId);
        where.args.addAll(member.args);
        return query(context, AmUris.uri, projection, where, DEFAULT_ORDER);
    }

    /**
     * Root messages of the apps with one of the statuses.
     */
    public static Cursor queryMsgsByAppIdsAndStatus(Context context, String[] projection,
            ArrayList<String> appIds, String userId, String[] statuses) {
        return query(context, AmUris.uri, projection, ownedBy(appIds, userId).add(ROOT)
                .add(LISTED_TYPES).in("AppMsg.status", statuses), DEFAULT_ORDER);
    }

    /**
     * Unread messages (any level) of the apps.
     */
    public static Cursor queryUnreadMsgsByAppIds(Context context, String[] projection,
            ArrayList<String> appIds, String userId) {
        return query(context, AmUris.uri, projection, ownedBy(appIds, userId).add(LISTED_TYPES)
                .add(UNREAD), DEFAULT_ORDER);
    }

    /**
     * The to-do root messages of the apps, newest change first.
     */
    public static Cursor queryMsgsByTwoIdLists(Context context, ArrayList<String> appIds,
            String userId, ArrayList<String> timeSortedAppIds) {
        return query(context, AmUris.uri, null, ownedBy(appIds, userId).add(ROOT)
                .add(LISTED_TYPES), DEFAULT_ORDER);
    }

    /**
     * As queryMsgsByTwoIdLists, with the messages of the apps in timeSortedAppIds first, those
     * ordered by their creation time.
     */
    public static Cursor queryMsgsByTwoIdListsOrdered(Context context, ArrayList<String> appIds,
            String userId, ArrayList<String> timeSortedAppIds) {
        Where where = ownedBy(appIds, userId).add(ROOT).add(LISTED_TYPES);
        String order = DEFAULT_ORDER;
        if (timeSortedAppIds != null && !timeSortedAppIds.isEmpty()) {
            StringBuilder b = new StringBuilder("CASE WHEN AppMsg.appId IN (");
            for (int i = 0; i < timeSortedAppIds.size(); i++) {
                // app ids are numeric; anything else is left out of the ordering
                String id = timeSortedAppIds.get(i);
                b.append(i == 0 ? "" : ",").append('\'')
                        .append(id == null ? "" : id.replaceAll("[^0-9A-Za-z_]", "")).append('\'');
            }
            b.append(") THEN 0 ELSE 1 END, AppMsg.createTimestamp DESC");
            order = b.toString();
        }
        return query(context, AmUris.uri, null, where, order);
    }

    /**
     * Number of unread root messages of the app addressed to the user.
     */
    public static int countMsgsByRole(Context context, String appId, String userId) {
        Where where = new Where().add("AppMsg.appId=?", appId).add("AppMsg.userId=?", userId)
                .add(NOT_DELETED).add(ROOT).add(LISTED_TYPES).add(UNREAD)
                .add(memberSubquery("MsgMember.memberType='to'"), userId);
        Cursor cursor = query(context, AmUris.uri, new String[] { "COUNT(*)" }, where, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // ---- records ----

    /**
     * The stored data (the message JSON) of the replies of msgId, oldest first. Replies without
     * readable data are left out; the result may be empty but not null.
     */
    public static List<MqttMessage> getMsgDataList(Context context, String appId, String msgId,
            String userId) {
        ArrayList<MqttMessage> list = new ArrayList<MqttMessage>();
        Where where = new Where().add("AppMsg.appId=?", appId).add("AppMsg.userId=?", userId)
                .add("AppMsg.parentMsgId=?", msgId).add(NOT_DELETED);
        Cursor cursor = query(context, AmUris.uri, new String[] { "AppMsg.data" }, where,
                "AppMsg.createTimestamp ASC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String data = cursor.getString(0);
                if (StringUtil.isEmpty(data)) {
                    continue;
                }
                try {
                    MqttMessage message = MqttMessage.parse(data);
                    if (message != null) {
                        list.add(message);
                    }
                } catch (RuntimeException e) {
                    AppLogger.logError(TAG, "getMsgDataList parse error.", e);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static ArrayList<ContactUser> readMembers(Cursor cursor) {
        ArrayList<ContactUser> members = new ArrayList<ContactUser>();
        if (cursor == null) {
            return members;
        }
        try {
            while (cursor.moveToNext()) {
                ContactUser user = new ContactUser();
                user.setMsgId(cursor.getString(0));
                user.setUserId(cursor.getString(1));
                user.setType(cursor.getString(2));
                user.setUserName(cursor.getString(3));
                user.setAvatar(cursor.getString(4));
                user.setStatus(cursor.getString(5));
                user.setUserType(cursor.isNull(6) ? null : String.valueOf(cursor.getInt(6)));
                user.setId(cursor.getString(7));
                members.add(user);
            }
        } finally {
            cursor.close();
        }
        return members;
    }

    private static Cursor queryMembers(Context context, Where where) {
        try {
            return context.getContentResolver().query(MassMessageUris.uri,
                    new String[] { "msgId", "memberUserId", "memberType", "userName", "userAvatar",
                            "status", "userType", "memberId" },
                    where.sql.toString(), where.argArray(), "createTimestamp ASC");
        } catch (RuntimeException e) {
            AppLogger.logError(TAG, "queryMembers error.", e);
            return null;
        }
    }

    /**
     * The members (to, cc, creator ...) of one message, as the message's toUsers.
     */
    public static List<ContactUser> getMsgMemberRecords(Context context, String msgId,
            String appId, String userId) {
        return readMembers(queryMembers(context, new Where().add("msgId=?", msgId)
                .add("appId=?", appId).add("userId=?", userId).add("status NOT IN ('0','d')")));
    }

    /**
     * The "to" and "cc" members of the messages.
     */
    public static ArrayList<ContactUser> getToCcMemberRecords(Context context, String[] msgIds,
            String appId, String userId) {
        return readMembers(queryMembers(context, new Where().in("msgId", msgIds)
                .add("appId=?", appId).add("userId=?", userId).add("memberType IN ('to','cc')")
                .add("status NOT IN ('0','d')")));
    }

    /**
     * The members who praised the messages (member type "praise").
     */
    public static ArrayList<ContactUser> getPraiseMemberRecords(Context context, String[] msgIds,
            String appId, String userId) {
        return readMembers(queryMembers(context, new Where().in("msgId", msgIds)
                .add("appId=?", appId).add("userId=?", userId).add("memberType='praise'")
                .add("status NOT IN ('0','d')")));
    }

    /**
     * Whether the user may see the message: its sender or one of its members.
     */
    public static boolean isMsgVisibleToMember(Context context, String msgId, String appId,
            String userId) {
        Where where = new Where().add("AppMsg.msgId=?", msgId).add("AppMsg.appId=?", appId)
                .add("AppMsg.userId=?", userId).add(NOT_DELETED)
                .add("(AppMsg.fromUserId=? OR " + memberSubquery(null) + ")", userId, userId);
        Cursor cursor = query(context, AmUris.uri, new String[] { "AppMsg.msgId" }, where, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Splits the message ids by the user's part in them: "selected" are those addressed to the
     * user (member type "to"), "pending" those the user is copied on ("cc"); any other id is in
     * neither list.
     */
    public static CategorySelectionState partitionMsgIds(Context context, ArrayList<String> msgIds,
            String appId, String userId) {
        CategorySelectionState state = new CategorySelectionState();
        state.selectedIds = new ArrayList<String>();
        state.pendingIds = new ArrayList<String>();
        if (msgIds == null || msgIds.isEmpty()) {
            return state;
        }
        Cursor cursor = queryMembers(context, new Where().in("msgId", msgIds).add("appId=?", appId)
                .add("userId=?", userId).add("memberUserId=?", userId)
                .add("status NOT IN ('0','d')"));
        if (cursor == null) {
            return state;
        }
        try {
            while (cursor.moveToNext()) {
                String msgId = cursor.getString(0);
                String type = cursor.getString(2);
                if ("to".equals(type)) {
                    if (!state.selectedIds.contains(msgId)) {
                        state.selectedIds.add(msgId);
                    }
                } else if ("cc".equals(type) && !state.pendingIds.contains(msgId)) {
                    state.pendingIds.add(msgId);
                }
            }
        } finally {
            cursor.close();
        }
        return state;
    }
}
