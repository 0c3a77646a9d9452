package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.AmdUri;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.MessageRecord;
import cn.rallatra.mforce.logic.db.ProviderUris;
import cn.rallatra.mforce.logic.transport.data.AddressSchedule;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.logic.content.MFProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton that turns incoming message data into rows for AppMsg, AppMsgData and related tables.
 * Most builders either write straight to the database (useDb) or collect ContentProviderOperation
 * lists for one applyBatch.
 */
public class AppMsgManager extends ContextHolder {

    private static AppMsgManager instance;
    /**
     * The lookbehind and lookahead keep "{/" and "}" out of the match, so group() holds only the
     * digits and start() points two characters after the "{". The lazy +? still takes the full
     * digit run, because a "}" must follow it.
     */
    private static final Pattern placeholderPattern = Pattern.compile("(?<=\\{/)\\d+?(?=\\})");
    private static final Uri appMsgNotifyUri = Uri.parse(ProviderUris.baseUri + "/"
            + "appMsgNotify");

    private static final String[] PARENT_PROJECTION = new String[] { "msgId", "parentMsgId" };
    private static final String[] LEVEL_PROJECTION = new String[] { "msgId", "level" };

    private MessageSender2 helper;

    private AppMsgManager(Context context) {
        super(context);
    }

    /**
     * The id array is taken before removeExistingMsgIds, so the sync status update covers every id
     * passed in. Ids returned as unhandled are kept for a later sync-read. Both the caller's list
     * and the unhandled list are emptied, and the list uri is notified only when at least one row
     * changed.
     */
    private static int updateMessagesAndNotify(Context context, ArrayList<String> msgIds,
            MqttMessage message, int syncStatus, String userId) {
        String appId = message.getAppId();
        int count = 0;
        String[] idsArray = msgIds.toArray(new String[msgIds.size()]);
        ArrayList<String> unHandleMsgIds = AppMsg.removeExistingMsgIds(context, msgIds, appId,
                userId);
        count += AppMsg.updateSyncStatus(context, appId, userId, syncStatus, idsArray);
        if (unHandleMsgIds != null && !unHandleMsgIds.isEmpty()) {
            SyncReadUtil.saveWaitForSyncReadMsgIdList(context, appId, unHandleMsgIds, userId);
            unHandleMsgIds.clear();
        }
        if (msgIds != null)
            msgIds.clear();
        if (count > 0) {
            ContentResolver cr = context.getContentResolver();
            cr.notifyChange(getListUri(appId, null), null);
        }
        return count;
    }

    public static Cursor queryMessages(final Context context, String userId) {
        return context.getContentResolver().query(AmUris.appMsgNotificationUnread, null, null,
                new String[] { userId }, null);
    }

    public static Uri getMsgTimeUri(String userId) {
        return Uri.withAppendedPath(appMsgNotifyUri, String.format("msgTime/%s", userId));
    }

    /**
     * An empty or "0" cgId means no group. ("a", "0") and ("a", null) both give
     * .../appMsgNotify/list/a, while ("a", "7") gives .../list/a/7.
     */
    public static Uri getListUri(String appId, String cgId) {
        if (StringUtil.isEmpty(cgId) || "0".equals(cgId))
            return Uri.withAppendedPath(appMsgNotifyUri, String.format("list/%s", appId));
        return Uri.withAppendedPath(appMsgNotifyUri, String.format("list/%s/%s", appId, cgId));
    }

    /**
     * The first context passed is kept for the life of the instance, and later calls ignore their
     * argument.
     */
    public static AppMsgManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppMsgManager.class) {
                if (instance == null) {
                    instance = new AppMsgManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds the writes for a message that is already stored, or for its deletion. Null appId and
     * msgId become "", so the selection args are never null.
     */
    private OperationBatch buildTransactWhenUpdate(MqttMessage message, String userId,
            MqttMessage localMessage, String cmdType, ContentValues values, boolean useDb) {
        String rawAppId = message.getAppId();
        String appId = "";
        if (rawAppId != null) {
            appId = rawAppId;
        }
        String rawMsgId = message.getId();
        String msgId = "";
        if (rawMsgId != null) {
            msgId = rawMsgId;
        }
        OperationBatch batch;
        // Status "d" deletes the message. For a "3006" message with a real parent (not empty, not
        // "0"), the parent's notification is cleared too. With useDb the writes go straight to the
        // database and ops stays null.
        if ("d".equals(message.getStatus())) {
            Context context = getContext();
            String[] typeAndParent = AppMsg.queryTypeAndParentId(context, appId, msgId, userId);
            ArrayList<ContentProviderOperation> ops = null;
            if (!useDb) {
                ops = new ArrayList<ContentProviderOperation>();
            }
            deleteMessageData(context, ops, msgId, appId, userId, useDb);
            if (typeAndParent != null && "3006".equals(typeAndParent[0])) {
                String parentId = typeAndParent[1];
                if (!StringUtil.isEmpty(parentId) && !"0".equals(parentId)) {
                    clearNotify(context, parentId, appId, userId, ops, values, useDb);
                }
            }
            batch = new OperationBatch(ops);
        } else {
            AppMsg appMsg;
            if (localMessage == null) {
                appMsg = AppMsg.loadWithData(getContext(), appId, msgId, userId);
            } else {
                appMsg = AppMsg.load(getContext(), appId, msgId, userId);
            }
            // Unknown message: no row is updated, but its field values are still saved unless the
            // app is "10000", the topic contains "/readed/", or the type is "3001".
            if (appMsg == null) {
                AppLogger.logWarning("AppMsgManager",
                        String.format("App Msg[id: %s, appId: %s] not found.", msgId, appId));
                batch = new OperationBatch((byte) 0);
                String topic = message.getTopic();
                if (!"10000".equals(appId) && (topic == null || !topic.contains("/readed/"))
                        && !"3001".equals(message.getType())) {
                    saveFieldValue(message, msgId, userId, batch);
                }
            } else {
                String lastModifyTime = message.getLastModifyTime();
                long serverTime = 0L;
                if (lastModifyTime != null) {
                    getContext();
                    serverTime = TimeFormatUtil.parseTimestamp(lastModifyTime);
                    long dbTime = appMsg.getLastModifyTime();
                    // An update older than the stored row is dropped and an empty batch is
                    // returned. A serverTime of 0 turns this check off. For every cmdType but
                    // "3005" the batch still carries appId and msgId.
                    if (serverTime != 0L && serverTime < dbTime) {
                        AppLogger.logWarning("AppMsgManager", String.format(
                                "server lastModifyTime[%d] is earlier than db lastModifyTime[%d]",
                                Long.valueOf(serverTime), Long.valueOf(dbTime)));
                        batch = new OperationBatch((byte) 0);
                        if (!"3005".equals(cmdType)) {
                            batch.setAppId(appId);
                            batch.setMsgId(msgId);
                        }
                        return batch;
                    }
                }
                ContentValues msgValues = new ContentValues();
                // Without a given local message, the stored data JSON is parsed. Merged data is
                // written back only when mergeData reports true.
                if (localMessage == null) {
                    String data = appMsg.getData();
                    if (!StringUtil.isEmpty(data)) {
                        localMessage = MqttMessage.parse(data);
                    }
                }
                ContentValues dataValues;
                if (localMessage != null && mergeData(localMessage, message)) {
                    dataValues = new ContentValues();
                    dataValues.put("data", localMessage.toJson());
                } else {
                    dataValues = null;
                }
                if (lastModifyTime != null) {
                    msgValues.put("lastModifyTimestamp", Long.valueOf(serverTime));
                }
                String title = message.getTitle();
                // Summary and preview are set only when a local message exists, since its user
                // list resolves the placeholders. Preview text without both braces is stored as
                // is.
                if (title != null && localMessage != null) {
                    msgValues.put("summary", fillPlaceholders(title, localMessage.getUsers(),
                            getContext(), userId));
                }
                String content = message.getContent();
                if (content != null && localMessage != null) {
                    msgValues.put("preview", content.contains("{") && content.contains("}")
                            ? fillPlaceholders(content, localMessage.getUsers(), getContext(), userId)
                            : content);
                }
                String behaviorId = message.getBehaviorId();
                if (behaviorId != null) {
                    msgValues.put("behaviorId", behaviorId);
                }
                String childCount = message.getChildCount();
                if (!StringUtil.isEmpty(childCount)) {
                    // A count that does not parse is logged and left out, and the rest of the
                    // update still goes ahead.
                    try {
                        msgValues.put("childCount", Integer.valueOf(Integer.parseInt(childCount)));
                    } catch (NumberFormatException e) {
                        AppLogger.logError("AppMsgManager", "buildTransactWhenUpdate error", e);
                    }
                }
                String praiseCount = message.getPraiseCount();
                if (!StringUtil.isEmpty(praiseCount)) {
                    try {
                        msgValues.put("praiseCount", Integer.valueOf(Integer.parseInt(praiseCount)));
                    } catch (NumberFormatException e) {
                        AppLogger.logError("AppMsgManager", "buildTransactWhenUpdate error", e);
                    }
                }
                String groupRule = message.getGroupRule();
                if (groupRule != null) {
                    msgValues.put("groupRule", groupRule);
                }
                String status = message.getStatus();
                if (status != null) {
                    msgValues.put("status", status);
                }
                String parentId = message.getParentId();
                if (parentId != null) {
                    // A blank parent id is stored as null.
                    msgValues.put("parentMsgId", parentId.trim().length() <= 0 ? null : parentId);
                }
                String importance = message.getImportance();
                if (importance != null) {
                    msgValues.put("importance", importance);
                }
                String extension = message.getExtension();
                if (extension != null) {
                    msgValues.put("extension", extension);
                }
                String cgId = message.getCgId();
                if (cgId != null) {
                    msgValues.put("cgId", cgId);
                }
                String extensionType = message.getExtensionType();
                if (extensionType != null) {
                    msgValues.put("extensionType", extensionType);
                }
                String level = message.getLevel();
                if (level != null) {
                    msgValues.put("level", level);
                }
                String fun = message.getFun();
                if (fun != null) {
                    msgValues.put("fun", fun);
                }
                String fua = message.getFua();
                if (fua != null) {
                    msgValues.put("fua", fua);
                }
                String readFlag = message.getReadFlag();
                // Read flags change localStatus only for messages from other users. "1" marks the
                // message read (-11) and, except for cmdType "3009", sets syncStatus 2. "0"
                // returns a read message to -10.
                if ("1".equals(readFlag)) {
                    if (!StringUtil.equalsNonNull(appMsg.getFromUserId(), userId)) {
                        msgValues.put("localStatus", Integer.valueOf(-11));
                        if (!"3009".equals(cmdType)) {
                            msgValues.put("syncStatus", Integer.valueOf(2));
                        }
                    }
                } else if ("0".equals(readFlag) && appMsg.getLocalStatus() == -11
                        && !StringUtil.equalsNonNull(appMsg.getFromUserId(), userId)) {
                    msgValues.put("localStatus", Integer.valueOf(-10));
                }
                Integer rc = message.getRc();
                if (rc != null) {
                    msgValues.put("rc", rc);
                }
                Context context = getContext();
                SQLiteDatabase database = null;
                ArrayList<ContentProviderOperation> ops = null;
                if (useDb) {
                    database = DatabaseHelper.getInstance(context.getApplicationContext())
                            .getWritableDatabase();
                } else {
                    ops = new ArrayList<ContentProviderOperation>();
                }
                saveMembers(context, ops, message, msgId, userId, true, values, useDb, false);
                buildMsgTimeTransact(context, ops, message, msgId, userId, true, values, useDb);
                saveMsgPositions(context, ops, message, msgId, userId, true, values, useDb);
                buildAppMsgTransact(context, ops, message, msgId, userId, values, useDb);
                saveAttachments(context, ops, message, msgId, userId, values, useDb);
                writeAddressDates(context, ops, message, msgId, userId, true, values, useDb);
                if (dataValues != null) {
                    if (useDb) {
                        database.update("AppMsgData", dataValues, "msgId=? AND appId=? AND userId=?",
                                new String[] { msgId, appId, userId });
                    } else {
                        ops.add(ContentProviderOperation.newUpdate(AmdUri.uri).withValues(dataValues)
                                .withSelection("msgId=? AND appId=? AND userId=?",
                                        new String[] { msgId, appId, userId }).build());
                    }
                }
                if (msgValues.size() > 0) {
                    if (useDb) {
                        database.update("AppMsg", msgValues, "msgId=? AND appId=? AND userId=?",
                                new String[] { msgId, appId, userId });
                    } else {
                        ops.add(ContentProviderOperation.newUpdate(AmUris.uri).withValues(msgValues)
                                .withSelection("msgId=? AND appId=? AND userId=?",
                                        new String[] { msgId, appId, userId }).build());
                    }
                }
                // When useDb is true, ops is null and the batch holds no operations, because the
                // writes are already done.
                batch = new OperationBatch(ops);
                batch.setLocalMessage(localMessage);
                batch.setAppMsg(appMsg);
            }
        }
        return batch;
    }

    /**
     * Builds the writes for a new message. When checkRef is set and a row exists under refId, the
     * message replaces that row instead of being inserted. This happens only if the message is
     * from userId, and a "d" status deletes that row instead. A passed values object is cleared
     * and reused as scratch space, so its contents are lost.
     */
    private OperationBatch buildTransactWhenInsert(MqttMessage message, boolean checkRef,
            boolean fetchParent, String userId, MqttMessage parentMessage, ContentValues values,
            boolean useDb) {
        String appId = message.getAppId();
        String rawRefId = message.getRefId();
        String refId = "";
        if (rawRefId != null) {
            refId = rawRefId;
        }
        String fromUserId = message.getFromUserId();
        boolean refExists = false;
        if (checkRef && !StringUtil.isEmpty(refId)) {
            refExists = AppMsg.load(getContext(), appId, refId, userId) != null;
            if (refExists) {
                if (!StringUtil.equalsNonNull(fromUserId, userId)) {
                    AppLogger.logWarning("AppMsgManager", String.format(
                            "App Msg[id: %s, appId: %s, refId: %s] existed but not from me.",
                            message.getId(), appId, refId));
                    return new OperationBatch((byte) 0);
                }
                if ("d".equals(message.getStatus())) {
                    ArrayList<ContentProviderOperation> ops = null;
                    if (!useDb) {
                        ops = new ArrayList<ContentProviderOperation>();
                    }
                    deleteMessageData(getContext(), ops, refId, appId, userId, useDb);
                    return new OperationBatch(ops);
                }
            }
        }
        OperationBatch batch;
        if ("d".equals(message.getStatus())) {
            batch = new OperationBatch((byte) 0);
        } else {
            batch = new OperationBatch((byte) 0);
            // Field values are saved against the parent unless the app is "10000" or this is a
            // "3006" message whose parent content is "read".
            if (fetchParent && !"10000".equals(appId) && (!"3006".equals(message.getType())
                    || parentMessage == null || !"read".equals(parentMessage.getContent()))) {
                saveFieldValue(message, message.getParentId(), userId, batch);
            }
            Context context = getContext();
            AppMsg appMsg = new AppMsg();
            MessageRecord record = new MessageRecord();
            fillMessageFields(getContext(), appMsg, record, message, userId);
            SQLiteDatabase database = null;
            ArrayList<ContentProviderOperation> ops = null;
            if (useDb) {
                database = DatabaseHelper.getInstance(context.getApplicationContext())
                        .getWritableDatabase();
            } else {
                ops = new ArrayList<ContentProviderOperation>();
                batch.setOperations(ops);
            }
            String msgId = message.getId();
            ContentValues rowValues;
            // The stored row under refId is overwritten with the server fields and marked -15. The
            // child writes below still use the server msgId.
            if (refExists) {
                appMsg.setLocalStatus(-15);
                batch.setAppMsg(appMsg);
                if (values == null) {
                    rowValues = new ContentValues();
                } else {
                    values.clear();
                    rowValues = values;
                }
                appMsg.fillValues(rowValues);
                if (useDb) {
                    database.update("AppMsg", rowValues, "msgId=? AND appId=? AND userId=?",
                            new String[] { refId, appId, userId });
                } else {
                    ops.add(ContentProviderOperation.newUpdate(AmUris.uri).withValues(rowValues)
                            .withSelection("msgId=? AND appId=? AND userId=?",
                                    new String[] { refId, appId, userId }).build());
                }
                rowValues.clear();
                record.fillValues(rowValues);
                if (useDb) {
                    database.update("AppMsgData", rowValues, "msgId=? AND appId=? AND userId=?",
                            new String[] { refId, appId, userId });
                } else {
                    ops.add(ContentProviderOperation.newUpdate(AmdUri.uri).withValues(rowValues)
                            .withSelection("msgId=? AND appId=? AND userId=?",
                                    new String[] { refId, appId, userId }).build());
                }
                saveRefAttachments(context, ops, message, userId, rowValues, useDb);
            } else {
                // Own messages get -15. Messages from others are unread (-10, sync 1) unless the
                // type is "8" or the read flag is "1", which makes them read (-11, sync 2).
                if (StringUtil.equalsNonNull(fromUserId, userId)) {
                    appMsg.setLocalStatus(-15);
                } else if (!"8".equals(message.getType()) && !"1".equals(message.getReadFlag())) {
                    appMsg.setLocalStatus(-10);
                    appMsg.setSyncStatus(1);
                } else {
                    appMsg.setLocalStatus(-11);
                    appMsg.setSyncStatus(2);
                }
                // An id already queued for a sync-read is marked read at once, and the batch
                // records that it was.
                if (appMsg.getLocalStatus() == -10) {
                    boolean waitingForSyncRead = SyncReadUtil.hasWaitForSyncReadMsgId(context,
                            message.getAppId(), message.getId(), userId);
                    if (waitingForSyncRead) {
                        appMsg.setLocalStatus(-11);
                        appMsg.setSyncStatus(2);
                        batch.setMarkedRead(waitingForSyncRead);
                    }
                }
                if (values == null) {
                    rowValues = new ContentValues();
                } else {
                    values.clear();
                    rowValues = values;
                }
                appMsg.fillValues(rowValues);
                if (useDb) {
                    database.insert("AppMsg", null, rowValues);
                } else {
                    ops.add(ContentProviderOperation.newInsert(AmUris.uri).withValues(rowValues).build());
                }
                rowValues.clear();
                record.fillValues(rowValues);
                if (useDb) {
                    database.insert("AppMsgData", null, rowValues);
                } else {
                    ops.add(ContentProviderOperation.newInsert(AmdUri.uri).withValues(rowValues).build());
                }
                replaceAttachments(context, ops, message, msgId, false, userId, rowValues, appId,
                        useDb);
            }
            saveMembers(context, ops, message, msgId, userId, true, rowValues, useDb, false);
            buildMsgTimeTransact(context, ops, message, msgId, userId, true, rowValues, useDb);
            saveMsgPositions(context, ops, message, msgId, userId, true, rowValues, useDb);
            buildAppMsgTransact(context, ops, message, msgId, userId, rowValues, useDb);
            writeAddressDates(context, ops, message, msgId, userId, true, rowValues, useDb);
            String type = message.getType();
            // "3006" messages update the last-read state of their parent. Every other type except
            // "8" clears the notification for this id.
            if ("3006".equals(type)) {
                updateLastRead(context, msgId, appMsg.getLastModifyTime(), message.getParentId(),
                        appId, userId, message.getRefId(), ops, rowValues, useDb);
            } else if (!"8".equals(type)) {
                clearNotify(context, msgId, appId, userId, ops, rowValues, useDb);
            }
        }
        return batch;
    }

    /**
     * Clears the content, extension and title in received when they equal the stored copy, then
     * reconciles its address schedules, items, media, targets and position against that copy.
     * Returns received itself, changed in place. Returns null, with received untouched, when there
     * is no stored record, its data is empty, or the data does not parse.
     */
    public static MqttMessage mergeWithLocal(MqttMessage received, String serverId, String msgId,
            Context context) {
        MqttMessage result = received;
        MessageRecord owr = MessageRecord.load(context, msgId, serverId, UserInfo.getInstance()
                .getUserId());
        if (owr == null) {
            return null;
        }
        String localMqttMsgData = owr.getData();
        if (StringUtil.isEmpty(localMqttMsgData)) {
            return null;
        }
        MqttMessage localMqttMsg = MqttMessage.parse(localMqttMsgData);
        if (localMqttMsg == null) {
            return null;
        }

        if (StringUtil.equalsNonNull(received.getContent(), localMqttMsg.getContent())) {
            received.setContent(null);
        }

        if (StringUtil.equalsNonNull(received.getExtension(), localMqttMsg.getExtension())) {
            received.setExtension(null);
        }

        if (StringUtil.equalsNonNull(received.getTitle(), localMqttMsg.getTitle())) {
            received.setTitle(null);
        }

        List<AddressSchedule> newAdds = received.getAddressDates();
        List<AddressSchedule> localAdds = localMqttMsg.getAddressDates();
        if (localAdds != null && !localAdds.isEmpty()) {
            if (newAdds != null && !newAdds.isEmpty()) {
                Iterator<AddressSchedule> it = localAdds.iterator();
                while (it.hasNext()) {
                    AddressSchedule localAdd = it.next();
                    String localAddStatus = localAdd.getStatus();

                    // Local schedules already in state "0" or "d" are dropped, so they are not
                    // sent again as deletions.
                    if ("0".equals(localAddStatus) || "d".equals(localAddStatus)) {
                        it.remove();
                        continue;
                    }

                    String localAddValue = localAdd.getAddress();
                    String localAddActiveDate = localAdd.getActiveDate();
                    String localAddEndDate = localAdd.getEndDate();

                    boolean shouldRemoveLocal = false;

                    Iterator<AddressSchedule> it2 = newAdds.iterator();
                    while (it2.hasNext()) {
                        AddressSchedule newAdd = it2.next();
                        // A local schedule with the same address, active date and end date as an
                        // incoming one is unchanged, so both copies are dropped. Only the first
                        // equal incoming entry is removed, and the break right after the remove
                        // keeps it2 from being used on the changed list.
                        if (StringUtil.isEqual(newAdd.getAddress(), localAddValue)
                                && StringUtil.isEqual(newAdd.getActiveDate(), localAddActiveDate)
                                && StringUtil.isEqual(newAdd.getEndDate(), localAddEndDate)) {
                            newAdds.remove(newAdd);
                            shouldRemoveLocal = true;
                            break;
                        }
                    }

                    if (shouldRemoveLocal) {
                        it.remove();
                    }
                }
            }
        }

        // 本地剩下的时间-地址标记为删除后并入
        if (localAdds != null && !localAdds.isEmpty()) {
            if (newAdds == null) {
                newAdds = new ArrayList<AddressSchedule>();
            }

            // Local schedules still left are sent as deletions. Example: local [A, B] and incoming
            // [A, C] end as [C, B marked "d"].
            for (AddressSchedule as : localAdds) {
                as.setStatus("d");
                newAdds.add(as);
            }
        }

        received.setAddressDates(newAdds);

        mergeMessageItems(received, localMqttMsg);

        mergeMedia(received, localMqttMsg);

        mergeTargets(received, localMqttMsg);

        Position receivedPosition = received.getSupplement();
        Position oldPosition = localMqttMsg.getSupplement();
        // This runs only when a stored position exists; with none stored, received keeps its own
        // position untouched. A stored position with no new one is sent back marked "d". Otherwise
        // the new position takes the stored id.
        if ((receivedPosition != null || oldPosition != null)
                && (receivedPosition == null || oldPosition != null)) {
            if (receivedPosition == null && oldPosition != null) {
                oldPosition.setStatus("d");
                received.setPosition(oldPosition);
            } else {
                receivedPosition.setId(oldPosition.getId());
                received.setPosition(receivedPosition);
            }
        }

        return result;
    }

    public static String randomId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Any code not listed, including 3 and negative values, maps to "file".
     */
    public static String getMediaType(int type) {
        String mediaId = "file";
        if (type == 1) {
            mediaId = "audio";
        } else if (type == 2) {
            mediaId = "video";
        } else if (type == 0) {
            mediaId = "photo";
        } else if (type == 7) {
            mediaId = "attachmentAudio";
        } else if (type == 6) {
            mediaId = "attachmentFile";
        } else if (type == 5) {
            mediaId = "attachmentPhoto";
        } else if (type == 4) {
            mediaId = "attachmentText";
        } else if (type == 8) {
            mediaId = "attachmentVideo";
        } else if (type == 9) {
            mediaId = "url";
        }
        return mediaId;
    }

    /**
     * Returns msgId only when the batch gives one result per operation and all of them succeeded.
     * Any other outcome, including an exception, gives null. ops is cleared in every case.
     */
    private String saveLocalMessage(MqttMessage message, String userId, boolean useTransaction) {
        SystemClock.uptimeMillis();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        String msgId = insertMessage(ops, getContext(), message, userId, message.getRefId(),
                useTransaction);
        try {
            ContentResolver resolver = getContext().getContentResolver();
            ContentProviderResult[] results = resolver.applyBatch("cn.soldalix.mforce", ops);
            if (results != null && results.length == ops.size() && MFProvider.allSucceeded(results)) {
                return msgId;
            }
            AppLogger.logWarning("AppMsgManager", "saveLocalMessage failed.");
        } catch (Exception e) {
            AppLogger.logError("AppMsgManager", "saveLocalMessage error.", e);
            return null;
        } finally {
            ops.clear();
        }
        return null;
    }

    /**
     * Replaces each "{/digits}" placeholder with a display name and keeps all other text. The id
     * equal to owr is looked up as a contact, and any other id is looked up in ctcus. A
     * placeholder whose name cannot be found stays in the text as written, because lastEnd does
     * not move past it. Example: "Hi {/12} and {/34}!" with 12 named A and 34 named B gives "Hi A
     * and B!".
     */
    public static String fillPlaceholders(String originalContent, List<ContactUser> ctcus,
            Context context, String owr) {
        String content = originalContent;

        // 填充占位符
        if (content.contains("{") && content.contains("}")) {
            Matcher matcher = placeholderPattern.matcher(content);
            boolean find = matcher.find();
            if (find) {
                HashMap<String, String> userIdToNameMap = null;
                if (ctcus != null && !ctcus.isEmpty()) {
                    userIdToNameMap = new HashMap<String, String>();
                    for (ContactUser ctcu : ctcus) {
                        userIdToNameMap.put(ctcu.getUserId(), ctcu.getUserName());
                    }
                }
                StringBuilder sb = new StringBuilder();
                String group; // 该占位符 UserId 的字符串
                String replacement; // 该占位符替换后的展示内容
                int lastEnd = 0;
                while (find) {
                    group = matcher.group(); // 该占位符 UserId 的字符串
                    if (StringUtil.equalsNonNull(group, owr)) {
                        Contact contact = Contact.getContactById(context, group, group);
                        if (contact == null) {
                            find = matcher.find();
                            continue;
                        }
                        replacement = contact.getName();
                    } else {
                        if (userIdToNameMap == null || !userIdToNameMap.containsKey(group)) {
                            find = matcher.find();
                            continue;
                        }
                        replacement = userIdToNameMap.get(group);
                    }
                    // 获取 id 的起始位置
                    int startIndex = matcher.start();
                    if (lastEnd > 0) {
                        // 如果非第一个匹配，跳过上一个占位符结尾的 }
                        lastEnd += 1;
                    }
                    // 定位上一段被避过的content，在此做replace
                    sb.append(content.substring(lastEnd, startIndex - 2 /*
                                                                         * 减2的目的是划出 {/
                                                                         * 两个字符
                                                                         */));
                    sb.append(replacement);
                    // 定位 id 的终点位置
                    lastEnd = matcher.end();
                    find = matcher.find();
                }
                // If nothing was replaced, lastEnd stays 0, sb is still empty and the whole
                // content is appended below unchanged.
                if (lastEnd > 0) {
                    // 见上面的note。
                    lastEnd += 1;
                }
                if (lastEnd < content.length()) {
                    // 把最后一段没有被继续匹配到的summary接回，保证句子的完整
                    sb.append(content.substring(lastEnd));
                }
                content = sb.toString();
            }
        }

        return content;
    }
}
