package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.AdContract;
import cn.rallatra.mforce.logic.db.AmdUri;
import cn.rallatra.mforce.logic.db.AmeUri;
import cn.rallatra.mforce.logic.db.AmtUris;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.AttaUri;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.logic.db.InviteUris;
import cn.rallatra.mforce.logic.db.MassMessageUris;
import cn.rallatra.mforce.logic.db.MessagePoolUris;
import cn.rallatra.mforce.logic.db.MessageTemplateUris;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.soldalix.mforce.logic.content.MFProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Message bookkeeping over the content provider: deletes, read-state changes and the change
 * notifications that list screens observe.
 */
public class
AppMsgManager
        extends ContextHolder {

    private static final String TAG                             = "AppMsgManager";

    /**
     * Matches only the digits between "{/" and "}", without the braces; for "{/12}" the match is
     * "12".
     */
    private static final Pattern placeholderPattern             = Pattern.compile("(?<=\\{/)\\d+?(?=\\})");
    /**
     * Kept as a float so that len / THRESHOLD_PARENT_ID is not integer division and Math.ceil can
     * round up. For example, 1901 ids give ceil(2.11) = 3 batches.
     */
    private static final float   THRESHOLD_PARENT_ID            = 900F;

    /**
     * Column order matters: callers read msgId at index 0 and parentMsgId at index 1.
     */
    private static final String[]   PARENT_PROJECTION              = new String[] { "msgId", "parentMsgId"};
    /**
     * Callers read msgId at index 0.
     */
    private static final String[]   LEVEL_PROJECTION              = new String[] { "msgId", "level"};

    private MessageSender2 helper;

    /**
     * Deletes the ids from every related table in one batch. A null or empty array touches nothing
     * and returns true. Otherwise it returns true only if every operation in the batch reports
     * success.
     */
    final boolean deleteMessages(String[] msgIds, String appId, String userId) {
        boolean ret = true;
        if (msgIds != null && msgIds.length > 0) {
            int len = msgIds.length;
            StringBuilder sb = new StringBuilder();
            // Builds one "?" per id. For example, three ids give "msgId IN (?,?,?) AND appId=? AND
            // userId=?".
            sb.append("msgId").append(" IN ").append("(?");

            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }

            sb.append(")");
            sb.append(" AND ").append("appId").append("=?");
            sb.append(" AND ").append("userId").append("=?");

            final String whereCondition = sb.toString();

            // The ids come first, then appId, then userId, matching the placeholder order. The
            // same selection and args are reused for all ten tables, so each table must have
            // msgId, appId and userId columns.
            String[] args = new String[len + 2];
            System.arraycopy(msgIds, 0, args, 0, len);
            args[len]   = appId;
            args[++len] = userId;

            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            //从各相关表中删除这些消息
            operations.add(ContentProviderOperation.newDelete(AmdUri.CONTENT_URI).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(AttaUri.CONTENT_URI).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(MassMessageUris.CONTENT_URI).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(MessageTemplateUris.CONTENT_URI).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(InviteUris.CONTENT_URI).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(AmtUris.CONTENT_URI).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(MessagePoolUris.CONTENT_URI).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(AdContract.CONTENT_URI).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(AmeUri.CONTENT_URI).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(AmUris.CONTENT_URI).withSelection(whereCondition, args).build());

            // Stays false if the batch throws or reports any failed result.
            ret = false;
            try {
                ContentProviderResult[] results = getContext().getContentResolver().applyBatch("cn.soldalix.mforce", operations);
                if (results != null &&
                        results.length == operations.size() &&
                        MFProvider.isBatchSuccessful(results)) {
                    ret = true;
                } else {
                    AppLogger.logWarning(TAG, "processSyncReadMessage deleteMsg failed.");
                }
            } catch (Exception e) {
                AppLogger.logError(TAG, "processSyncReadMessage deleteMsg error.", e);
            } finally {
                operations.clear();
            }
        }

        return ret;
    }

    /**
     * Synchronized so a save and its notifications are not interleaved with another update on this
     * instance. Listeners are notified only when the save returned an id.
     */
    public final synchronized
    String notifyMessageUpdate (MqttMessage message, String originalParentId) {
        String userId = UserInfo.getInstance().getUserId();
        String msgId = saveLocalMessage(message, userId, true);

        if (!StringUtil.isEmpty(msgId)) {
            ContentResolver cr = getContext().getContentResolver();
            String          appId = message.getAppId();
            String       parentId = message.getParentId();

            Uri uri = getListUri(appId, null);
            cr.notifyChange(uri, null);

            uri = getListUri(appId, parentId);
            cr.notifyChange(uri, null);

            // Only when the message moved to a different parent does the old parent's list also
            // need a refresh.
            if (!StringUtil.isEmpty(originalParentId)
                    && !originalParentId.equals(parentId)) {
                uri = getListUri(appId, originalParentId);
                cr.notifyChange(uri, null);
            }

            uri = listContentChangeUri(appId);
            cr.notifyChange(uri, null);
        }

        return msgId;
    }

    /**
     * Returns true and notifies only when at least one row matched and changed.
     */
    public final synchronized
    boolean markMessageRead (String msgId, String appId, String userId) {
        boolean ret = false;
        int count = AppMsg.updateLocalStatusIfMatch(getContext(), msgId, appId, userId, -12, -14);
        if (count > 0) {
            notifyMessageChanged(msgId, appId, userId);
            ret = true;
        }

        return ret;
    }

    public final
    boolean markMessagesRead(String msgId, String topParentId, String appId, String userId) {
        return updateMessageState(msgId, topParentId, appId, userId);
    }

    /**
     * An empty topParentId clears the whole app for this user. Otherwise only that group is
     * cleared. Only the app-wide list is notified either way.
     */
    public final
    boolean clearUnreadCount(String appId, String topParentId, String userId) {
        boolean ret = false;
        int count = 0;
        if (StringUtil.isEmpty(topParentId)) {
            count = AppMsg.clearPendingByAppUser(getContext(), appId, userId);
        } else {
            count = AppMsg.updateLocalStatusByGroupRule(getContext(), appId, topParentId, userId);
        }

        if (count > 0) {
            getContext().getContentResolver().notifyChange(getListUri(appId, null), null);
            ret = true;
        }

        return ret;
    }
    /**
     * An empty topParentId updates every message of the app for this user. Returns true only when
     * some row changed.
     */
    public final boolean updateMessageState(String appId, String topParentId, String specificParentId, String userId) {
        boolean ret = false;
        int count = 0;
        if (StringUtil.isEmpty(topParentId)) {
            count = AppMsg.clearPendingByAppUser(getContext(), appId, userId);
        } else {
            count = AppMsg.updateLocalStatusByParent(getContext(), appId, topParentId, userId);
        }

        if (count > 0) {
            ContentResolver cr = getContext().getContentResolver();
            Uri uri = getListUri(appId, specificParentId);
            cr.notifyChange(uri, null);
            uri = listContentChangeUri(appId);
            cr.notifyChange(uri, null);

            // With an empty specificParentId, the first notification already went to the app-wide
            // list, so the extra one is only needed for a specific parent.
            if (!StringUtil.isEmpty(specificParentId)) {
                uri = getListUri(appId, null);
                cr.notifyChange(uri, null);
            }
            ret = true;
        }

        return ret;
    }

    /**
     * Updates and notifies the "10000" list rather than the appId one. A failure in deleteDataList
     * is only logged and does not change the result.
     */
    public final
    boolean markSyncRead(String appId, String userId) {
        boolean ret = false;
        int     count = AppMsg.updateStatus(getContext(), "0", "10000", userId, appId);
        if (count > 0) {
            Uri uri = getListUri("10000", null);

            getContext().getContentResolver().notifyChange(uri, null);
            try {
                ServiceCalls.deleteDataList(new String[] { "10000" });
            } catch (Exception e) {
                AppLogger.logError(TAG, "syncRead error", e);
            }
            ret = true;
        }

        return ret;
    }

    public final
    boolean updateMessageFlag (String appId, String userId, String topParentId) {
        // The row count of this first update is ignored. Only the second update decides the result
        // and the notification.
        AppMsg.updateLocalStatusByExtensionType(getContext(), appId, userId, topParentId);
        boolean ret    =  false;
        int     count  =  AppMsg.updateLocalStatusByExtTypeParent(getContext(), appId, userId, topParentId);
        ret = count > 0;

        if (ret) {
            Uri uri = getListUri(appId, null);

            getContext().getContentResolver().notifyChange(uri, null);
        }

        return ret;
    }

    public final
    boolean setMessageStatus (String appId, String userId) {
        boolean ret = false;
        // Rows of type "9" are left unchanged.
        int count = AppMsg.updateLocalStatusExcludeType(getContext(), appId, userId, "9");
        ret = count > 0;
        if (ret) {
            getContext().getContentResolver().notifyChange(getListUri(appId, null), null);
        }

        return ret;
    }

    public final
    boolean setMessageStatusById (String appId, String parentId, String userId) {
        boolean ret = false;

        int count = AppMsg.updateLocalStatusByType(getContext(), appId, parentId, userId);

        ret = count > 0;
        if (ret) {
            getContext().getContentResolver().notifyChange(getListUri(appId, null), null);
        }
        return ret;
    }

    public final void onMessageCleared(String appId, String userId) {
        int count = AppMsg.resetPreviewForType9(getContext(), appId, userId);
        if (count > 0) {
            ContentResolver cr = getContext().getContentResolver();

            Uri uri = getNewMsgNotifyUri(appId);
            cr.notifyChange(uri, null);

            uri = getListUri(appId, null);
            cr.notifyChange(uri, null);
        }
    }

    /**
     * The files, parent id and type are read before the rows are deleted, because after deletion
     * these lookups would find nothing.
     */
    public final
    void deleteFailedMessage2 (String msgId, String appId, String userId) {
        AppLogger.logVerbose(TAG, String.format("deleteFailedMessage(%s,%s)", appId, msgId));
        SystemClock.uptimeMillis();

        Context context = getContext();

        ArrayList<MsgFile>       filesToDelete = MsgFile.findByMsg(context, appId, msgId, userId);
        String                             parentMsgId = AppMsg.getParentMsgId(context, appId, msgId, userId);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        String type = AppMsg.getType(context, appId, msgId, userId);
        deleteMessages(context, operations, msgId, appId, userId, false);
        // For type "3006", the parent message is removed in the same batch, so both go or neither
        // does.
        if ("3006".equals(type) &&
                !StringUtil.isEmpty(parentMsgId)) {
            deleteMessage(context, parentMsgId, appId, userId, operations, null, false);
        }

        ContentResolver cr = context.getContentResolver();
        try {
            ContentProviderResult[] results = cr.applyBatch("cn.soldalix.mforce", operations);
            // Notifications and sortMessages run only when every operation in the batch succeeded.
            if (results != null &&
                    results.length == operations.size() &&
                    MFProvider.isBatchSuccessful(results)) {
                Uri uri = getListUri(appId, null);
                cr.notifyChange(uri, null);
                if (!StringUtil.isEmpty(parentMsgId)) {
                    cr.notifyChange(getListUri(appId, parentMsgId), null);
                }
                cr.notifyChange(listContentChangeUri(appId), null);
                sortMessages(filesToDelete);
            } else {
                AppLogger.logWarning(TAG, "deleteFailedMessage failed.");
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "deleteFailedMessage error.", e);
        } finally {
            operations.clear();
            // findByMsg may return null.
            if (filesToDelete != null) {
                filesToDelete.clear();
            }
        }
    }

    /**
     * Works on messages whose localStatus is -10. A message with an empty or "0" parent is grouped
     * under its own id. Groups are then dropped in two passes; every message left in the remaining
     * groups is set to -11. Returns true when there was nothing to change, and false once the
     * leftover groups have been updated.
     */
    public final synchronized
    boolean processSyncReadMessages (String appId, String userId) {

        boolean ret = true;

        ContentResolver cr = getContext().getContentResolver();

        Cursor cursor = cr.query(AmUris.CONTENT_URI,
                PARENT_PROJECTION,
                "localStatus=? AND appId=? AND userId=?",
                new String[]{String.valueOf(-10), appId, userId},
                null);

        if (cursor != null && cursor.getCount() > 0) {
            String mixId;
            String parentId;
            ArrayList<String>           parentIds = null;
            HashMap<String, ArrayList<String>> map = null;
            ArrayList<String>   msgIds;

            while (cursor.moveToNext()) {
                mixId = cursor.getString(0);
                parentId = cursor.getString(1);
                // A top-level message is its own parent for grouping.
                if (StringUtil.isEmpty(parentId) || "0".equals(parentId)) {
                    parentId = mixId;
                }

                if (parentIds == null) {
                    parentIds = new ArrayList<>();
                }

                // Lists are used for de-duplication, so parentIds keeps first-seen order without
                // repeats.
                if (!parentIds.contains(parentId)) {
                    parentIds.add(parentId);
                }

                if (map == null) {
                    map = new HashMap<>();
                }

                msgIds = map.get(parentId);
                if (msgIds == null) {
                    msgIds = new ArrayList<>();
                    map.put(parentId, msgIds);
                }

                if (!msgIds.contains(mixId)) {
                    msgIds.add(mixId);
                }
            }

            BaseDao.closeCursor(cursor);

            String[]       pIds;
            String[]       toUserIdArgs = new String[] { "to" };
            ArrayList<String> list;

            if (parentIds != null && !parentIds.isEmpty()) {
                int    len    =  parentIds.size();
                // The ids are split into batches of at most 900 to bound the number of bound
                // arguments per query.
                int    cnt    =  (int) Math.ceil(len / THRESHOLD_PARENT_ID);
                pIds          =  parentIds.toArray(new String[len]);
                list          =  null;

                for (int i = 0; i < cnt; i++) {
                    // Only the last batch takes the remainder. For example, 1901 ids give batches
                    // of 900, 900 and 1901 - 1800 = 101.
                    int aLen = (i == cnt - 1 ? len - i * (int)THRESHOLD_PARENT_ID : (int)THRESHOLD_PARENT_ID);
                    String[] newPIds = new String[aLen];

                    System.arraycopy(pIds, i * (int)THRESHOLD_PARENT_ID, newPIds, 0, newPIds.length);
                    list = MsgMember2.listMsgIdsByMemberTypes(getContext(), appId,
                            newPIds, userId, toUserIdArgs, userId);
                    if (list != null && !list.isEmpty()) {
                        for (String id : list) {
                            //父消息id不需要再检查
                            parentIds.remove(id);
                            // Dropping the group also discards its member msgIds, so they are not
                            // updated later.
                            msgIds      =   map.remove(id);
                            if (msgIds != null) {
                                msgIds.clear();
                            }
                        }

                        //回收
                        list.clear();
                    }
                }
            }


            if (parentIds != null && !parentIds.isEmpty()) {
                int    len =  parentIds.size();
                int    cnt =  (int) Math.ceil(len / THRESHOLD_PARENT_ID);
                pIds       =  parentIds.toArray(new String[len]);

                for (int i = 0; i < cnt; i++) {
                    int aLen = (i == cnt - 1 ? len - i * (int)THRESHOLD_PARENT_ID : (int)THRESHOLD_PARENT_ID);
                    // Seven extra slots follow the ids for the fixed arguments set below.
                    String[] newPIds = new String[aLen + 2 + 5];
                    System.arraycopy(pIds, i * (int)THRESHOLD_PARENT_ID, newPIds, 0, newPIds.length - 7);  //数据

                    StringBuilder sb = new StringBuilder();
                    sb.append("msgId");
                    BaseDao.appendPlaceholders(newPIds.length - 7, sb);
                    // A parent is dropped if its level is 1, or its level is 2 with localStatus
                    // -10, or it was sent by this user and its level is null or not 2.
                    sb.append(" AND (").append("level").append("=?")
                            .append(" OR (").append("level").append("=? AND ").append("localStatus").append("=?")
                            .append(")")
                            .append(" OR (").append("fromUserId").append("=? AND (").append("level").append(" IS NULL OR ").append("level").append("!=?))")//fromUserId=我，且level非2
                            .append(")")
                            .append(" AND ").append("appId").append("=?")
                            .append(" AND ").append("userId").append("=?");
                    // These seven values must stay in the same order as the placeholders appended
                    // above.
                    newPIds[newPIds.length - 7] = "1";
                    newPIds[newPIds.length - 6] = "2";
                    newPIds[newPIds.length - 5] = String.valueOf(-10);
                    newPIds[newPIds.length - 4] = userId;
                    newPIds[newPIds.length - 3] = "2";
                    newPIds[newPIds.length - 2] = appId;
                    newPIds[newPIds.length - 1] = userId;
                    cursor = cr.query(AmUris.CONTENT_URI,
                            LEVEL_PROJECTION,
                            sb.toString(),
                            newPIds,
                            null);
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String     id   =   cursor.getString(0);
                            // parentIds is being changed while pIds holds the snapshot taken
                            // before this loop, so the batch bounds stay valid.
                            parentIds.remove(id);
                            msgIds      =   map.remove(id);

                            if (msgIds != null) {
                                msgIds.clear();
                            }
                        }
                    }
                    //回收
                    BaseDao.closeCursor(cursor);
                }
            }

            // parentIds is not null here: the cursor had at least one row, so the first loop
            // created it, and map as well.
            if (!parentIds.isEmpty()) {
                parentIds.clear();
                //收集剩余父消息下的全部msgId
                for (ArrayList<String> arrayList : map.values()) {

                    // parentIds is reused to hold the msgIds of the remaining groups rather than
                    // their parent ids.
                    parentIds.addAll(arrayList);

                    arrayList.clear();
                }
                map.clear();
                int     len =   parentIds.size();
                int     cnt =   (int) Math.ceil(len / THRESHOLD_PARENT_ID);
                pIds        =   parentIds.toArray(new String[len]);

                ContentValues contentValues = new ContentValues(1);
                contentValues.put("localStatus", Integer.valueOf(-11));
                int          aLen;
                for (int i = 0; i < cnt; i++) {
                    aLen =  i == cnt - 1 ? len - i * (int) THRESHOLD_PARENT_ID : (int) THRESHOLD_PARENT_ID;
                    // Two slots are added for appId and userId after the ids.
                    aLen          +=   2;
                    String[] newPIds =   new String[aLen];
                    System.arraycopy(pIds, i * (int) THRESHOLD_PARENT_ID, newPIds, 0, newPIds.length - 2);
                    StringBuilder builder = new StringBuilder();
                    builder.append("msgId");
                    BaseDao.appendPlaceholders(newPIds.length - 2, builder);
                    builder.append(" AND ").append("appId").append("=?")
                            .append(" AND ").append("userId").append("=?");

                    newPIds[newPIds.length - 2] = appId;
                    newPIds[newPIds.length - 1] = userId;

                    // Each batch is updated separately. The update count is not checked.
                    cr.update(AmUris.CONTENT_URI, contentValues, builder.toString(), newPIds);
                }
                parentIds.clear();

                getContext().getContentResolver().notifyChange(getListUri(appId, null), null);
                try {
                    ServiceCalls.deleteDataList(new String[] { appId });
                } catch (Exception e) {
                    AppLogger.logError(TAG, "syncRead error", e);
                }
                // False tells the caller that leftover messages were changed.
                ret = false;
            }

            return ret;
        } else {
            // A null or empty cursor means nothing is pending, which counts as success.
            BaseDao.closeCursor(cursor);
            return true;
        }
    }
}
