/*
 * Reads and writes message-member rows through the content provider URIs in MassMessageUris. Each
 * row ties a msgId to a member user with a memberType such as 'to', 'cc', 'creator' or 'node',
 * scoped by appId and the owning userId. The static methods build SQL selections with bound args
 * and run them through the BaseDao query helpers. They turn the resulting cursors into MsgMember2
 * objects, MemberItem or MemberSummary values, id lists, maps or booleans. An instance also acts
 * as a row value: setters fill its fields, and fillValues copies only the fields that were set
 * into ContentValues for a write.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.message.MemberInfo;
import cn.rallatra.mforce.logic.message.MemberItem;
import cn.rallatra.mforce.logic.message.MemberSummary;

/**
 * Both a DAO, through its static query methods, and a row holder whose getters satisfy MemberInfo.
 */
public class MsgMember2 extends BaseDao implements MemberInfo  {

    protected static final Uri contentUri = MassMessageUris.uri;
    protected static final String[] PROJECTION_ID = new String[] {"memberId"};
    /**
     * Column order here is read by position in listCcMembers: index 0 memberId, 1 memberUserId, 2
     * userType, 3 userName, 4 title, 5 pmId.
     */
    protected static final String[] PROJECTION_PM = new String[] {
            "memberId", "memberUserId", "userType", "userName", "title", "pmId"};
    /**
     * fillMember reads cursors by position, so any cursor passed to it must use this exact column
     * order; reordering or inserting a column here would shift every field it fills.
     */
    public static final String[] PROJECTION_MSG = new String[] {"memberId", "memberType",
            "memberUserId", "userType", "userName", "userAvatar", "status", "msgId", "readed", "title"};
    /**
     * Same order as PROJECTION_MSG without msgId and title, so readed sits at index 7;
     * toMemberList's fast branch depends on that position.
     */
    public static final String[] PROJECTION_NO_MSG = new String[] {"memberId", "memberType",
            "memberUserId", "userType", "userName", "userAvatar", "status", "readed"};
    private static final String[] COLUMNS_MSG_ID = new String[] {"msgId"};
    private static final String[] COLUMNS_MEMBER_USER_ID = new String[] {"memberUserId"};
    private static final String[] COLUMNS_USER_NAME = new String[] {"userName"};
    private static final String[] COLUMNS_MSG_MEMBER_USER = new String[] {"msgId", "memberUserId"};
    private static final String[] COLUMNS_MSG_MEMBER_TYPE = new String[] {"msgId", "memberUserId", "memberType"};
    /**
     * The DISTINCT keyword is carried inside the column name so the provider query returns each
     * memberUserId once.
     */
    private static final String[] COLUMNS_DISTINCT_MEMBER_USER = new String[] {"DISTINCT memberUserId"};
    private String appId;
    private String msgId;
    private String memberId;
    private String memberType;
    private String memberUserId;
    /**
     * -1 marks "not set", so fillValues leaves userType out of the ContentValues; a real value of
     * -1 can therefore never be written.
     */
    private int userType = -1;
    private String userName;
    private String userAvatar;
    private String time;
    /**
     * Zero means "not set" for fillValues, as it does for lastModifyTimestamp below.
     */
    private long createTimestamp;
    private String status;
    private String readed;
    private long lastModifyTimestamp;
    private String lastTime;
    private String title;
    private String py;
    private String pmId;

    /**
     * Unlike the other readers in this class, this one returns the open cursor, so the caller owns
     * it and must close it. The selfMemberUserId argument is bound to the userId column, the owner
     * of the row, not to memberUserId.
     */
    public static Cursor queryMemberCursor(Context context, String appId,
            String selfMemberUserId, String[] projection, String msgId, String  memberType){
        StringBuilder sb = new StringBuilder();
        sb.append("appId=? AND ");
        sb.append("msgId=? AND ");
        sb.append("userId=? AND ");
        sb.append("memberType=? AND ");
        // Rows whose status is '0' or 'd' are dropped here; the same filter recurs in most queries
        // below.
        sb.append("status NOT IN ('0','d')");
        String selection = sb.toString();
        String [] selectionArgs = new String[]{appId, msgId, selfMemberUserId, memberType };
        return queryRowsOrdered(context, contentUri,
                projection, selection, selectionArgs, "memberId DESC ");
    }

    /**
     * Looks up the newest row (highest memberId) for this member user within one app, through the
     * single-row URI. It returns the whole member, or null when nothing matches.
     */
    public static MsgMember2 findUserName(Context context, String appId, String memberUserId,
            String userId) {
        Cursor cursor = queryRowsOrdered(context, MassMessageUris.limitOneUri, PROJECTION_MSG,
                "appId=? AND memberUserId=? AND userId=?",
                new String[] {appId, memberUserId, userId}, "memberId DESC");
        return readFirstMember(cursor);
    }

    /**
     * This overload is not scoped by appId and reads only userName, so it returns the first string
     * of the newest matching row across all apps.
     */
    public static String findUserName(Context context, String memberUserId, String userId) {
        Cursor cursor = queryRowsOrdered(context, MassMessageUris.limitOneUri, COLUMNS_USER_NAME,
                "memberUserId=? AND userId=?", new String[] {memberUserId, userId}, "memberId DESC");
        return getFirstString(cursor);
    }

    /**
     * The raw ArrayList holds MemberItem objects when fastMode is true and MsgMember2 objects
     * otherwise, because the projection and the reader both switch on the flag. Members are
     * ordered by memberType, then memberId. Rows with userType 11 or 2 are excluded.
     */
    public static ArrayList listMembersByMsg(Context context, String appId,
            String msgId, String userId, boolean fastMode) {
        Cursor cursor = queryRowsOrdered(context, contentUri,
                fastMode ? PROJECTION_NO_MSG : PROJECTION_MSG,
                "msgId=? AND appId=? AND userType NOT IN (?,?) AND status NOT IN ('0','d') AND userId=?",
                new String[] {msgId, appId, String.valueOf(11), String.valueOf(2), userId},
                "memberType ASC,memberId ASC");
        ArrayList members = toMemberList(cursor, fastMode);
        return members;
    }

    /**
     * Returns null when memberUserIds is null or empty, and an empty list when the query finds no
     * rows.
     */
    public static ArrayList<MsgMember2> listMembersByUserIds(Context context, String appId,
            String msgId, String userId, String[] memberUserIds) {
        ArrayList<MsgMember2> list = null;
        if(memberUserIds!=null && memberUserIds.length>0) {
            list =new ArrayList<>();
            int size = memberUserIds.length;
            // Layout of the args: the size ids take slots 0 to size-1, then appId, msgId and
            // userId in the order their placeholders appear. For example, two ids give [u1, u2,
            // appId, msgId, userId].
            String[] selectionArgs = new String[size+3];
            StringBuilder sb = new StringBuilder();
            System.arraycopy(memberUserIds,0 ,selectionArgs, 0, size);
            sb.append("memberUserId");
            appendPlaceholders(size, sb);
            sb.append(" AND appId=? AND msgId=? AND userId=?");

            selectionArgs[size] = appId;
            selectionArgs[size+1] = msgId;
            selectionArgs[size+2] = userId;
            Cursor cursor = queryRowsOrdered(context, contentUri,
                    PROJECTION_MSG, sb.toString(), selectionArgs, "memberId ASC");
            // No status filter applies here, so members with status '0' or 'd' are returned as
            // well.
            if (getRowCount(cursor) > 0) {
                while (cursor.moveToNext()) {
                    MsgMember2 member = new MsgMember2();
                    // The member is added to the list before it is filled; this is harmless
                    // because the same reference is filled in place.
                    list.add(member);
                    fillMember(cursor, member);
                }
            }
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Returns null unless both msgIds and memberTypes are non-empty. Otherwise it returns the
     * msgIds where memberUserId holds any of the given member types.
     */
    public static ArrayList<String> listMsgIdsByMemberTypes(Context context,
            String appId, String[] msgIds, String memberUserId, String[] memberTypes,
            String userId) {
        ArrayList<String>  list = null;
        if(memberTypes !=null && memberTypes.length >0
                && msgIds!=null && msgIds.length>0) {
            StringBuilder sb = new StringBuilder();
            final int msgIdLen = msgIds.length;
            sb.append("msgId");
            appendPlaceholders(msgIdLen, sb);
            sb.append(" AND memberUserId=? AND memberType");

            appendPlaceholders(memberTypes.length, sb);
            sb.append(" AND status NOT IN ('0','d') AND appId=? AND userId=?");

            // Three fixed args sit between and after the two id groups. With 2 msgIds and 2 types
            // the length is 2+3+2=7, laid out as [m1, m2, memberUserId, t1, t2, appId, userId].
            String [] selectionArgs = new String[msgIdLen+3+ memberTypes.length];
            System.arraycopy(msgIds, 0 , selectionArgs, 0, msgIdLen);
            selectionArgs[msgIdLen] = memberUserId;
            System.arraycopy(memberTypes, 0, selectionArgs, msgIdLen+1, memberTypes.length);
            // appId and userId are written from the end of the array, so their slots stay correct
            // whatever the two group lengths are.
            selectionArgs[selectionArgs.length - 2 ] = appId;
            selectionArgs[selectionArgs.length - 1 ] = userId;

            Cursor cursor = queryRows(context, contentUri, COLUMNS_MSG_ID, sb.toString(), selectionArgs);
            list = getStringList(cursor, false);
        }
        return list;
    }

    /**
     * All filtering is delegated to queryStringsByIds, with the four field names paired by
     * position with the four values. Returns null for null or empty msgIds.
     */
    public static ArrayList<String> listMsgIdsByMember(Context context,
            String[] msgIds, String appId, String memberType, String memberUserId, String userId) {
        ArrayList<String> list = null;
            if (msgIds!=null && msgIds.length>0) {
                list = queryStringsByIds(context, contentUri,
                        COLUMNS_MSG_ID, "msgId", msgIds,
                        new String[] {"appId", "memberType", "memberUserId", "userId"},
                        new String[] {appId, memberType, memberUserId, userId});
            }
        return list;
    }

    /**
     * Only msgIds is checked for emptiness; memberUserIds is dereferenced for its length without a
     * check. The cursor reads the msgId column, so the list holds msgIds that have one of the
     * given member users.
     */
    public static ArrayList<String> listMemberUserIdsByMsgs(Context context, String[] msgIds, String appId,
            String memberType, String userId, String[] memberUserIds) {
        ArrayList<String> list = null;
        if (msgIds!=null && msgIds.length>0) {
            StringBuilder sb = new StringBuilder();
            final int msgIdsLen = msgIds.length;
            final int memberUserIdsLen = memberUserIds.length;
            sb.append("msgId");
            appendPlaceholders(msgIdsLen, sb);
            sb.append(" AND memberUserId");
            appendPlaceholders(memberUserIdsLen, sb);
            sb.append(" AND memberType=?");
            sb.append(" AND appId=? AND ");
            sb.append("status NOT IN ('0','d')");
            sb.append(" AND userId=? ");
            int selPos = msgIdsLen+memberUserIdsLen;
            // Layout of the args: msgIds, then memberUserIds, then memberType, appId and userId at
            // selPos, selPos+1 and selPos+2. For example, 2 msgIds and 1 user give 6 slots.
            String[] selectionArgs = new String[selPos+3] ;
            System.arraycopy(msgIds, 0, selectionArgs, 0, msgIdsLen);
            System.arraycopy(memberUserIds, 0, selectionArgs, msgIdsLen, memberUserIdsLen);
            String selection = sb.toString();
            selectionArgs[selPos] =  memberType;
            selectionArgs[selPos+1] =  appId;
            selectionArgs[selPos+2] =  userId;
            Cursor cursor = queryRows(context, contentUri,
                    COLUMNS_MSG_ID, selection,  selectionArgs);
            // The true flag here differs from the false used by the other getStringList callers in
            // this class.
            list = getStringList(cursor, true);
        }
        return list;
    }
    /**
    获取同一会话组的邮件中指定类型的成员
    @return key=msgId value=memberUserId
    */
    public static  HashMap<String, String> mapMemberUsersByMsg(Context context,
            String parentMsgId, String appId, String memberType, String userId,
            boolean removeDuplicate) {
        HashMap<String, String> map = null;
        StringBuilder sb = new StringBuilder();
        String[] subArgs ;
        // With no parent id, the scope is every live AppMsg of this app and user that has no
        // parentMsgId. The subquery binds appId and userId first, and the outer filter binds them
        // again, which gives five args.
        if(StringUtil.isEmpty(parentMsgId)) { // 邮件关联ID
            sb.append("msgId IN (SELECT msgId FROM AppMsg ");
            sb.append("WHERE appId=? AND userId=? ");
            sb.append("AND status NOT IN ('0','d') AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='')");
            sb.append(")");
            subArgs = new String[]{appId, userId, appId, userId, memberType};
        } else {
            sb.append("(msgId=? OR msgId IN (SELECT msgId FROM AppMsg WHERE appId=? AND userId=?");
            sb.append(" AND parentMsgId=? AND status NOT IN ('0','d'))");
            sb.append(")");
            subArgs = new String[]{parentMsgId, appId, userId, parentMsgId, appId, userId, memberType};
        }

        sb.append(" AND appId=? AND userId=? AND memberType=? AND status NOT IN ('0','d')");
        // Ascending memberId means that, without deduplication, the last member row of each msgId
        // wins when the map is overwritten.
        String orderBy = "memberId ASC";
        Cursor cursor = queryRowsOrdered(context, contentUri, COLUMNS_MSG_MEMBER_USER,
                sb.toString(), subArgs, orderBy);
        if (getRowCount(cursor) > 0) {
            // With removeDuplicate, a msgId already mapped to the current userId keeps that
            // mapping. For example, rows (m1,u5), (m1,userId), (m1,u9) leave m1 pointing to
            // userId, while without the flag m1 ends on u9.
            boolean excludeUser = removeDuplicate;
            map = new HashMap<String, String>();
            while (cursor.moveToNext()) {
                String msgId = cursor.getString(0);
                String memberUserId = cursor.getString(1);
                if (excludeUser && StringUtil.equalsNonNull(userId, map.get(msgId))) { // 已映射到当前用户的邮件不再覆盖
                    continue;
                }
                map.put(msgId, memberUserId);
            }
        }
        closeCursor(cursor);
        // The map is null when no rows match.
        return map;
    }

    public static HashMap<String, String> mapMsgToMemberUser(Context context, String[] msgIds,
            String appId, String memberType, String userId) {
        HashMap<String, String> map = null;
        if (msgIds!=null && msgIds.length>0) {
            StringBuilder sb = new StringBuilder();
            // The three args bind, in order, to the field names below. The last name smuggles the
            // status filter in front of userId so that the single userId placeholder still binds
            // last.
            String [] preArgs = new String[]{appId, memberType, userId};
            String [] newSelectionArgs;
            String requesetFields = "msgId";
            String [] fieldNames = new String[] {"appId", "memberType","status NOT IN ('0','d') AND userId"};

            newSelectionArgs = buildSelectionArgsList(sb, requesetFields, msgIds, fieldNames, preArgs);
            Cursor cursor = queryRowsOrdered(context, contentUri, COLUMNS_MSG_MEMBER_USER,
                    sb.toString(), newSelectionArgs, "memberId ASC");
            if (getRowCount(cursor) > 0) {
                // Later rows for the same msgId overwrite earlier ones, so each msgId keeps the
                // member user with the highest memberId. The map stays null when nothing matches.
                map = new HashMap<String, String>();
                while (cursor.moveToNext()) {
                    map.put(cursor.getString(0), cursor.getString(1));
                }
            }
            closeCursor(cursor);
        }
        return map;
    }

    /**
     * Reads columns 0 to 9 by position, so the cursor must have been queried with PROJECTION_MSG;
     * appId, time, timestamps, py and pmId are left unset.
     */
    private static void fillMember(Cursor cursor, MsgMember2 member) {
        member.memberId = cursor.getString(0);
        member.memberType = cursor.getString(1);
        member.memberUserId = cursor.getString(2);
        member.userType = cursor.getInt(3);
        member.userName = cursor.getString(4);
        member.userAvatar = cursor.getString(5);
        member.status = cursor.getString(6);
        member.msgId = cursor.getString(7);
        member.readed = cursor.getString(8);
        member.title = cursor.getString(9);
    }

    /**
     * Despite its name, parentMsgId is bound to the msgId column, so this checks membership in
     * that exact message only. Only rows whose status is not '0' or 'd' count.
     */
    public static boolean hasMember(Context context, String appId, String parentMsgId,
            String userId, String memberType, String memberUserId) {
        Cursor cursor = queryRows(context, contentUri, COUNT_COLUMNS,
                "msgId=? AND appId=? AND memberType=? AND memberUserId=? AND status NOT IN ('0','d') AND userId=?",
                new String[] {parentMsgId, appId, memberType, memberUserId, userId});
        return hasRows(cursor);
    }

    /**
     * Matches an exact status value, so it can find rows with status '0' or 'd' that the other
     * checks skip.
     */
    public static boolean hasMemberWithStatus(Context context, String msgId, String appId, String userId, String memberUserId, String memberType, String status) {
        Cursor cursor = queryRows(context, contentUri, COUNT_COLUMNS,
                "msgId=? AND appId=? AND userId=? AND memberUserId=? AND memberType=? AND status=?",
                new String[] {msgId, appId, userId, memberUserId, memberType, status});
        return hasRows(cursor);
    }

    /**
     * Returns false without querying when userTypes is null or empty. ignoreExceptionMember adds
     * the same status filter that most other queries always apply.
     */
    public static boolean hasMemberOfTypes(Context context, String appId, String msgId,
                                            String memberType, int[] userTypes, boolean ignoreExceptionMember,
                                            String userId) {
        boolean hasMembers = false;
        if (userTypes!=null && userTypes.length>0) {
            final int pos = userTypes.length;
            StringBuilder sb = new StringBuilder();
            sb.append("msgId=? AND appId=? AND memberType=? AND userId=? AND userType");
            appendPlaceholders(pos, sb);
            if(ignoreExceptionMember) { // 过滤异常成员
                sb.append(" AND status NOT IN ('0','d')");
            }

            // Four fixed args come first because their placeholders precede the userType list;
            // each int is converted with String.valueOf.
            String[] selectionArgs = new String[pos+4];
            selectionArgs[0] =  msgId;
            selectionArgs[1] =  appId;
            selectionArgs[2] =  memberType;
            selectionArgs[3] = userId;
            int i= 4;
            for(int userType : userTypes) {
                selectionArgs[i] = String.valueOf(userType);
                i++;
            }
            Cursor cursor = queryRows(context, contentUri, COUNT_COLUMNS,
                    sb.toString(), selectionArgs);
            hasMembers = hasRows(cursor);
        }
        return hasMembers;
    }

    /**
     * Returns false without querying for null or empty memberTypes. The fixed args fill slots 0 to
     * 3, and the types are copied from slot 4 on, matching the order of the placeholders.
     */
    public static boolean hasAnyMemberType(Context context, String appId, String msgId,
            String memberUserId, String[] memberTypes, String userId) {
        boolean hasMember = false;
        if(memberTypes!=null && memberTypes.length >0) {
            StringBuilder sb = new StringBuilder();
            sb.append("msgId=? AND appId=? AND memberUserId=? AND userId=? AND memberType");
            appendPlaceholders(memberTypes.length, sb);
            sb.append(" AND status NOT IN ('0','d')");
            String selection = sb.toString();
            String[] selectionArgs = new String[memberTypes.length + 4];
            selectionArgs[0] = msgId;
            selectionArgs[1] = appId;
            selectionArgs[2] = memberUserId;
            selectionArgs[3] = userId;
            System.arraycopy(memberTypes, 0, selectionArgs, 4, memberTypes.length);
            Cursor cursor = queryRows(context, contentUri, COUNT_COLUMNS, selection, selectionArgs);
            hasMember = hasRows(cursor);
        }
        return hasMember;
    }


    /**
     * 返回 [0]: HashMap (msgId, 收件人 memberUserId) [1]: ArrayList (抄送给当前用户的 msgId)
     */
    public static Object[] loadRecipients(Context context, String[] msgIds,
            String appId, String userId) {
        // Stays null both for empty input and when the query returns no rows.
        Object[] objects = null;
        if (msgIds!=null && msgIds.length>0 ) {
            final int length = msgIds.length;
            StringBuilder sb = new StringBuilder();
            String [] selectionArgs = new String[length + 3];
            sb.append("msgId");
            appendPlaceholders(length, sb);
            System.arraycopy(msgIds, 0, selectionArgs, 0, length);
            sb.append(" AND appId=? AND userId=?");
            // The 'to' branch accepts any live recipient, while the 'cc' branch accepts only rows
            // whose member user is the current user, with no status filter. userId is therefore
            // bound twice.
            sb.append(" AND ((memberType='to' AND status NOT IN ('0','d'))");
            sb.append(" OR (memberType='cc' AND memberUserId=?))");
            selectionArgs[length] = appId;
            selectionArgs[length + 1] = userId;
            selectionArgs[length + 2] = userId;
            Cursor cursor = queryRowsOrdered(context, contentUri, COLUMNS_MSG_MEMBER_TYPE,
                    sb.toString(), selectionArgs,"memberId ASC");
            if (getRowCount(cursor) > 0) {
                objects = new Object[2];
                HashMap<String, String> toTable = new HashMap<String, String>();
                ArrayList<String> ccTable = new ArrayList<String>();
                objects[0] = toTable;
                objects[1] = ccTable;
                while (cursor.moveToNext()) {
                    String memberType = cursor.getString(2);
                    String msgId = cursor.getString(0);
                    // Any row that is not 'to' can only be the current user's cc row, given the
                    // selection. Each msgId is added once, and for 'to' the last recipient in
                    // memberId order overwrites earlier ones.
                    if("to".equals(memberType)) {
                        toTable.put(msgId, cursor.getString(1));
                    } else if(!ccTable.contains(msgId)) {
                        ccTable.add(msgId);
                    }
                }
            }
            closeCursor(cursor);
        }
        return objects;
    }

    /**
     * Binds userId as memberUserId too, so it fetches the current user's own row of the given
     * type. parentMsgId is matched against msgId, and with memberId descending the newest row is
     * read first.
     */
    public static MsgMember2 findMemberByMsg(Context context, String appId,
            String parentMsgId, String userId, String memberType) {
        Cursor cursor = queryRowsOrdered(context, contentUri, PROJECTION_MSG,
                "msgId=? AND appId=? AND userId=? AND memberType=? AND memberUserId=?",
                new String[] {parentMsgId, appId, userId, memberType, userId}, "memberId desc ");
        return readFirstMember(cursor);
    }

    /**
     * 获取邮件的指定成员信息
     */
    public static MsgMember2 findMemberOfMsg(Context context, String appId,
            String msgId, String userId, String memberType, String memberUserId) {
        // Without an order, which row is read first is left to the provider when several match;
        // returns null when none do.
        Cursor cursor = queryRows(context, contentUri, PROJECTION_MSG,
                "msgId=? AND appId=? AND userId=? AND memberType=? AND memberUserId=?",
                new String[] {msgId, appId, userId, memberType, memberUserId});
        return readFirstMember(cursor);
    }

    /**
     * Reads the newest live 'to' member's userName through the single-row URI.
     */
    public static String findToUserName(Context context, String appId, String msgId,
            String userId) {
        Cursor cursor = queryRowsOrdered(context, MassMessageUris.limitOneUri,
                COLUMNS_USER_NAME, "msgId=? AND memberType=? AND appId=? AND status NOT IN ('0','d') AND userId=?",
                new String[] {msgId, "to", appId, userId}, "memberId DESC");
        return getFirstString(cursor);
    }

    public static ArrayList<String> listMemberIdsByMsgs(Context context, String[] memberIds,
            String appId, String msgId, String userId) {
        ArrayList<String> list = null;
        if (memberIds !=null && memberIds.length>0) {
            StringBuilder sb = new StringBuilder();
            // The prefix ends in "AND " and is passed to queryStringsBatched together with the
            // memberId column and the ids. Its three placeholders are bound by msgId, appId and
            // userId in that order.
            sb.append("msgId=? AND appId=? AND userId=? AND ");
            list = queryStringsBatched(context, contentUri,
                    PROJECTION_ID, sb, new String[] {msgId, appId, userId},
                    "memberId", memberIds, null, null);
        }
        return list;
    }

    /**
     * fastMode 为 true 时返回 MemberItem 列表，否则返回 MsgMember2 列表
     */
    protected static ArrayList toMemberList(Cursor cursor, boolean fastMode) {
        // Returns null for an empty cursor and always closes the cursor.
        ArrayList list = null;
        if (getRowCount(cursor) > 0) {
            list = new ArrayList();
            if(fastMode) {
                // The fast branch reads the PROJECTION_NO_MSG layout, where readed sits at index 7
                // and there is no msgId or title.
                while (cursor.moveToNext()) {
                    MemberItem member = new MemberItem();
                    list.add(member);
                    member.setMemberId(cursor.getString(0));
                    member.setMemberType(cursor.getString(1));
                    member.setMemberUserId(cursor.getString(2));
                    member.setUserType(cursor.getInt(3));
                    member.setUserName(cursor.getString(4));
                    member.setUserAvatar(cursor.getString(5));
                    member.setStatus(cursor.getString(6));
                    member.setReaded(cursor.getString(7));
                }
            } else {
                while (cursor.moveToNext()) {
                    MsgMember2 member = new MsgMember2();
                    list.add(member);
                    fillMember(cursor, member);
                }
            }
        }
        closeCursor(cursor);
        return list;
    }

    /**
     * Reads the first live member of the given type without any order, and returns null when there
     * is none.
     */
    public static MsgMember2 findActiveMember(Context context, String appId, String msgId,
            String userId, String memberType) {
        Cursor cursor = queryRows(context, contentUri, PROJECTION_MSG,
                "msgId=? AND appId=? AND userId=? AND memberType=? AND status NOT IN ('0','d')",
                new String[] {msgId, appId, userId, memberType});
        return readFirstMember(cursor);
    }

    /**
     * 按 userType 查询邮件成员，没有找到返回 null
     */
    public static MsgMember2 findMemberByUserType(Context context, String appId,
                                             String msgId, String userId, String memberType, String userType) {
        MsgMember2 member;
        Cursor cursor = queryRows(context, contentUri, MsgMember2.PROJECTION_MSG,
                "msgId=? AND appId=? AND userId=? AND memberType=? AND userType=?",
                new String[] {msgId, appId, userId, memberType, userType});
        member = readFirstMember(cursor);
        return member;
    }

    /**
     * Always uses the full projection, so every element of the raw list is a MsgMember2.
     */
    public static ArrayList<MsgMember2> listMembers(Context context, String appId, String msgId,
            String userId) {
        return listMembersByMsg(context, appId, msgId, userId, false);
    }

    /**
     * Matches one message and one member user through the single-row URI; the highest memberId
     * wins.
     */
    public static MsgMember2 findMemberByMsgMemberUser(Context context, String appId,
            String memberUserId, String userId, String msgId) {
        MsgMember2 member;
        Cursor cursor = queryRowsOrdered(context, MassMessageUris.limitOneUri, PROJECTION_MSG,
                "msgId=? AND memberUserId=? AND appId=? AND userId=?",
                new String[] {msgId, memberUserId, appId, userId}, "memberId DESC");
        member = readFirstMember(cursor);
        return member;
    }

    /**
     * Lists cc members of the allowed user types, sorted case-insensitively by py.
     * selfMemberUserId is bound to the userId column. Two passes over the same cursor hide a
     * user's pm row, where memberId equals pmId, whenever that user also has a non-pm row.
     */
    public static ArrayList<MsgMember2> listCcMembers(Context context, String appId, String msgId, String selfMemberUserId) {
        Cursor cursor = queryRowsOrdered(context, contentUri, PROJECTION_PM,
                "msgId=? AND appId=? AND memberType=? AND userType IN (?,?,?,?,?)"
                        + " AND status NOT IN ('0','d') AND userId=?",
                new String[]{msgId, appId, "cc", String.valueOf(2),
                        String.valueOf(11), String.valueOf(3),
                        String.valueOf(4), String.valueOf(7),selfMemberUserId},
                "py COLLATE NOCASE  ASC");
        ArrayList<MsgMember2> list = null;
        if (getRowCount(cursor) > 0 ) {
            ArrayList<String> mixes = null;
            while (cursor.moveToNext()) {
                // First pass: collects the memberUserId of every row whose memberId and pmId
                // StringUtil.equalsNonNull does not report as equal; rows with a null memberUserId
                // are skipped.
                if (!StringUtil.equalsNonNull(cursor.getString(0),cursor.getString(5))) { // 收集 memberId!=pmId 的成员
                    if (cursor.getString(1) ==null){
                        continue;
                    } else {
                        if(mixes == null) {
                            mixes = new ArrayList<String>();
                        }
                        mixes.add(cursor.getString(1));
                    }
                }
            }
            // moveToFirst followed by moveToPrevious leaves the cursor before the first row, so
            // the next moveToNext loop restarts at row 0.
            cursor.moveToFirst();
            cursor.moveToPrevious();
            list = new ArrayList<MsgMember2>();

            while (cursor.moveToNext()) {
                String memberId = cursor.getString(0);
                String pmId = cursor.getString(5);
                String memberUserId = cursor.getString(1);
                // Second pass. For example, rows (id 1, pm 1, user A) and (id 2, pm 9, user A)
                // yield only the second, while a lone pm row (id 3, pm 3, user B) is still listed.
                if (StringUtil.equalsNonNull(memberId,pmId) && memberUserId!=null // 已在上面收集到的成员不重复添加
                        && mixes!=null && mixes.contains(memberUserId)) {
                    continue;
                }
                MsgMember2 member = new MsgMember2();
                list.add(member);
                member.memberId = memberId;
                member.memberUserId = memberUserId;
                member.userType = cursor.getInt(2);
                member.userName = cursor.getString(3);
                // Only the five PROJECTION_PM fields are filled; msgId, status and avatar stay
                // null.
                member.title = cursor.getString(4);
            }
            if(mixes!=null) {
                mixes.clear();
            }
        }
        closeCursor(cursor);
        return list;
    }

    /**
     * Returns the msgIds in which this member user holds the given member type, skipping rows
     * whose status is '0' or 'd'.
     */
    public static ArrayList<String> listMemberMsgIds(Context context, String memberType,
            String memberUserId, String appId, String userId) {
        ArrayList<String> list = null;
        Cursor cursor = queryRows(context, contentUri, COLUMNS_MSG_ID,
                "appId=? AND memberType=? AND memberUserId=? AND userId=? AND status NOT IN ('0','d')",
                new String[] {appId, memberType, memberUserId, userId});
        list = getStringList(cursor, false);
        return list;
    }
    /**
     * 邮件同事组信息
     * @return key=memberUserId
     */
    public static HashMap<String, MemberSummary> getMemberInfos(Context context,
            String appId, String msgId, String userId) {
        // Unlike listCcMembers, this excludes pm rows in SQL, where pmId equals memberId, and
        // applies no ordering. The member user ids are the keys, so a user who appears twice keeps
        // only the row read last.
        Cursor cursor = queryRows(context, contentUri,
                new String[] {"memberId", "memberUserId", "userName", "userType"},
                "msgId=? AND appId=? AND memberType=? AND userType IN (?,?,?,?,?)"
                        + " AND (pmId IS NULL OR pmId!=memberId) AND status NOT IN ('0','d') AND userId=?",
                new String[] {msgId, appId, "cc", String.valueOf(2),
                        String.valueOf(11), String.valueOf(3),
                        String.valueOf(4), String.valueOf(7),userId});

        HashMap<String, MemberSummary> infos = null;
        if (getRowCount(cursor) > 0) {
            infos = new HashMap<String, MemberSummary>();
            while (cursor.moveToNext()) {
                // This is the member's user id, kept apart from the userId parameter, which scopes
                // the query to the owner of the row.
                String userId2 = cursor.getString(1);
                MemberSummary summary = new MemberSummary();
                summary.setMemberId( cursor.getString(0));
                summary.setMemberUserId(userId2);
                summary.setUserName( cursor.getString(2));
                summary.setUserType( cursor.getInt(3));
                infos.put(userId2, summary);
            }
        }
        closeCursor(cursor);
        return infos;
    }


    /**
     * 返回当前用户最新发出的 3001 类邮件中指定类型成员的 memberUserId
     */
    public static ArrayList<String> listLatestMemberIds(Context context, String memberType, String appId, String userId) {
        ArrayList<String> list = null;
        // The subquery yields at most one msgId. When no such message exists it yields NULL, and
        // msgId=NULL matches no rows, so the result comes from getStringList over an empty cursor.
        // The member rows themselves are not status-filtered.
        Cursor cursor = queryRows(context, contentUri,  COLUMNS_MEMBER_USER_ID,
                "msgId=(SELECT AppMsg.msgId FROM AppMsg WHERE AppMsg.fromUserId=?"
                        + " AND AppMsg.appId=? AND AppMsg.userId=? AND AppMsg.type='3001'"
                        + " AND AppMsg.status NOT IN ('0','d') ORDER BY createTimestamp DESC LIMIT 1)"
                        + " AND memberType=? AND userId=?",
                new String[] {userId, appId, userId, memberType, userId});
        list = getStringList(cursor, false);
        return list;
    }

    /**
     * The cursor must use PROJECTION_MSG because fillMember reads by position. The cursor is
     * closed whether or not a row was found.
     */
    private static MsgMember2 readFirstMember(Cursor cursor) {
        MsgMember2 member = null;
        if (hasFirstRow(cursor)) {
            member = new MsgMember2();
            fillMember(cursor, member);
        }
        closeCursor(cursor);
        return member;
    }

    /**
     * Returns the highest msgId where the current user is a live 'creator' member and the given
     * nodeId is a live 'node' member. The second condition also requires that the message's
     * Inventory row has non-empty data.
     */
    public static String findLatestCreatorMsg(Context context, String nodeId, String userId, String appId) {
        StringBuilder sbBuilder  = new StringBuilder()
                .append("appId=? AND ")
                .append("userId=? AND ")
                .append("memberType=? AND ")
                .append("memberUserId=? AND ")
                .append("msgId IN (SELECT MsgMember.msgId FROM ")
                .append("MsgMember LEFT JOIN ").append("Inventory")
                .append(" ON MsgMember.appId=").append("Inventory.appId AND ")
                .append("MsgMember.msgId=").append("Inventory.msgId")
                .append(" WHERE ")
                .append("MsgMember.appId=? AND ")
                .append("MsgMember.userId=? AND ")
                .append("MsgMember.memberType=? AND ")
                .append("MsgMember.memberUserId=? AND (")
                .append("Inventory.data NOT NULL AND ")
                .append("Inventory.data!='') AND ")
                .append("MsgMember.status NOT IN ('0','d')")
                .append(" GROUP BY MsgMember.msgId")
                .append(" ORDER BY MsgMember.msgId DESC) AND ")
                .append("status NOT IN ('0','d')");
        String selection = sbBuilder.toString();
        // Eight args: four for the outer creator filter, then four for the node subquery, in the
        // order their placeholders appear.
        String[] selectionArgs = new String[] {appId, userId, "creator", userId,
                appId, userId, "node", nodeId};
        Cursor cursor = queryRowsOrdered(context, contentUri, COLUMNS_MSG_ID,
                selection, selectionArgs, "msgId DESC LIMIT 1");
        return getFirstString(cursor);
    }

    /**
     * Finds the highest msgId in which this member user is a live 'node' member with non-empty
     * Inventory data. Here the join also matches on userId.
     */
    public static String findLatestNodeMsg(Context context, String memberUserId, String userId, String appId) {
        StringBuilder sbBuilder  = new StringBuilder()
                .append("msgId IN (SELECT ").append("MsgMember.msgId")
                .append(" FROM ").append("MsgMember LEFT JOIN ").append("Inventory ON ")
                .append("MsgMember.msgId = ").append("Inventory.msgId AND ")
                .append("MsgMember.appId = ").append("Inventory.appId AND ")
                .append("MsgMember.userId = ").append("Inventory.userId")
                .append(" WHERE ")
                .append("MsgMember.appId=? AND ")
                .append("MsgMember.userId=? AND ")
                .append("MsgMember.memberType=? AND ")
                .append("MsgMember.memberUserId=? AND ")
                .append("MsgMember.status NOT IN ('0','d') AND ")
                .append("(Inventory.data NOT NULL AND ")
                .append("Inventory.data !='') ")
                .append(" GROUP BY MsgMember.msgId")
                .append(" ORDER BY MsgMember.msgId DESC LIMIT 1)");
        String selection = sbBuilder.toString();
        String[] selectionArgs = new String[] {appId, userId, "node", memberUserId};
        // The subquery already limits itself to one msgId; the outer LIMIT 1 reduces the several
        // member rows of that message to a single row.
        Cursor cursor = queryRowsOrdered(context, contentUri, COLUMNS_MSG_ID,
                selection, selectionArgs, "msgId DESC LIMIT 1");
        return getFirstString(cursor);
    }

    public final String getTitle() {
        return title;
    }

    public final void setUserType(int userType) {
        this.userType = userType;
    }

    public final void setLastModifyTimestamp(long lastModifyTimestamp) {
        this.lastModifyTimestamp = lastModifyTimestamp;
    }

    @Override
    public void fillValues(ContentValues values) {
        if (appId!=null) {
            values.put("appId", appId);
        }
        if (msgId!=null) {
            values.put("msgId", msgId);
        }
        if (memberId!=null) {
            values.put("memberId", memberId);
        }
        if (memberType!=null) {
            values.put("memberType", memberType);
        }
        if (memberUserId!=null) {
            values.put("memberUserId", memberUserId);
        }
        if (userType != -1) {
            values.put("userType", userType);
        }
        if (userName!=null) {
            values.put("userName", userName);
        }
        if (userAvatar!=null) {
            values.put("userAvatar", userAvatar);
        }
        if (time!=null) {
            values.put("time", time);
        }
        if (createTimestamp!= 0) {
            values.put("createTimestamp", createTimestamp);
        }
        if (status!=null) {
            values.put("status", status);
        }
        if (readed!=null) {
            values.put("readed", readed);
        }
        if (lastModifyTimestamp!=0) {
            values.put("lastModifyTimestamp", lastModifyTimestamp);
        }
        if (lastTime!=null) {
            values.put("lastTime", lastTime);
        }
        if (title!=null) {
            values.put("title", title);
        }
        if (py!=null) {
            values.put("py", py);
        }
        if (pmId!=null) {
            values.put("pmId", pmId);
        }
        // The owning userId comes from the inherited getUserId rather than a field of this class.
        String userId = getUserId();
        if (userId!=null) {
            values.put("userId", userId);
        }
    }

    public void setPmId(String pmId) {
        this.pmId = pmId;
    }

    @Override
    public final String getMemberId() {
        return memberId;
    }

    public final void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public final String getMemberType() {
        return memberType;
    }

    public final void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
    @Override
    public final String getMemberUserId() {
        return memberUserId;
    }

    public final void setTime(String time) {
        this.time = time;
    }
    @Override
    public final int getUserType() {
        return userType;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public final String getUserName() {
        return userName;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }
    @Override
    public final String getUserAvatar() {
        return userAvatar;
    }

    public final void setMemberId(String memberId) {
        this.memberId = memberId;
    }
    @Override
    public final String getStatus() {
        return status;
    }

    public final void setMemberType(String memberType) {
        this.memberType = memberType;
    }
    @Override
    public final String getReaded() {
        return readed;
    }

    public final void setMemberUserId(String memberUserId) {
        this.memberUserId = memberUserId;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
    @Override
    public final void setReaded(String readed) {
        this.readed = readed;
    }

    /**
     * py is the column listCcMembers sorts by; fillValues writes it only when it is non-null.
     */
    public final void setPy(String py) {
        this.py = py;
    }
}
