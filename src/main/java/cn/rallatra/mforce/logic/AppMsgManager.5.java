package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.db.AdContract;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.AmdUri;
import cn.rallatra.mforce.logic.db.AmtUris;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.AttaUri;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.InviteUris;
import cn.rallatra.mforce.logic.db.MassMessageUris;
import cn.rallatra.mforce.logic.db.MessageTemplateUris;
import cn.rallatra.mforce.logic.transport.data.MessageData;
import cn.rallatra.mforce.utils.AppLogger;
import cn.soldalix.mforce.logic.content.MFProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class AppMsgManager extends ContextHolder {

    /**
     * The lookbehind and lookahead keep the braces out of the match; for example, "{/12}" yields
     * "12".
     */
    private static final Pattern placeholderPattern = Pattern.compile("(?<=\\{/)\\d+?(?=\\})");

    private final static String[] LEVEL_PROJECTION = new String[] {
            "msgId",
            "level",
    };

    /**
     * Saves the child messages of msgData for userId and returns whether they were stored.
     */
    private boolean saveListMessages(final MessageData msgData,
                                  final String userId, final boolean isMForceMsg, final boolean checkExist,
                                  final boolean inferType, boolean syncData, final MessageData replyMsgData) {
        List<MessageData> datas = msgData.getChildren();
        // With no children, only the parent's list is notified, and only when both appId and refId
        // are present. This still counts as a successful save.
        if (datas == null || datas.isEmpty()) {
            String appId = msgData.getAppId();
            String parentId = msgData.getRefId();
            if (null != appId && null != parentId) {
                dispatchNotify(appId, parentId, userId);
            }
            return true;
        }

        boolean allInvite = true;
        for (MessageData data : datas) {
            if (!"3007".equals(data.getType())) {
                allInvite = false;
                break;
            }
        }

        // nothing to save when every child is a 3007 message.
        if (allInvite) {
            return true;
        }

        long flowstart = SystemClock.uptimeMillis();
        String appIdTag = msgData.getAppId();

        String replyMsgType = null;
        if (replyMsgData != null) {
            replyMsgType = replyMsgData.getType();
        }

        Context context = getContext();

        ArrayList<String> msgIds = new ArrayList<String>();
        ArrayList<String> replyMsgIds = null;
        ArrayList<String> appIdsHasNewMsg = null;
        HashMap<String, String> msgId2AppId = new HashMap<String, String>();
        HashMap<String, String> replayMsgId2AppId = null;
        ArrayList<String> refMsgIds = null;
        if (isMForceMsg) {
            refMsgIds = new ArrayList<String>();
        }

        for (MessageData d : datas) {
            String msgId = d.getMsgId();
            if (!StringUtil.isEmpty(msgId)) {
                msgIds.add(msgId);

                // Only the first non-empty appId seen for a msgId is kept; later duplicates do not
                // overwrite it.
                if (!msgId2AppId.containsKey(msgId)) {
                    String tmpAppId = d.getAppId();
                    if (!StringUtil.isEmpty(tmpAppId)) {
                        msgId2AppId.put(msgId, tmpAppId);
                    }
                }
            }

            String replyId = d.getReplyId();
            // A replyId of "0" is treated the same as no reply.
            if (!StringUtil.isEmpty(replyId) && !"0".equals(replyId)) {
                if (replayMsgId2AppId == null) {
                    replayMsgId2AppId = new HashMap<String, String>();
                }

                if (!replayMsgId2AppId.containsKey(replyId)) {
                    String tmpAppId = d.getAppId();

                    if (!StringUtil.isEmpty(tmpAppId)) {
                        replayMsgId2AppId.put(replyId, tmpAppId);
                    }
                }
            }

            if (isMForceMsg) {
                String refId = d.getRefId();
                if (!StringUtil.isEmpty(refId)) {
                    refMsgIds.add(refId);
                }
            }
        }

        if (!msgIds.isEmpty()) {
            String[] idArgs = new String[msgIds.size()];
            msgIds.toArray(idArgs);

            replyMsgIds = AppMsg.queryChildIds(context, idArgs, userId);

            // From here msgIds is reused: it now collects only the ids that go through
            // buildTransact below, and after a successful save exactly those ids are passed to
            // syncMessages.
            msgIds.clear();
        }

        ArrayList<String> refIds = null;
        if (refMsgIds != null && !refMsgIds.isEmpty()) {
            String[] idArgs = new String[refMsgIds.size()];
            refMsgIds.toArray(idArgs);

            refIds = AppMsg.queryChildIds(context, idArgs, userId);
            refMsgIds.clear();
        }

        ContentValues values = new ContentValues();

        HashMap<String, MessageData> newMsg = new HashMap<String, MessageData>();

        // In bulk mode rows are written directly in one database transaction. Otherwise every
        // write is collected as a ContentProviderOperation and applied in one applyBatch call.
        boolean bulk = MForceApp.isEnabled();
        boolean successful = false;
        SQLiteDatabase db = null;
        ArrayList<ContentProviderOperation> operations = null;
        if (bulk) {
            db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
            // Yielding is only enabled for batches of more than four children; for example, 5
            // children with syncData true keep it, and 4 children turn it off.
            syncData = syncData && datas.size() > 4;
        } else {
            operations = new ArrayList<ContentProviderOperation>();
        }

        ArrayList<String> users = null;
        ArrayList<String> groupIds = null;
        HashMap<String, ArrayList<String>> appId2FlaggedMsgIds = null;
        ArrayList<String> handledMsgIds2 = null;
        try {
            if (bulk) {
                db.beginTransaction();
            }

            int index = 0;
            for (MessageData child : datas) {
                String type = child.getType();
                String appId = child.getAppId();
                if (StringUtil.isEmpty(appId)) {
                    continue;
                }

                if ("505050".equals(appId)
                        || "515151".equals(appId)) {
                    continue;

                } else {
                    // This first filter admits more types than the one below. Any type not in the
                    // second list is logged as unknown and skipped there.
                    if (!("3001".equals(type)
                            || "1".equals(type)
                            || "12".equals(type)
                            || "13".equals(type)
                            || "14".equals(type)
                            || "3002".equals(type)
                            || "3006".equals(type)
                            || "8".equals(type)
                            || "3003".equals(type)
                            || "9".equals(type)
                            || "626262_1".equals(type)
                            || "626262_2".equals(type)
                            || "717171_1".equals(type)
                            || "3017".equals(type))) {
                        continue;
                    }
                }

                String replyId = child.getReplyId();
                // Only the child is normalised. The local replyId still holds "0" for the
                // checkExist test below.
                if ("0".equals(replyId)) {
                    child.setReplyId("");
                }

                String msgId = child.getMsgId();

                // infer the type when it is missing.
                if (null == type && inferType) {
                    if (null != replyMsgIds && replyMsgIds.contains(msgId)) {
                        type = "3002";
                    } else {
                        type = "3001";
                    }
                }

                if (!"3001".equals(type)
                        && !"3002".equals(type)
                        && !"3006".equals(type)
                        && !"717171_1".equals(type)
                        && !"8".equals(type)
                        && !"3017".equals(type)) {

                    AppLogger.logWarning("AppMsgManager", String.format("processListMessage unknown type: %s", type));
                    continue;
                }

                // An appId is recorded here even if its child is skipped later for an empty msgId,
                // so its list URI is still notified on success.
                if (null == appIdsHasNewMsg) {
                    appIdsHasNewMsg = new ArrayList<String>();
                }

                if (!appIdsHasNewMsg.contains(appId)) {
                    appIdsHasNewMsg.add(appId);
                }

                index++;

                OperationBatch content = null;

                if (null != replyMsgIds && replyMsgIds.contains(msgId)) {
                    AppLogger.logWarning("AppMsgManager", String.format("App Msg[id: %s, appId: %s] existed.",
                            msgId, appId != null ? appId : ""));
                    // newMsg carries the category info from an earlier child with the same msgId
                    // into this update, so repeated ids in one batch build on each other.
                    content = buildTransactWhenUpdate(child,
                            userId, newMsg.get(msgId), replyMsgType, values, bulk);

                    if (null != content.getCategoryInfo()) {
                        newMsg.put(msgId, content.getCategoryInfo());
                    }

                } else if ("3002".equals(type)) {
                    if (StringUtil.isEmpty(msgId)) {
                        AppLogger.logWarning("AppMsgManager",
                                String.format("processListMessage msgId is Null. " +
                                        "type: %s, msgData: %s", type, child));
                        continue;
                    }

                    content = buildTransactWhenUpdate(child,
                            userId, newMsg.get(msgId), replyMsgType, values, bulk);

                    if (null != content.getCategoryInfo()) {
                        newMsg.put(msgId, content.getCategoryInfo());
                    }
                } else if ("717171_1".equals(type)) {
                    if (null == child || StringUtil.isEmpty(child.getFromUserId())) {
                        AppLogger.logWarning("AppMsgManager", "buildShareCountMessage failed. " +
                                "fromUserId is Null.");
                        // An empty batch keeps content non-null, because the non-bulk step below
                        // calls content.getOperations() without a null check.
                        content = new OperationBatch();
                    } else {
                        String impairShareUserId = parseUserId(child.getContent());
                        if (StringUtil.isEmpty(impairShareUserId)) {
                            AppLogger.logWarning("AppMsgManager", "share userID is null");
                            content = new OperationBatch();
                        } else {
                            ArrayList<ContentProviderOperation> operations2 = buildShareCountOperations(getContext(), child, userId, impairShareUserId, values, bulk);
                            if (null == operations2 || operations2.isEmpty()) {
                                content = new OperationBatch();
                            } else {
                                content = new OperationBatch(operations2);
                            }
                        }
                    }
                } else {
                    if (StringUtil.isEmpty(msgId)) {
                        AppLogger.logWarning("AppMsgManager",
                                String.format("processListMessage msgId is Null. " +
                                        "type: %s, msgData: %s", type, child));
                        continue;
                    }

                    boolean isAppMsgRef = false;
                    if (isMForceMsg && null != refIds ) {
                        if (refIds.contains(child.getRefId())) {
                            isAppMsgRef = true;
                        }
                    }

                    boolean checkIsAppMsgReply = false;
                    if (checkExist) {
                        if (null == replyMsgIds || !replyMsgIds.contains(replyId)) {
                            checkIsAppMsgReply = true;
                        }
                    }

                    content = buildTransact(child, isAppMsgRef, checkIsAppMsgReply, userId, replyMsgData, values, bulk);

                    if (null == replyMsgIds) {
                        replyMsgIds = new ArrayList<String>();
                    }

                    // Adding the new id to replyMsgIds sends a later child with the same msgId in
                    // this batch down the update branch instead of a second insert. It also
                    // affects the checkExist test for later children whose replyId equals this id.
                    replyMsgIds.add(msgId);
                    msgIds.add(msgId);

                    if (null == handledMsgIds2) {
                        handledMsgIds2 = new ArrayList<String>();
                    }
                    handledMsgIds2.add(msgId);

                    if (null != content && content.isFlagSet()) {
                        if (null == appId2FlaggedMsgIds) {
                            appId2FlaggedMsgIds = new HashMap<String, ArrayList<String>>();
                        }

                        ArrayList<String> flaggedMsgIds = appId2FlaggedMsgIds.get(appId);
                        if (null == flaggedMsgIds) {
                            flaggedMsgIds = new ArrayList<String>();
                            appId2FlaggedMsgIds.put(appId, flaggedMsgIds);
                        }

                        flaggedMsgIds.add(msgId);
                    }
                }

                if (null != content) {
                    String groupId = content.getGroupId();
                    String user = content.getUserId();
                    if (null != groupId && null != user) {
                        if (null == groupIds) {
                            groupIds = new ArrayList<String>();
                        }

                        if (null == users) {
                            users = new ArrayList<String>();
                        }

                        // a group that was already collected skips the rest of this message
                        if (groupIds.contains(groupId)) {
                            // In non-bulk mode this continue also skips adding the child's
                            // operations to the batch, so only the first child of each groupId
                            // contributes operations.
                            continue;
                        }

                        // groupIds and users are appended together and stay index-aligned; the
                        // receipt loop at the end pairs them by position.
                        groupIds.add(groupId);
                        users.add(user);
                    }
                }

                // yield the transaction or collect the operations
                if (bulk) {
                    // index counts only children that passed the type filters, so with syncData
                    // the transaction may yield after the 2nd, 4th, 6th and so on.
                    if (syncData && index % 2 == 0) {
                        db.yieldIfContendedSafely();
                    }
                } else {
                    ArrayList<ContentProviderOperation> subs = content.getOperations();
                    if (null != subs) {
                        operations.addAll(subs);
                    }
                }
            }

            // stamp the replied message for 3009 replies.
            if ("3009".equals(replyMsgType) && replyMsgData != null) {
                String tmpMsgId = replyMsgData.getReplyId();
                String tmpNotAntiMsgId = replyMsgData.getMsgId();
                // The stamp is written only when replyMsgData's msgId is literally "0" and its
                // replyId is non-empty.
                if ("0".equals(tmpNotAntiMsgId) && !StringUtil.isEmpty(tmpMsgId)) {
                    // values is a scratch object shared with the build methods, so it is cleared
                    // before it holds only the gfpr timestamp.
                    values.clear();
                    values.put("gfpr", System.currentTimeMillis());
                    if (bulk) {
                        db.update("AppMsg", values, "msgId=? AND appId=? AND userId=?",
                                new String[]{tmpMsgId, replyMsgData.getAppId(), userId});
                    } else {
                        operations.add(ContentProviderOperation.newUpdate(AmUris.uri)
                                .withValues(values)
                                .withSelection("msgId=? AND appId=? AND userId=?",
                                        new String[]{tmpMsgId, replyMsgData.getAppId(), userId}).build());
                    }
                }
            }

            // successful is only set here in bulk mode; in non-bulk mode it depends on the
            // applyBatch result below.
            if (bulk) {
                db.setTransactionSuccessful();
                successful = true;
            }

        } catch (SQLException e) {
            AppLogger.logError("AppMsgManager", "processListMessage error.", e);
            successful = false;

        } finally {
            if (bulk) {
                // flowend is taken before endTransaction, so the logged datacost covers only the
                // commit and flowcost covers the whole run.
                long flowend = SystemClock.uptimeMillis();
                // No exception other than SQLException is caught. If setTransactionSuccessful was
                // not reached, endTransaction rolls the whole batch back, and any other exception
                // still propagates after this.
                db.endTransaction();
                AppLogger.logInfo("AppMsgManager", String.format("saveListMessage appId: %s %s, count: %d, flowcost %dms, datacost %dms.",
                        StringUtil.isEmpty(appIdTag) ? "NULL" : appIdTag, successful, datas.size(), SystemClock.uptimeMillis() - flowstart,
                        SystemClock.uptimeMillis() - flowend));
            }
        }

        // In bulk mode the table URIs are notified only after a committed transaction. A
        // rolled-back batch sends no change notifications.
        if (bulk) {
            if (successful) {
                ContentResolver resolver = context.getContentResolver();
                resolver.notifyChange(AmdUri.uri, null);
                resolver.notifyChange(AmtUris.uri, null);
                resolver.notifyChange(AttaUri.uri, null);
                resolver.notifyChange(InviteUris.uri, null);
                resolver.notifyChange(MassMessageUris.uri, null);
                resolver.notifyChange(AdContract.uri, null);
                resolver.notifyChange(MessageTemplateUris.uri, null);
                resolver.notifyChange(AmUris.uri, null);
            }
        } else {
            long datastart = SystemClock.uptimeMillis();
            try {
                ContentResolver resolver = context.getContentResolver();

                ContentProviderResult[] results = resolver.applyBatch("cn.soldalix.mforce", operations);
                // The batch counts as saved only when there is one result per operation and
                // MFProvider accepts the results.
                if (null != results && results.length == operations.size()
                        && MFProvider.isBatchSuccessful(results)) {
                    successful = true;
                } else {
                    AppLogger.logWarning("AppMsgManager", "processListMessage failed.");
                }
                AppLogger.logInfo("AppMsgManager", String.format("saveListMessage appId: %s %s, count: %d, tSize: %d, flowcost %dms, datacost %dms.",
                        StringUtil.isEmpty(appIdTag) ? "NULL" : appIdTag, successful, datas.size(), operations.size(),
                        SystemClock.uptimeMillis() - flowstart, SystemClock.uptimeMillis() - datastart));
            } catch (Exception e) {
                AppLogger.logError("AppMsgManager", "processListMessage error.", e);
            } finally {
                // operations is cleared whether or not the batch succeeded.
                operations.clear();
            }
        }

        if (successful) {
            ContentResolver resolver = context.getContentResolver();

            // parentId and msgId stay null when appIdTag is empty. In that case the two
            // notification loops below exclude nothing.
            String parentId = null;
            String msgId = null;
            if (!StringUtil.isEmpty(appIdTag)) {
                dispatchNotify(appIdTag, msgData.getRefId(), userId);
                parentId = msgData.getReplyId();
                if (!StringUtil.isEmpty(parentId)) {
                    resolver.notifyChange(getListUri(appIdTag, parentId), null);
                    resolver.notifyChange(getSingleMsgNotifyUri(appIdTag, parentId), null);
                }
                resolver.notifyChange(getListUri(appIdTag, null), null);
                msgId = msgData.getMsgId();
                if (null != msgId) {
                    resolver.notifyChange(getSingleMsgNotifyUri(appIdTag, msgId), null);
                }

                resolver.notifyChange(newShareCountUri(appIdTag), null);

                resolver.notifyChange(listContentChangeUri(appIdTag), null);
            }

            if (null != appIdsHasNewMsg && !appIdsHasNewMsg.isEmpty()) {
                for (String appId : appIdsHasNewMsg) {
                    // The list URI of appIdTag was already notified above, so it is skipped here.
                    if (!appId.equals(appIdTag)) {
                        resolver.notifyChange(getListUri(appId, null), null);
                    }
                }
            }

            if (!msgIds.isEmpty()) {
                String[] idArgs = new String[msgIds.size()];
                msgIds.toArray(idArgs);
                syncMessages(null, idArgs, userId);
            }

            // At most one child is chosen for updateStatus. It must not have flag "1" and must not
            // come from userId. It can be a top-level 3001 that was handled in this batch and has
            // userId as a recipient, or the first 3006 whose replyId passes shouldSendReply.
            if (!"3004".equals(replyMsgType) && !"3008".equals(replyMsgType) && !"3009".equals(replyMsgType)) {
                MessageData data = null;

                String pReplyId = null;
                for (MessageData d : datas) {
                    if (!"1".equals(d.getFlag())
                            && !StringUtil.equalsNonNull(d.getFromUserId(), userId)) {
                        String type = d.getType();
                        String replyId = d.getReplyId();
                        String mId = d.getMsgId();
                        if ("3001".equals(type) && StringUtil.isEmpty(replyId)) {
                            if (null != handledMsgIds2 && handledMsgIds2.contains(mId)) {
                                if (isRecipient(d, userId)) {
                                    data = d;
                                    break;
                                }
                            }
                        } else if ("3006".equals(type)) {
                            // pReplyId remembers only the most recently rejected replyId. A 3006
                            // that repeats that replyId is skipped without asking shouldSendReply
                            // again.
                            if (!StringUtil.isEmpty(replyId) && !StringUtil.equalsNonNull(replyId, pReplyId)) {
                                String appId = d.getAppId();
                                if (!StringUtil.isEmpty(appId)) {
                                    if (!shouldSendReply(context, appId, replyId, userId)) {
                                        pReplyId = replyId;
                                        continue;
                                    }

                                    data = d;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (data != null) {
                    updateStatus(data, userId);
                }
            }

            if (!msgId2AppId.isEmpty()) {
                Set<Map.Entry<String, String>> subs = msgId2AppId.entrySet();
                String mId = null;
                for (Map.Entry<String, String> sub : subs) {
                    mId = sub.getKey();
                    // msgData's own msgId was already notified above and is skipped here.
                    if (!mId.equals(msgId)) {
                        resolver.notifyChange(getSingleMsgNotifyUri(sub.getValue(), mId), null);
                    }

                }
            }

            if (null != replayMsgId2AppId && !replayMsgId2AppId.isEmpty()) {
                Set<Map.Entry<String, String>> subs = replayMsgId2AppId.entrySet();
                String mId = null;
                for (Map.Entry<String, String> sub : subs) {
                    mId = sub.getKey();
                    // Both parentId, notified above, and ids already notified from msgId2AppId are
                    // skipped, so no single-message URI is notified twice.
                    if (!mId.equals(parentId) && !msgId2AppId.containsKey(mId)) {
                        resolver.notifyChange(getSingleMsgNotifyUri(sub.getValue(), mId), null);
                    }
                }
            }

            // markSendFailed runs for every 3006 child in datas, including children the save loop
            // skipped.
            for (MessageData d : datas) {
                String type = d.getType();
                if ("3006".equals(type)) {
                    markSendFailed(context, d.getContent(), userId);
                }
            }

            if (null != appId2FlaggedMsgIds && !appId2FlaggedMsgIds.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> sub : appId2FlaggedMsgIds.entrySet()) {
                    FlaggedMsgManager.handleMessages(context, sub.getKey(), sub.getValue(), userId);
                }
            }
        }

        if (null != handledMsgIds2) {
            handledMsgIds2.clear();
        }

        if (null != replyMsgIds) {
            replyMsgIds.clear();
        }

        msgIds.clear();
        newMsg.clear();
        msgId2AppId.clear();
        if (null != replayMsgId2AppId) {
            replayMsgId2AppId.clear();
        }

        if (null != appIdsHasNewMsg) {
            appIdsHasNewMsg.clear();
        }

        if (null != appId2FlaggedMsgIds && !appId2FlaggedMsgIds.isEmpty()) {
            for (ArrayList<String> flaggedMsgIds : appId2FlaggedMsgIds.values()) {
                flaggedMsgIds.clear();
            }
            appId2FlaggedMsgIds.clear();
        }

        // Receipts are sent only after a successful save. The entries are stored in
        // WaitFor3005Store before any receipt goes out.
        if (successful && groupIds != null && !groupIds.isEmpty()) {
            WaitFor3005Store.addEntries(context, users, groupIds, userId);
            int size = groupIds.size();

            for (int i = 0; i < size; i++) {
                String groupId = groupIds.get(i);
                String user = users.get(i);
                sendReceipt(user, groupId);
            }
        }

        // true is also returned by the early exits for an empty list or an all-3007 list. false
        // means nothing from this batch is kept.
        return successful;
    }

}
