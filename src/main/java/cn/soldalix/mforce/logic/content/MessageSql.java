/*
 * Builds SQL fragments as plain strings: a column list for IMMsg rows, two FROM clauses that
 * left-join child-message and unread-count summaries onto AppMsg, and a column list for AppMsg
 * rows. Each fragment carries "?" placeholders that the caller binds in text order, and id lists
 * are spliced in as raw SQL text rather than bound. messageColumns and appMsgProjection yield the
 * same 21 columns in the same order, so both kinds of row have the same shape by position.
 */
package cn.soldalix.mforce.logic.content;

import cn.rallatra.android.framework.util.StringUtil;

/**
 * SQL辅助类
 */
final class MessageSql {
    /**
     * Maps IMMsg columns onto the app message column names and fills what IM rows lack with
     * literals: '' for text fields and one fixed appId literal on every row. The FROM clause must
     * define the aliases at and ai, which supply attachmentType, appInfoName and appInfoLogo.
     */
    public static String messageColumns() {
        final StringBuilder builder = new StringBuilder();
        builder.append("IMMsg._id");
        builder.append(" ,");
        builder.append("IMMsg.msgId");
        builder.append(" ,'515151' AS ");
        builder.append("appId");
        builder.append(" ,'' AS ");
        builder.append("parentMsgId");
        builder.append(" ,'' AS ");
        builder.append("summary");
        builder.append(" ,IMMsg.textContent AS ");
        builder.append("preview");
        builder.append(" ,IMMsg.status AS ");
        builder.append("localStatus");
        builder.append(" ,IMMsg.remoteTimestamp AS ");
        builder.append("lastModifyTimestamp");
        builder.append(" ,'' AS ");
        builder.append("behaviorId");
        builder.append(" ,IMMsg.childContactId AS ");
        builder.append("fromUserId");
        builder.append(" ,IMMsg.type AS ");
        builder.append("contentType");
        // The only placeholder in this list, a user id; sitting in the select list, it comes
        // before any placeholder in the FROM or WHERE text. It sums newMsgCount over all of that
        // user's sessions, so every row shows the same total, and a user with no sessions gets
        // NULL rather than 0.
        builder.append(" ,(SELECT SUM(IMSession.newMsgCount) FROM IMSession WHERE userId=?)" + " AS ");
        builder.append("unreadCount");
        builder.append(" ");
        builder.append(" ,'' AS child_localStatus");
        builder.append(" ,'' AS child_fromUserId");
        builder.append(" ,'' AS ");
        builder.append("data");

        builder.append(" ,'' AS ");
        builder.append("importance");

        builder.append(" ,'' AS ");
        builder.append("time");

        builder.append(" , at.");
        builder.append("type AS ");
        builder.append("attachmentType");

        builder.append(" ,ai.");
        builder.append("name AS appInfoName");

        builder.append(" ,ai.");
        builder.append("logo AS appInfoLogo");
        builder.append(" ,'' AS extension");

        return builder.toString();
    }

    public static String childStatsJoinByApp(String appIds) {
        // Child keeps type '3006' rows grouped by appId and parentMsgId, at most one row per
        // parent message; Statictics counts children with localStatus -10 and status other than
        // '0' or 'd' per parentMsgId and is matched on msgId alone. appIds is inserted verbatim
        // into both IN lists, so it must already be SQL text such as 'a','b'. Two user-id
        // placeholders bind in order: Child, then Statictics.
        return String.format(
                "AppMsg "
                        + "LEFT JOIN (SELECT appId,parentMsgId,fromUserId,userId,localStatus,lastModifyTimestamp FROM "
                        + "(SELECT appId,parentMsgId,fromUserId,userId,localStatus,lastModifyTimestamp FROM "
                        + "AppMsg WHERE appId IN (%1$s) AND " + "userId=? AND type='3006' AND parentMsgId IS NOT NULL AND parentMsgId!='' "
                        + "ORDER BY lastModifyTimestamp) "
                        + "GROUP BY appId,parentMsgId) Child ON child.parentMsgId=AppMsg.msgId "
                        + "AND child.appId=AppMsg.appId AND child.userId=AppMsg.userId "
                        + "LEFT JOIN (SELECT COUNT(_id) as unreadCount,parentMsgId FROM AppMsg "
                        + "WHERE localStatus=-10 AND appId IN (%1$s) "
                        + "AND parentMsgId IS NOT NULL "
                        + "AND parentMsgId!='' AND parentMsgId!='0' AND status NOT IN ('0','d') AND userId=? "
                        + "GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=AppMsg.msgId",
                appIds);
    }

    /**
     * Same shape keyed by parent message ids, adding AppMsgData and the "end" MsgTime row; a
     * MsgTime row with NULL status still joins. parentIds is inserted verbatim four times, and
     * four user-id placeholders bind in order for Child, Statictics, AppMsgData and MsgTime.
     * Because those two joins also require msgId in parentIds, their columns are NULL for AppMsg
     * rows outside that list.
     */
    public static String childStatsJoinByParent(String parentIds) {
        return String.format(
                "AppMsg "
                        + "LEFT JOIN (SELECT parentMsgId,fromUserId,userId,localStatus,lastModifyTimestamp FROM "
                        + "(SELECT parentMsgId,fromUserId,userId,localStatus,lastModifyTimestamp FROM "
                        + "AppMsg WHERE parentMsgId IN (%1$s) AND "
                        + "userId=? AND type='3006' "
                        + "ORDER BY lastModifyTimestamp) "
                        + "GROUP BY parentMsgId) Child ON child.parentMsgId=AppMsg.msgId "
                        + "AND child.userId=AppMsg.userId "
                        + "LEFT JOIN (SELECT COUNT(_id) as unreadCount,parentMsgId FROM AppMsg "
                        + "WHERE localStatus=-10 AND parentMsgId IN (%1$s) AND status NOT IN ('0','d') AND userId=? "
                        + "GROUP BY parentMsgId) "
                        + "Statictics ON Statictics.parentMsgId=AppMsg.msgId "
                        + "LEFT JOIN AppMsgData ON AppMsgData.msgId=AppMsg.msgId AND AppMsgData.msgId IN (%1$s) AND AppMsgData.userId=? "
                        + "LEFT JOIN MsgTime ON MsgTime.msgId=AppMsg.msgId AND MsgTime.msgId IN (%1$s) AND MsgTime.userId=? AND MsgTime.type='end' AND (MsgTime.status NOT IN ('0','d') OR MsgTime.status IS NULL)",
                parentIds);
    }

    /**
     * Reads Statictics, Child, AppMsgData and MsgTime, so the FROM text must define all four, as
     * childStatsJoinByParent does; childStatsJoinByApp defines only the first two. Adds no
     * placeholders.
     */
    public static String appMsgProjection(String endAppIds) {
        StringBuilder builder = new StringBuilder();
        builder.append("AppMsg");
        builder.append(".");
        builder.append("_id");
        builder.append(",");
        builder.append("AppMsg");
        builder.append(".");
        builder.append("msgId");
        builder.append(",");
        builder.append("AppMsg");
        builder.append(".");
        builder.append("appId");
        builder.append(",");
        builder.append("AppMsg");
        builder.append(".");
        builder.append("parentMsgId");
        builder.append(",");
        builder.append("AppMsg");
        builder.append(".");
        builder.append("summary");
        builder.append(",");
        builder.append("AppMsg");
        builder.append(".");
        builder.append("preview");
        builder.append(",");
        builder.append("AppMsg");
        builder.append(".");
        builder.append("localStatus");
        builder.append(",");

        // When StringUtil.isEmpty reports no ids, the stored timestamp is used; otherwise e.g.
        // "'a'" gives (CASE WHEN AppMsg.appId IN ('a') THEN MsgTime.timestamp ELSE
        // AppMsg.lastModifyTimestamp END ) AS lastModifyTimestamp, and a listed app with no joined
        // MsgTime row gets NULL.
        if (StringUtil.isEmpty(endAppIds)) {
            builder.append("AppMsg");
            builder.append(".");
            builder.append("lastModifyTimestamp");
        } else {
            builder.append("(CASE ");
            builder.append("WHEN ");
            builder.append("AppMsg");
            builder.append('.');
            builder.append("appId");
            builder.append(' ');
            builder.append("IN ");
            builder.append('(');
            builder.append(endAppIds);
            builder.append(')');
            builder.append(' ');
            builder.append("THEN ");
            builder.append("MsgTime");
            builder.append('.');
            builder.append("timestamp");
            builder.append(' ');
            builder.append("ELSE ");
            builder.append("AppMsg");
            builder.append('.');
            builder.append("lastModifyTimestamp");
            builder.append(' ');
            builder.append("END ");
            builder.append(')');
            builder.append(' ');
            builder.append("AS ");
            builder.append("lastModifyTimestamp");
        }

        builder.append(",");
        builder.append("AppMsg");
        builder.append(".");
        builder.append("behaviorId");
        builder.append(",");
        builder.append("AppMsg");
        builder.append(".");
        builder.append("fromUserId");
        builder.append(",");
        builder.append("AppMsg");
        builder.append(".");
        builder.append("contentType");
        builder.append(",");
        // NULL rather than 0 when the Statictics join finds no matching children.
        builder.append("Statictics.unreadCount");
        builder.append(" ");
        builder.append("AS unreadCount");

        builder.append(",");
        builder.append("Child");
        builder.append(".");
        builder.append("localStatus");
        builder.append(" as ");
        builder.append("child_localStatus");
        builder.append(",");
        builder.append("Child");
        builder.append(".");
        builder.append("fromUserId");
        builder.append(" as ");
        builder.append("child_fromUserId");

        builder.append(",");
        builder.append("AppMsgData");
        builder.append(".");
        builder.append("data");
        builder.append(",");
        builder.append("AppMsg");
        builder.append(".");
        builder.append("importance");
        builder.append(",");
        builder.append("MsgTime");
        builder.append(".");
        builder.append("timestamp");

        // Blank columns keep the count and order equal to messageColumns, whose matching positions
        // are named attachmentType, appInfoName and appInfoLogo, as its time column matches
        // MsgTime.timestamp here.
        builder.append(",'' AS type");
        builder.append(",'' AS name");
        builder.append(",'' AS logo");
        builder.append(",AppMsg.extension");

        return builder.toString();
    }
}
