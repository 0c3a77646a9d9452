/*
 * Stores messages received from the server, and messages written on this device, in the
 * app-message tables. It keeps each message's attachments, members, times, positions, address
 * dates, table block and inventory lines in step with later updates, deletions and read-sync
 * notices. processRemoteMessage picks a handler by message type. The write builders either append
 * to a ContentProviderOperation list that is later run with applyBatch, or, when
 * MForceApp.isEnabled() holds, write straight to the DatabaseHelper database inside a transaction,
 * so a caller passing false for the direct flag must pass a non-null list. Ids of referenced
 * messages that are not stored locally travel in an OperationBatch or go straight to
 * WaitFor3005Store, and each becomes a "3005" receipt sent through the MessageSender2 given to
 * setSender. Observers are told about changes through URIs built under appMsgNotifyUri.
 */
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
import android.database.SQLException;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.SecurityUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.db.AcUri;
import cn.rallatra.mforce.logic.db.AdContract;
import cn.rallatra.mforce.logic.db.AmeUri;
import cn.rallatra.mforce.logic.db.AmtUris;
import cn.rallatra.mforce.logic.db.AttaUri;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.logic.db.ContactBinding;
import cn.rallatra.mforce.logic.db.Inventory;
import cn.rallatra.mforce.logic.db.InviteUris;
import cn.rallatra.mforce.logic.db.MassMessageUris;
import cn.rallatra.mforce.logic.db.MessageAddressDao;
import cn.rallatra.mforce.logic.db.MessageCount;
import cn.rallatra.mforce.logic.db.MessageLocation;
import cn.rallatra.mforce.logic.db.MessagePoolUris;
import cn.rallatra.mforce.logic.db.MessageTemplateUris;
import cn.rallatra.mforce.logic.db.MessageTime;
import cn.rallatra.mforce.logic.db.MessageUnreadCountUris;
import cn.rallatra.mforce.logic.db.MsgDataRecord;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.transport.data.AppMessage.Media;
import cn.rallatra.mforce.logic.transport.data.AppMessage;
import cn.rallatra.mforce.logic.transport.data.EventReddot;
import cn.rallatra.mforce.logic.transport.data.MenuItem2;
import cn.rallatra.mforce.logic.transport.data.PrimitiveContent;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ServiceCalls;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class AppMsgManager extends ContextHolder {

    /**
     * Shared instance. getInstance creates it on first use with the Context of that first call;
     * the Context passed to later calls is ignored.
     */
    private static AppMsgManager instance;
    /**
     * Matches the digit run of a "{/digits}" placeholder. The lookbehind needs "{/" and the
     * lookahead needs "}", so group() yields only the digits, start() - 2 is the index of "{" and
     * end() + 1 is the index after "}". fillPlaceholders depends on both offsets.
     */
    private static final Pattern placeholderPattern = Pattern.compile("(?<=\\{/)\\d+?(?=\\})");
    /**
     * Root of every change-notification URI built in this class (list/, single/, msgTime/, sent/,
     * sendFailed/, newMsgNotify/, listContentChange/ and others). Observers register on these
     * paths, while the rows themselves are written through the provider's table URIs.
     */
    private static final Uri appMsgNotifyUri = Uri.parse(ProviderUris.baseUri + "/"
            + "appMsgNotify");

    /**
     * Projection for the first query of processSyncReadMessages: column 0 is read as msgId and
     * column 1 as parentMsgId.
     */
    private static final String[] PARENT_PROJECTION = new String[] { "msgId", "parentMsgId" };
    /**
     * Projection for the second query of processSyncReadMessages; only column 0, the msgId, is
     * read from it.
     */
    private static final String[] LEVEL_PROJECTION = new String[] { "msgId", "level" };

    /**
     * Set by setSender, and null until then. sendReceipt calls it unconditionally, so setSender
     * must run before any path that sends a receipt; dispatchNotify skips its call while it is
     * null.
     */
    private MessageSender2 helper;

    /**
     * Private, so getInstance is the only way to obtain the object; the context goes to
     * ContextHolder, and every instance method reaches it through getContext().
     */
    private AppMsgManager(Context context) {
        super(context);
    }

    /**
     * Applies one group of read-sync ids for message.getAppId(). It writes syncStatus on every id
     * in the group, hands the list returned by AppMsg.removeExistingIds to SyncReadUtil, and
     * notifies the app's top-level list if any row changed. Returns the count reported by
     * AppMsg.updateSyncStatus. It clears msgIds before returning, which lets
     * processSyncReadMessage refill the same list for the next group of 900.
     */
    private static int updateMessagesAndNotify(Context context, ArrayList<String> msgIds,
            MqttMessage message, int syncStatus, String userId) {
        String appId = message.getAppId();
        int count = 0;
        // The array is taken before any other call uses the list, and the list is emptied at the
        // end of the method, so the array is the only copy of this group that updateSyncStatus
        // sees.
        String[] idsArray = msgIds.toArray(new String[msgIds.size()]);
        ArrayList<String> unHandleMsgIds = AppMsg.removeExistingIds(context, msgIds, appId,
                userId);
        count += AppMsg.updateSyncStatus(context, appId, userId, syncStatus, idsArray);
        // These ids go to SyncReadUtil under this app and user. buildTransactWhenInsert later
        // calls SyncReadUtil.isWaitingForSyncRead for each message it inserts and stores a listed
        // one as read.
        if (unHandleMsgIds != null && !unHandleMsgIds.isEmpty()) {
            SyncReadUtil.saveWaitForSyncReadMsgIdList(context, appId, unHandleMsgIds, userId);
            unHandleMsgIds.clear();
        }
        // The caller's list is emptied here; processSyncReadMessage relies on this to start each
        // group of 900 with an empty list.
        if (msgIds != null)
            msgIds.clear();
        // Only a positive count notifies the app's list, so a group that matched no stored rows
        // produces no notification.
        if (count > 0) {
            ContentResolver cr = context.getContentResolver();
            cr.notifyChange(getListUri(appId, null), null);
        }
        return count;
    }

    /**
     * Queries the provider's unread-notification URI with a null selection and userId as the only
     * argument, so the provider behind that URI decides how the argument is applied. The caller
     * receives the cursor and must close it.
     */
    public static Cursor queryMessages(final Context context, String userId) {
        return context.getContentResolver().query(AmUris.appMsgNotificationUnread, null, null,
                new String[] { userId }, null);
    }

    /**
     * Builds appMsgNotify/msgTime/{id}. Callers in this class pass an app id here after a message
     * with times has been stored or updated.
     */
    public static Uri getMsgTimeUri(String userId) {
        return Uri.withAppendedPath(appMsgNotifyUri, String.format("msgTime/%s", userId));
    }

    /**
     * Returns list/{appId} for the top level and list/{appId}/{cgId} for a sub-list. An empty or
     * "0" cgId counts as top level: ("A", "0") gives list/A and ("A", "7") gives list/A/7. Parent
     * ids are passed as cgId throughout this class.
     */
    public static Uri getListUri(String appId, String cgId) {
        if (StringUtil.isEmpty(cgId) || "0".equals(cgId))
            return Uri.withAppendedPath(appMsgNotifyUri, String.format("list/%s", appId));
        return Uri.withAppendedPath(appMsgNotifyUri, String.format("list/%s/%s", appId, cgId));
    }

    /**
     * Lazy singleton built with double-checked locking on the class object; the first caller's
     * Context is the one kept for the instance's lifetime.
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
     * Builds the writes that apply an update to a stored message. With useDb true every write goes
     * straight to the database and the returned batch holds no operations; otherwise the writes
     * are queued in the batch. Status "d" deletes the message, an unknown id yields an empty batch
     * that may name a pending id, and an update older than the stored one is dropped. In other
     * cases the stored JSON is merged with the update and every column the update carries is
     * written. cmdType is the type of the enclosing command.
     */
    private OperationBatch buildTransactWhenUpdate(MqttMessage message, String userId,
            MqttMessage localMessage, String cmdType, ContentValues values, boolean useDb) {
        String rawAppId = message.getAppId();
        String appId = "";
        // Null ids become "" so that no selection argument below is null.
        if (rawAppId != null) {
            appId = rawAppId;
        }
        String rawMsgId = message.getId();
        String msgId = "";
        if (rawMsgId != null) {
            msgId = rawMsgId;
        }
        OperationBatch batch;
        // Status "d" removes the message and all its dependent rows through deleteMessageData.
        if ("d".equals(message.getStatus())) {
            Context context = getContext();
            // Type and parent are read before the delete is queued or run, so they still come from
            // the stored row.
            String[] typeAndParent = AppMsg.queryTypeAndParentId(context, appId, msgId, userId);
            ArrayList<ContentProviderOperation> ops = null;
            // In direct mode ops stays null; deleteMessageData then writes at once and the batch
            // is built around a null list.
            if (!useDb) {
                ops = new ArrayList<ContentProviderOperation>();
            }
            deleteMessageData(context, ops, msgId, appId, userId, useDb);
            // If the deleted row had type "3006" and a real parent (neither empty nor "0"),
            // clearNotify recomputes the parent's lrId and lrTs without this child.
            if (typeAndParent != null && "3006".equals(typeAndParent[0])) {
                String parentId = typeAndParent[1];
                if (!StringUtil.isEmpty(parentId) && !"0".equals(parentId)) {
                    clearNotify(context, parentId, appId, userId, ops, values, useDb);
                }
            }
            batch = new OperationBatch(ops);
        } else {
            AppMsg appMsg;
            // With no cached copy the row is found through findByMsgIdInApp. A cached copy exists
            // when saveListMessages has already seen the same id earlier in its list, and then
            // findByMsgId is used.
            if (localMessage == null) {
                appMsg = AppMsg.findByMsgIdInApp(getContext(), appId, msgId, userId);
            } else {
                appMsg = AppMsg.findByMsgId(getContext(), appId, msgId, userId);
            }
            // Unknown message: there is nothing to update, but its id may still need a receipt.
            if (appMsg == null) {
                AppLogger.logWarning("AppMsgManager",
                        String.format("App Msg[id: %s, appId: %s] not found.", msgId, appId));
                batch = new OperationBatch((byte) 0);
                String topic = message.getTopic();
                // Unless the app is "10000", the topic contains "/readed/" or the type is "3001",
                // saveFieldValue writes this app and id into the batch, and the caller later sends
                // a "3005" receipt for them.
                if (!"10000".equals(appId) && (topic == null || !topic.contains("/readed/"))
                        && !"3001".equals(message.getType())) {
                    saveFieldValue(message, msgId, userId, batch);
                }
            } else {
                String lastModifyTime = message.getLastModifyTime();
                long serverTime = 0L;
                // Guard against stale updates. A server time that parses to a non-zero value below
                // the stored lastModifyTimestamp drops the update. For example, server 1000
                // against stored 1500 returns an empty batch, while a parsed value of 0 skips the
                // guard.
                if (lastModifyTime != null) {
                    getContext();
                    serverTime = TimeFormatUtil.parseTimestamp(lastModifyTime);
                    long dbTime = appMsg.getLastModifyTimestamp();
                    if (serverTime != 0L && serverTime < dbTime) {
                        AppLogger.logWarning("AppMsgManager", String.format(
                                "server lastModifyTime[%d] is earlier than db lastModifyTime[%d]",
                                Long.valueOf(serverTime), Long.valueOf(dbTime)));
                        batch = new OperationBatch((byte) 0);
                        // Under any command other than "3005", the dropped update still puts its
                        // app and id into the batch, so a receipt is sent for it.
                        if (!"3005".equals(cmdType)) {
                            batch.setUserId(appId);
                            batch.setGroupId(msgId);
                        }
                        return batch;
                    }
                }
                ContentValues msgValues = new ContentValues();
                // With no cached copy, the JSON stored on the row becomes the base that the update
                // is merged into.
                if (localMessage == null) {
                    String data = appMsg.getData();
                    if (!StringUtil.isEmpty(data)) {
                        localMessage = MqttMessage.parse(data);
                    }
                }
                ContentValues dataValues;
                // mergeMessage copies the update's fields into localMessage. The JSON is
                // re-serialised for AppMsgData only when that call reports a change.
                if (localMessage != null && mergeMessage(localMessage, message)) {
                    dataValues = new ContentValues();
                    dataValues.put("data", localMessage.toJson());
                } else {
                    dataValues = null;
                }
                // Written whenever the update carried a time, including one that parsed to 0 and
                // so bypassed the guard above.
                if (lastModifyTime != null) {
                    msgValues.put("lastModifyTimestamp", Long.valueOf(serverTime));
                }
                String title = message.getTitle();
                // Title and content are rendered with the merged contact list, so placeholder ids
                // resolve against contacts from both the stored and the new message.
                if (title != null && localMessage != null) {
                    msgValues.put("summary", fillPlaceholders(title, localMessage.getSupplementList(),
                            getContext(), userId));
                }
                String content = message.getContent();
                if (content != null && localMessage != null) {
                    // Content is searched for placeholders only when it contains both braces;
                    // otherwise it is stored unchanged as the preview.
                    msgValues.put("preview", content.contains("{") && content.contains("}")
                            ? fillPlaceholders(content, localMessage.getSupplementList(), getContext(), userId)
                            : content);
                }
                String behaviorId = message.getBehaviorId();
                if (behaviorId != null) {
                    msgValues.put("behaviorId", behaviorId);
                }
                String childCount = message.getChildCount();
                // A count that is not an integer is logged and left out, and the other columns are
                // still written.
                if (!StringUtil.isEmpty(childCount)) {
                    try {
                        msgValues.put("childCount", Integer.valueOf(Integer.parseInt(childCount)));
                    } catch (NumberFormatException e) {
                        AppLogger.logError("AppMsgManager", "buildTransactWhenUpdate error", e);
                    }
                }
                String praiseCount = message.getPraise();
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
                // A parent id made only of blanks is stored as SQL NULL, which clears the link. A
                // null parent id leaves the column as it was.
                String parentId = message.getParentId();
                if (parentId != null) {
                    msgValues.put("parentMsgId", parentId.trim().length() <= 0 ? null : parentId);
                }
                String importance = message.getImportant();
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
                // Read flag handling. "1" sets localStatus -11 on a message this user did not
                // send, plus syncStatus 2 except under a "3009" command. "0" moves such a message
                // from -11 back to -10. Rows of messages the user sent keep their status in both
                // cases.
                String readFlag = message.getReaded();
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
                // Direct mode uses the writable database from DatabaseHelper. processUpdateMessage
                // and saveListMessages open their transaction on a database obtained the same way
                // before calling this method.
                Context context = getContext();
                SQLiteDatabase database = null;
                ArrayList<ContentProviderOperation> ops = null;
                if (useDb) {
                    database = DatabaseHelper.getInstance(context.getApplicationContext())
                            .getWritableDatabase();
                } else {
                    ops = new ArrayList<ContentProviderOperation>();
                }
                // Member, time, position, table, attachment and address rows are written before
                // the AppMsgData and AppMsg updates at the end. In queued mode applyBatch runs
                // them in this order.
                saveMembers(context, ops, message, msgId, userId, true, values, useDb, false);
                buildMsgTimeTransact(context, ops, message, msgId, userId, true, values, useDb);
                saveMsgPositions(context, ops, message, msgId, userId, true, values, useDb);
                buildAppMsgTransact(context, ops, message, msgId, userId, values, useDb);
                // This saveAttachments variant takes a msgId and matches attachments by aId,
                // updating stored ones and inserting new ones.
                saveAttachments(context, ops, message, msgId, userId, values, useDb);
                writeAddressDates(context, ops, message, msgId, userId, true, values, useDb);
                // AppMsgData is written only when mergeMessage reported a change.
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
                // The AppMsg row is written only if at least one column was collected above.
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
                batch = new OperationBatch(ops);
                // The merged message goes back as category info; saveListMessages caches it under
                // the id for later entries with the same id. The stored row becomes the data
                // source that processUpdateMessage reads localStatus from.
                batch.setCategoryInfo(localMessage);
                batch.setDataSource(appMsg);
            }
        }
        return batch;
    }

    /**
     * Builds the writes for a message received for the first time, or for the server copy of a
     * message this user sent, which is found through its refId. checkRef turns on that refId
     * lookup, and fetchParent lets a missing parent be recorded for a "3005" receipt. For type
     * "3006", parentMessage's content decides whether the parent is checked. The returned batch
     * carries the operations (unless direct), a flag set when a pending sync-read made the message
     * read, the stored row as data source and possibly a pending parent id.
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
        // A refId that names a stored row marks this message as the server copy of that local row.
        if (checkRef && !StringUtil.isEmpty(refId)) {
            refExists = AppMsg.findByMsgId(getContext(), appId, refId, userId) != null;
            if (refExists) {
                // A stored refId row is only taken over when this user sent the message; otherwise
                // nothing at all is written.
                if (!StringUtil.equalsNonNull(fromUserId, userId)) {
                    AppLogger.logWarning("AppMsgManager", String.format(
                            "App Msg[id: %s, appId: %s, refId: %s] existed but not from me.",
                            message.getId(), appId, refId));
                    return new OperationBatch((byte) 0);
                }
                // A deleted server copy removes the local row under its refId and returns at once.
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
        // A "d" status on a message that is not stored needs no write.
        if ("d".equals(message.getStatus())) {
            batch = new OperationBatch((byte) 0);
        } else {
            batch = new OperationBatch((byte) 0);
            // The parent is checked for a receipt unless the app is "10000", or the message is
            // type "3006" and the enclosing message's content is "read".
            if (fetchParent && !"10000".equals(appId) && (!"3006".equals(message.getType())
                    || parentMessage == null || !"read".equals(parentMessage.getContent()))) {
                saveFieldValue(message, message.getParentId(), userId, batch);
            }
            Context context = getContext();
            AppMsg appMsg = new AppMsg();
            MessageRecord record = new MessageRecord();
            // fillMessageFields fills both the AppMsg row and the AppMsgData JSON from the
            // message.
            fillMessageFields(getContext(), appMsg, record, message, userId);
            SQLiteDatabase database = null;
            ArrayList<ContentProviderOperation> ops = null;
            if (useDb) {
                database = DatabaseHelper.getInstance(context.getApplicationContext())
                        .getWritableDatabase();
            } else {
                // The list is attached to the batch at once, so every operation added below
                // reaches the caller.
                ops = new ArrayList<ContentProviderOperation>();
                batch.setOperations(ops);
            }
            String msgId = message.getId();
            ContentValues rowValues;
            // Server-copy path: the stored row keyed by refId is updated in place with the server
            // fields and localStatus -15, instead of inserting a second row.
            if (refExists) {
                appMsg.setLocalStatus(-15);
                batch.setDataSource(appMsg);
                // values is the caller's scratch object; it is cleared here rather than replaced.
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
                // The six-argument saveAttachments takes its keys from the message's refId, so it
                // edits the attachment rows of the local message.
                saveAttachments(context, ops, message, userId, rowValues, useDb);
            } else {
                // Status of a new row. A message sent by this user gets -15. An unread message of
                // any type other than "8" gets -10 with syncStatus 1. Type "8" or an already-read
                // message gets -11 with syncStatus 2.
                if (StringUtil.equalsNonNull(fromUserId, userId)) {
                    appMsg.setLocalStatus(-15);
                } else if (!"8".equals(message.getType()) && !"1".equals(message.getReaded())) {
                    appMsg.setLocalStatus(-10);
                    appMsg.setSyncStatus(1);
                } else {
                    appMsg.setLocalStatus(-11);
                    appMsg.setSyncStatus(2);
                }
                // If SyncReadUtil lists this id as waiting, the row is stored as -11 with
                // syncStatus 2 and the batch flag is set. After a successful write,
                // saveListMessages or processCreateOrReplyMessage remove the id from that list.
                if (appMsg.getLocalStatus() == -10) {
                    boolean waitingForSyncRead = SyncReadUtil.isWaitingForSyncRead(context,
                            message.getAppId(), message.getId(), userId);
                    if (waitingForSyncRead) {
                        appMsg.setLocalStatus(-11);
                        appMsg.setSyncStatus(2);
                        batch.setFlag(waitingForSyncRead);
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
                // Attachments are rebuilt from scratch. replaceAttachments deletes the rows under
                // refId and then inserts one row per media, with file URIs stored as remote URIs
                // because isRemoteMessage is false.
                replaceAttachments(context, ops, message, msgId, false, userId, rowValues, appId,
                        useDb);
            }
            // Dependent rows for both paths are keyed by the server msgId.
            saveMembers(context, ops, message, msgId, userId, true, rowValues, useDb, false);
            buildMsgTimeTransact(context, ops, message, msgId, userId, true, rowValues, useDb);
            saveMsgPositions(context, ops, message, msgId, userId, true, rowValues, useDb);
            buildAppMsgTransact(context, ops, message, msgId, userId, rowValues, useDb);
            writeAddressDates(context, ops, message, msgId, userId, true, rowValues, useDb);
            String type = message.getType();
            // Type "3006" moves the parent's lrId and lrTs to this message. Any other type except
            // "8" calls clearNotify with the message's own id.
            if ("3006".equals(type)) {
                updateLastRead(context, msgId, appMsg.getLastModifyTimestamp(), message.getParentId(),
                        appId, userId, message.getRefId(), ops, rowValues, useDb);
            } else if (!"8".equals(type)) {
                clearNotify(context, msgId, appId, userId, ops, rowValues, useDb);
            }
        }
        return batch;
    }

    /**
     * Reduces a received message to its differences from the stored copy and marks entries present
     * only in the stored copy as deleted. Returns the received object itself, changed in place.
     * Returns null when MessageRecord.load finds nothing for msgId and serverId under UserInfo's
     * user, or the record has no JSON, or the JSON does not parse.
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

        // Scalar fields equal to the stored copy are nulled, so only changed values stay set.
        if (StringUtil.equalsNonNull(received.getContent(), localMqttMsg.getContent())) {
            received.setContent((String) null);
        }

        if (StringUtil.equalsNonNull(received.getExtension(), localMqttMsg.getExtension())) {
            received.setExtension(null);
        }

        if (StringUtil.equalsNonNull(received.getTitle(), localMqttMsg.getTitle())) {
            received.setTitle(null);
        }

        // Address dates: stored entries with status "0" or "d" are dropped. A stored entry whose
        // address, start and end all equal a received one is removed from both lists, since it is
        // unchanged.
        List<AddressSchedule> newAdds = received.getAddressDates();
        List<AddressSchedule> localAdds = localMqttMsg.getAddressDates();
        if (localAdds != null && !localAdds.isEmpty()) {
            if (newAdds != null && !newAdds.isEmpty()) {
                Iterator<AddressSchedule> it = localAdds.iterator();
                while (it.hasNext()) {
                    AddressSchedule localAdd = it.next();
                    String localAddStatus = localAdd.getStatus();

                    if ("0".equals(localAddStatus) || "d".equals(localAddStatus)) {
                        it.remove();
                        continue;
                    }

                    String localAddValue = localAdd.getAddress();
                    String localAddActiveDate = localAdd.getStartTime();
                    String localAddEndDate = localAdd.getEndTime();

                    boolean shouldRemoveLocal = false;

                    Iterator<AddressSchedule> it2 = newAdds.iterator();
                    while (it2.hasNext()) {
                        AddressSchedule newAdd = it2.next();
                        if (StringUtil.isEqual(newAdd.getAddress(), localAddValue)
                                && StringUtil.isEqual(newAdd.getStartTime(), localAddActiveDate)
                                && StringUtil.isEqual(newAdd.getEndTime(), localAddEndDate)) {
                            // The list is changed through remove rather than it2, and the loop
                            // breaks at once, so it2 is never advanced afterwards.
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

            // Example: stored [A, B] and received [A, C] leaves received as [C, B] with B's status
            // "d".
            for (AddressSchedule as : localAdds) {
                as.setStatus("d");
                newAdds.add(as);
            }
        }

        received.setAddressDates(newAdds);

        // Members, media and times follow the same pattern in their own helpers, each with its own
        // match keys.
        mergeMessageItems(received, localMqttMsg);

        mergeMedia(received, localMqttMsg);

        mergeTargets(received, localMqttMsg);

        Position receivedPosition = received.getSupplement();
        Position oldPosition = localMqttMsg.getSupplement();
        // Position cases. Both null, or only a received position, leave the received message as it
        // is. Only a stored position marks it "d" and sends it. Both present copy the stored id
        // onto the received position so it replaces that row.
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

    /**
     * Random UUID string; getClientId, nextMessageId and nextMsgId return this as well.
     */
    public static String randomId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Maps a numeric attachment type to its wire name, the inverse of mediaType. Any unlisted
     * number, 3 included, gives "file", and mediaType maps "file" back to 3.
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
     * Writes a message composed on this device with one applyBatch call. Returns its local id,
     * which is the refId or a new UUID, or null when applyBatch throws or the results fail the
     * checks. useTransaction becomes insertMessage's batch flag.
     */
    private String saveLocalMessage(MqttMessage message, String userId, boolean useTransaction) {
        SystemClock.uptimeMillis();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        String msgId = insertMessage(ops, getContext(), message, userId, message.getRefId(),
                useTransaction);
        try {
            ContentResolver resolver = getContext().getContentResolver();
            ContentProviderResult[] results = resolver.applyBatch("cn.soldalix.mforce", ops);
            // Success needs one result per operation and MFProvider.isBatchSuccessful accepting
            // the results.
            if (results != null && results.length == ops.size() && MFProvider.isBatchSuccessful(results)) {
                return msgId;
            }
            AppLogger.logWarning("AppMsgManager", "saveLocalMessage failed.");
        } catch (Exception e) {
            AppLogger.logError("AppMsgManager", "saveLocalMessage error.", e);
            return null;
        } finally {
            // The list is cleared on every path, the early returns included.
            ops.clear();
        }
        return null;
    }

    /**
     * Replaces each "{/digits}" placeholder with a display name and leaves unresolved ones as they
     * are. An id equal to owr is looked up with Contact.getContactById; any other id is looked up
     * in a map built from ctcus, where a later duplicate id wins. Example: "Hi {/12} and {/34}!"
     * with 12 mapped to Ann and 34 to Bob gives "Hi Ann and Bob!".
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
                // Trace for "Hi {/12}!": the match "12" starts at 5 and ends at 7. The text before
                // index 3 (the "{") is "Hi ", the name follows, and lastEnd 7 + 1 steps over "}",
                // so "!" is appended after the loop.
                while (find) {
                    group = matcher.group(); // 该占位符 UserId 的字符串
                    if (StringUtil.equalsNonNull(group, owr)) {
                        Contact contact = Contact.getContactById(context, group, group);
                        if (contact == null) {
                            // A skipped id leaves lastEnd where it was, so its "{/id}" text is
                            // copied with the next segment.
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
                if (lastEnd > 0) {
                    // 见上面的note。
                    lastEnd += 1;
                }
                // When the last placeholder ends the string, lastEnd equals its length and nothing
                // more is appended.
                if (lastEnd < content.length()) {
                    // 把最后一段没有被继续匹配到的summary接回，保证句子的完整
                    sb.append(content.substring(lastEnd));
                }
                content = sb.toString();
            }
        }

        return content;
    }

    // ---- moved from AppMsgManager.2.java ----


    private static String insertMessage(ArrayList<ContentProviderOperation> opList,
                                        Context context, MqttMessage message, String userId, String oldMsgId, boolean batch) {
        // Queues the operations that store a message composed on this device: an AppMsgData row
        // with the full JSON, attachment rows, optional time, recipient and position rows, address
        // dates, the AppMsg row and member rows. The id is the message's refId, or a new UUID
        // written back into refId. A non-empty oldMsgId first queues the removal of that message's
        // rows, which saveEditedMessage uses to replace an edited message. Returns the id used.
        AppMsg appMsg = new AppMsg();
        MessageRecord data = new MessageRecord();
        String appId = message.getAppId();
        appMsg.setAppId(appId);
        appMsg.setParentMsgId(message.getParentId());
        appMsg.setType(message.getType());
        appMsg.setFromUserId(userId);
        // -12 is the starting local status for rows written here; markSendFailed later moves -12
        // or -13 to -14.
        appMsg.setLocalStatus(-12);
        appMsg.setUserId(userId);
        String msgId = message.getRefId();
        if (msgId == null) {
            msgId = UUID.randomUUID().toString();
        }
        // The id is written back before toJson below, so the stored JSON and the row carry the
        // same refId.
        message.setRefId(msgId);
        appMsg.setPreview(message.getContent());
        appMsg.setSummary(message.getSummary());
        appMsg.setStatus("");
        appMsg.setMsgId(msgId);
        appMsg.setRefId(msgId);
        String type = message.getSubType();
        appMsg.setContentType(type == null ? "1" : type);
        appMsg.setCgId(message.getCgId());
        // setMediaTypes runs after setPreview and setContentType. Text content turns contentType
        // into "", media names replace it, and with neither the subtype or "1" set above stays.
        setMediaTypes(appMsg, message);
        appMsg.setImportance(message.getImportant());
        appMsg.setExtensionType(message.getExtensionType());
        appMsg.setLevel(message.getLevel());
        appMsg.setGroupRule(message.getGrouping());
        appMsg.setExtension(message.getExtension());

        data.setAppId(appId);
        data.setMsgId(msgId);
        data.setData(message.toJson());
        data.setUserId(userId);

        // The create time is kept at or above the newest stored modification time. With a stored
        // time of 1000 and a clock of 900 it becomes 1001; with a clock of 1200 it stays 1200.
        long maxTs = AppMsg.getLatestModifyTimestamp(context, userId);
        long now = System.currentTimeMillis();
        if (now < maxTs) {
            maxTs += 1;
        } else {
            maxTs = now;
        }
        appMsg.setCreateTimestamp(maxTs);

        long timestamp = appMsg.getCreateTimestamp();
        appMsg.setLastModifyTimestamp(timestamp);

        String appMsgId = appMsg.getAppId();
        String msgNextId = appMsg.getMsgId();

        // The old message's deletes go in before the inserts, so applyBatch removes it before the
        // new rows appear.
        if (!StringUtil.isEmpty(oldMsgId)) {
            deleteMessageData(context, opList, oldMsgId, appMsgId, userId, false);
        }

        ContentValues values = new ContentValues();
        data.toValues(values);
        opList.add(ContentProviderOperation.newInsert(AmdUri.uri)
                .withValues(values).build());

        replaceAttachments(context, opList, message, msgNextId, true, userId, values, appMsgId, false);

        // With batch false, time, recipient and position rows are also written. saveMessage and
        // saveEditedMessage pass false; notifyMessageUpdate passes true.
        if (!batch) {
            buildMsgTimeTransact(context, opList, message, msgNextId, userId, false, values, false);
            saveRecipients(context, opList, message, userId, values);
            saveMsgPositions(context, opList, message, msgNextId, userId, false, values, false);
        }
        writeAddressDates(context, opList, message, msgNextId, userId, false, values, false);

        values.clear();
        // The AppMsg row is inserted after its AppMsgData and attachment rows.
        appMsg.toValues(values);
        opList.add(ContentProviderOperation.newInsert(AmUris.uri)
                .withValues(values).build());

        // silent is true here, so each queued member write carries "don't notify".
        saveMembers(context, opList, message, msgNextId, userId, false, values, false, true);
        // With batch true, updateLastRead queues an AmUris.updateLatestReply update for the parent
        // of this message.
        if (batch) {
            updateLastRead(context, msgNextId, appMsg.getCreateTimestamp(), appMsg.getParentMsgId(), appMsgId, userId, null, opList, values, false);
        }
        return msgNextId;
    }

    /**
     * Writes one summary row for a "717171_1" share message. day fills both userId columns and
     * title fills summary; both callers pass the owner id as day and the user id parsed from the
     * content as title. If getFirstIdBySummary finds a row with the same app, type, owner and
     * summary, both tables are updated; otherwise both are inserted. With sync true the writes go
     * straight to the database and null is returned.
     */
    private static ArrayList<ContentProviderOperation> buildAppMsgOperations(Context context,
                                                                             MqttMessage message, String day, String title,
                                                                             ContentValues values, boolean sync) {
        SQLiteDatabase db = null;
        ArrayList<ContentProviderOperation> opList = null;
        if (sync) {
            db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
        } else {
            opList = new ArrayList<ContentProviderOperation>();
        }
        String appId = message.getAppId();
        message.getAppId();
        // Every call generates a new UUID for the msgId, including calls that end up updating an
        // existing row.
        String msgId = UUID.randomUUID().toString();

        AppMsg appMsg = new AppMsg();
        appMsg.setAppId(appId);
        appMsg.setMsgId(msgId);
        appMsg.setSummary(title);
        appMsg.setStatus("");
        appMsg.setFromUserId(message.getFromUserId());
        appMsg.setFun(message.getFromUserName());
        appMsg.setFua(message.getFromUserAvatar());
        appMsg.setUserId(day);
        appMsg.setType(message.getType());
        appMsg.setLocalStatus(-11);

        MessageRecord data = new MessageRecord();
        data.setAppId(appId);
        data.setMsgId(msgId);
        data.setData(message.getSummaryData());
        data.setUserId(day);

        String time = message.getCreateTime();
        if (!StringUtil.isEmpty(time)) {
            appMsg.setCreateTimestamp(TimeFormatUtil.getTimeMillis(time));
            appMsg.setLastModifyTimestamp(TimeFormatUtil.getTimeMillis(time));
        }

        String otherId = AppMsg.getFirstIdBySummary(context, message.getAppId(), message.getType(), (title != null ? title : ""), day);
        if (otherId != null) {
            // The AppMsg row is matched by app, type, owner and summary, while the AppMsgData row
            // is matched by the id found above.
            String whereClause = "appId=? AND type=? AND userId=? AND summary=?";
            String otherWhereClause = "msgId=? AND appId=? AND userId=?";
            String[] whereArgs = new String[]{appId, message.getType(), day, title};
            String[] otherWhereArgs = new String[]{otherId, appId, day};
            if (values == null) {
                values = new ContentValues();
            } else {
                values.clear();
            }
            appMsg.toValues(values);
            if (sync) {
                db.update("AppMsg", values, whereClause, whereArgs);
            } else {
                opList.add(ContentProviderOperation.newUpdate(AmUris.uri)
                        .withValues(values)
                        .withSelection(whereClause, whereArgs)
                        .build());
            }
            values.clear();
            data.toValues(values);
            if (sync) {
                db.update("AppMsgData", values, otherWhereClause, otherWhereArgs);
            } else {
                opList.add(ContentProviderOperation.newUpdate(AmdUri.uri)
                        .withValues(values)
                        .withSelection(otherWhereClause, otherWhereArgs)
                        .build());
            }
        } else {
            if (values == null) {
                values = new ContentValues();
            } else {
                values.clear();
            }
            appMsg.toValues(values);
            if (sync) {
                db.insert("AppMsg", null, values);
            } else {
                opList.add(ContentProviderOperation.newInsert(AmUris.uri)
                        .withValues(values).build());
            }

            values.clear();
            data.toValues(values);
            if (sync) {
                db.insert("AppMsgData", null, values);
            } else {
                opList.add(ContentProviderOperation.newInsert(AmdUri.uri)
                        .withValues(values).build());
            }
        }
        return opList;
    }

    /**
     * Returns a new list ordered by IdAscComparator, leaving the input as it was; null or empty
     * input gives null.
     */
    public static ArrayList<ScheduleItem> sortMessages(List<ScheduleItem> messages) {
        ArrayList<ScheduleItem> sortMessages = null;
        if (messages != null && !messages.isEmpty()) {
            sortMessages = new ArrayList<ScheduleItem>();
            sortMessages.addAll(messages);
            Collections.sort(sortMessages, new IdAscComparator());
        }
        return sortMessages;
    }

    private static void fillMessageFields(Context context, AppMsg appMsg, MessageRecord data, MqttMessage message,
                                          String owner) {
        // Copies a received message into an AppMsg row and its AppMsgData record for owner. The
        // modify time falls back to the create time. Summary goes through fillPlaceholders, and so
        // does a non-"3006" preview that contains braces; "3006" content is stored raw. childCount
        // and praiseCount are set only when StringUtil.isDigits accepts the text.
        appMsg.setMsgId(message.getId());
        appMsg.setAppId(message.getAppId());
        String parentId = message.getParentId();
        if (!StringUtil.isEmpty(parentId)) {
            appMsg.setParentMsgId(parentId);
        }
        appMsg.setType(message.getType());
        appMsg.setFromUserId(message.getFromUserId());
        appMsg.setFun(message.getFromUserName());
        appMsg.setFua(message.getFromUserAvatar());
        String historyTime = message.getCreateTime();
        if (historyTime != null) {
            // Without a create time, createTimestamp is not set here.
            appMsg.setCreateTimestamp(TimeFormatUtil.getTimeMillis(historyTime));
        }
        if (message.getLastModifyTime() != null) {
            appMsg.setLastModifyTimestamp(TimeFormatUtil.getTimeMillis(message.getLastModifyTime()));
        } else {
            // Without a modify time the row uses the create time, so the two timestamps agree.
            appMsg.setLastModifyTimestamp(appMsg.getCreateTimestamp());
        }
        appMsg.setUserId(owner);
        appMsg.setStatus("");
        String title = message.getSummary();
        if (!StringUtil.isEmpty(title)) {
            appMsg.setSummary(fillPlaceholders(title, message.getSupplementList(), context, owner));
        }
        if ("3006".equals(message.getType())) {
            appMsg.setPreview(message.getContent());
        } else {
            String msgSummary = message.getContent();
            if (!StringUtil.isEmpty(msgSummary)) {
                if (msgSummary.contains("{") && msgSummary.contains("}")) {
                    msgSummary = fillPlaceholders(msgSummary, message.getSupplementList(), context, owner);
                }
                appMsg.setPreview(msgSummary);
            }
        }
        appMsg.setBehaviorId(message.getBehaviorId());
        String type = message.getSubType();
        if (type != null) {
            appMsg.setContentType(type);
        } else {
            appMsg.setContentType("1");
        }
        // childCount is taken from the message's unread-count field.
        String unread = message.getUnreadCount();
        if (StringUtil.isDigits(unread)) {
            appMsg.setChildCount(Integer.parseInt(unread));
        }

        String priaseCount = message.getPraise();
        if (StringUtil.isDigits(priaseCount)) {
            appMsg.setPraiseCount(Integer.parseInt(priaseCount));
        }

        Integer readCount = message.getReadCount();
        // A missing read count is stored as 0.
        appMsg.setReadCount(readCount != null ? readCount.intValue() : 0);
        appMsg.setExtensionType(message.getExtensionType());
        // Media names or "" may replace the contentType just set from the subtype, depending on
        // preview and media.
        setMediaTypes(appMsg, message);
        appMsg.setRefId(message.getRefId());
        appMsg.setGroupRule(message.getGrouping());
        appMsg.setImportance(message.getImportant());
        appMsg.setCgId(message.getCgId());
        appMsg.setLevel(message.getLevel());
        appMsg.setExtension(message.getExtension());

        data.setAppId(message.getAppId());
        data.setMsgId(message.getId());
        // The contact list is swapped for the active-only list just while toJson() serialises it,
        // then the full list is put back. toJson() must run between the two setContacts calls,
        // and the caller's message keeps every contact.
        List<ContactUser> items = message.getSupplementList();
        List<ContactUser> tagetItems = filterActiveItems(items);
        message.setToUsers(tagetItems);
        data.setData(message.toJson());
        message.setToUsers(items);
        data.setUserId(owner);
    }


    /**
     * Points a parent's lrId and lrTs at a newer message; day is the value for the userId column.
     * In direct mode parent appMsgId is updated only if its lrTs is not above myLrTs, or, when
     * otherMsgId is given, also if lrId already equals otherMsgId. For example, stored lrTs 500
     * against myLrTs 400 stays unless lrId matches. In queued mode an AmUris.updateLatestReply
     * update goes out with only parent, app and day as arguments and "don't notify" false.
     */
    private static void updateLastRead(Context context, String myLrId, long myLrTs, String appMsgId, String appId,
                                       String day, String otherMsgId, ArrayList<ContentProviderOperation> opList, ContentValues values, boolean sync) {
        // Direct mode reuses the caller's values; the queued branch always makes its own
        // single-entry object.
        if (sync) {
            if (values == null) {
                values = new ContentValues();
            } else {
                values.clear();
            }
            values.put("lrId", myLrId);
            values.put("lrTs", myLrTs);
            String[] args;
            String selection;
            if (!StringUtil.isEmpty(otherMsgId)) {
                selection = "msgId=? AND appId=? AND (lrTs<=? OR lrId=?) AND userId=?";
                args = new String[]{appMsgId, appId, String.valueOf(myLrTs), otherMsgId, day};
            } else {
                selection = "msgId=? AND appId=? AND lrTs<=? AND userId=?";
                args = new String[]{appMsgId, appId, String.valueOf(myLrTs), day};
            }
            DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase()
                    .update("AppMsg", values, selection, args);
        } else {
            values = new ContentValues(1);
            values.put("don't notify", false);
            String selection = null;
            String[] selectionArgs = new String[]{appMsgId, appId, day};
            opList.add(ContentProviderOperation.newUpdate(AmUris.updateLatestReply)
                    .withValues(values)
                    .withSelection(selection, selectionArgs)
                    .build());
        }
    }

    /**
     * Calls URLInfoManager.prefetchUrlInfo with the trimmed value when NetworkUtils2.isUrl accepts
     * the content; null, empty or non-URL content is ignored.
     */
    private static void updateUserAlias(Context context, String value, String appId) {
        if (value != null && value.length() > 0 && NetworkUtils2.isUrl(value)) {
            URLInfoManager.getInstance(context.getApplicationContext()).prefetchUrlInfo(value.trim(), appId);
        }
    }

    /**
     * In direct mode, AppMsg.findLastModifiedRoot picks a message under appMsgId and
     * updateLastRead moves the parent's lrId and lrTs to it; nothing happens if none is found. In
     * queued mode the same AmUris.updateLatestReply operation as updateLastRead is queued.
     */
    private static void clearNotify(Context context, String appMsgId, String appId,
                                    String day, ArrayList<ContentProviderOperation> opList, ContentValues values, boolean sync) {
        SystemClock.uptimeMillis();
        if (sync) {
            AppMsg appMsg = AppMsg.findLastModifiedRoot(context, appMsgId, appId, day);
            if (appMsg != null) {
                updateLastRead(context, appMsg.getMsgId(), appMsg.getCreateTimestamp(), appMsgId, appId, day, null, opList, values, sync);
            }
        } else {
            values = new ContentValues(1);
            values.put("don't notify", false);
            String selection = null;
            String[] selectionArgs = new String[]{appMsgId, appId, day};
            opList.add(ContentProviderOperation.newUpdate(AmUris.updateLatestReply)
                    .withValues(values).withSelection(selection, selectionArgs).build());
        }
    }

    /**
     * Replaces the recipient bindings of this message's behaviorId and cgId. A delete of contact
     * types 1, 2, 3 and 5 is queued first, then at most one ContactBinding per group with
     * comma-joined user ids. Contacts of type "to" become contactType 1 and "node" become 3. "cc"
     * becomes 5 when the first cc contact's detail type is 2 or 11, else 2. An empty cgId is
     * stored as "0".
     */
    private static void saveRecipients(Context context, ArrayList<ContentProviderOperation> opList, MqttMessage message, String userId,
                                       ContentValues values) {
        String appId = message.getAppId();
        String behaviorId = message.getBehaviorId();
        String cgId = message.getCgId();
        if (StringUtil.isEmpty(cgId)) {
            cgId = "0";
        }
        opList.add(ContentProviderOperation.newDelete(AcUri.uri)
                .withSelection(
                        "appId=? AND userId=? AND cgId=? AND behaviorId=? AND contactType IN (?,?,?,?)",
                        new String[]{appId, userId, cgId, behaviorId,
                                String.valueOf(1),
                                String.valueOf(2),
                                String.valueOf(3),
                                String.valueOf(5)})
                .build());
        List<ContactUser> contacts = message.getSupplementList();
        if (contacts != null && !contacts.isEmpty()) {
            StringBuilder toNames = null;
            StringBuilder ccNames = null;
            StringBuilder noticeNames = null;
            for (ContactUser cu : contacts) {
                String type = cu.getType();
                if ("to".equals(type)) {
                    if (toNames == null) {
                        toNames = new StringBuilder();
                    }
                    toNames.append(cu.getUserId());
                    toNames.append(",");
                } else if ("cc".equals(type)) {
                    if (ccNames == null) {
                        ccNames = new StringBuilder();
                    }
                    ccNames.append(cu.getUserId());
                    ccNames.append(",");
                } else if ("node".equals(type)) {
                    if (noticeNames == null) {
                        noticeNames = new StringBuilder();
                    }
                    noticeNames.append(cu.getUserId());
                    noticeNames.append(",");
                }
            }
            ContactBinding binding;
            // length() > 1 needs at least one id plus the trailing comma; dropping the comma turns
            // "7,9," into "7,9". A lone "," from an empty user id is skipped.
            if (toNames != null && toNames.length() > 1) {
                toNames.deleteCharAt(toNames.length() - 1);
                if (toNames.length() > 0) {
                    binding = new ContactBinding();
                    binding.setAppId(appId);
                    binding.setContactIds(toNames.toString());
                    binding.setUserId(userId);
                    binding.setContactType(1);
                    binding.setCgId(cgId);
                    binding.setBehaviorId(behaviorId);
                    if (values == null) {
                        values = new ContentValues();
                    } else {
                        values.clear();
                    }
                    binding.toValues(values);
                    opList.add(ContentProviderOperation.newInsert(AcUri.uri)
                            .withValues(values).build());
                }
            }
            if (ccNames != null && ccNames.length() > 1) {
                ccNames.deleteCharAt(ccNames.length() - 1);
                if (ccNames.length() > 0) {
                    String names = ccNames.toString();
                    binding = new ContactBinding();
                    binding.setAppId(appId);
                    binding.setContactIds(names);
                    binding.setUserId(userId);
                    // Only the first cc id decides the contact type of the whole cc group.
                    Contact c = Contact.getContactDetail(context, names.split(",")[0], userId);
                    if (c != null && (2 == c.getType() || 11 == c.getType())) {
                        binding.setContactType(5);
                    } else {
                        binding.setContactType(2);
                    }
                    binding.setCgId(cgId);
                    binding.setBehaviorId(behaviorId);
                    if (values == null) {
                        values = new ContentValues();
                    } else {
                        values.clear();
                    }
                    binding.toValues(values);
                    opList.add(ContentProviderOperation.newInsert(AcUri.uri)
                            .withValues(values).build());
                }
            }
            if (noticeNames != null && noticeNames.length() > 1) {
                noticeNames.deleteCharAt(noticeNames.length() - 1);
                if (noticeNames.length() > 0) {
                    binding = new ContactBinding();
                    binding.setAppId(appId);
                    binding.setContactIds(noticeNames.toString());
                    binding.setUserId(userId);
                    binding.setContactType(3);
                    binding.setCgId(cgId);
                    binding.setBehaviorId(behaviorId);
                    if (values == null) {
                        values = new ContentValues();
                    } else {
                        values.clear();
                    }
                    binding.toValues(values);
                    opList.add(ContentProviderOperation.newInsert(AcUri.uri)
                            .withValues(values).build());
                }
            }
        }
    }

    /**
     * Edits the attachment rows of a received message under its refId. When media exist, rows of
     * type 9 are deleted first. Then "url" media are inserted again, media whose status
     * AppManager.isDeleteMarker accepts are deleted by remote URI, and other media with an id get
     * the shared MsgFile's values by remote URI. Quoted messages are handled the same way, each
     * with its own refId.
     */
    private static void saveAttachments(Context context, ArrayList<ContentProviderOperation> opList,
                                        MqttMessage message, String userId, ContentValues values, boolean sync) {
        String msgId = message.getRefId();
        String appId = message.getAppId();
        List<Media> medias = message.getMedias();
        if (medias != null && !medias.isEmpty()) {
            SQLiteDatabase db = null;
            if (sync) {
                db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
            }
            if (sync) {
                db.delete("Attachment", "msgId=? AND appId=? AND userId=?  AND type=?",
                        new String[]{msgId, appId, userId, String.valueOf(9)});
            } else {
                opList.add(ContentProviderOperation.newDelete(AttaUri.uri)
                        .withSelection("msgId=? AND appId=? AND userId=? AND type=?",
                                new String[]{msgId, appId, userId, String.valueOf(9)})
                        .build());
            }
            // One MsgFile serves the whole loop; its values are copied into values right before
            // each write.
            MsgFile data = new MsgFile();
            for (Media media : medias) {
                if (media == null) {
                    continue;
                }
                if ("url".equals(media.getType())) {
                    applyMedia(data, media);
                    data.setMsgId(media.getMsgId());
                    data.setAppId(appId);
                    data.setUserId(userId);
                    if (values == null) {
                        values = new ContentValues();
                    } else {
                        values.clear();
                    }
                    data.toValues(values);
                    if (sync) {
                        db.insert("Attachment", null, values);
                    } else {
                        opList.add(ContentProviderOperation.newInsert(AttaUri.uri)
                                .withValues(values).build());
                    }
                } else {
                    String remoteUri = media.getFileUri();
                    if (AppManager.isDeleteMarker(media.getStatus())) {
                        if (sync) {
                            db.delete("Attachment", "msgId=? AND appId=? AND userId=? AND remoteUri=?",
                                    new String[]{msgId, appId, userId, remoteUri});
                        } else {
                            opList.add(ContentProviderOperation.newDelete(AttaUri.uri)
                                    .withSelection("msgId=? AND appId=? AND userId=? AND remoteUri=?",
                                            new String[]{msgId, appId, userId, remoteUri})
                                    .build());
                        }
                    } else {
                        // Media without an id are left untouched.
                        String fileId = media.getId();
                        if (!StringUtil.isEmpty(fileId)) {
                            data.setMsgId(media.getMsgId());
                            data.setAId(fileId);
                            if (values == null) {
                                values = new ContentValues();
                            } else {
                                values.clear();
                            }
                            data.toValues(values);
                            if (sync) {
                                db.update("Attachment", values,
                                        "msgId=? AND appId=? AND userId=? AND remoteUri=?",
                                        new String[]{msgId, appId, userId, remoteUri});
                            } else {
                                opList.add(ContentProviderOperation.newUpdate(AttaUri.uri)
                                        .withValues(values)
                                        .withSelection("msgId=? AND appId=? AND userId=? AND remoteUri=?",
                                                new String[]{msgId, appId, userId, remoteUri})
                                        .build());
                            }
                        }
                    }
                }
            }
        }
        // Quoted messages are processed even when this message has no media.
        List<MqttMessage> quoteMessages = message.getQuoteMessages();
        if (quoteMessages != null && !quoteMessages.isEmpty()) {
            for (MqttMessage item : quoteMessages) {
                saveAttachments(context, opList, item, userId, values, sync);
            }
        }

    }

    // ---- moved from AppMsgManager.3.java ----

	private static void saveAttachments(Context context, ArrayList<ContentProviderOperation> ops, MqttMessage msg, String msgId, String appId,
			ContentValues v, boolean runDirectly) {
		// Updates or inserts attachment rows by aId for a message and, recursively, its children.
		// The parameter named appId fills the userId column, and the app id comes from
		// msg.getAppId(). A status accepted by AppManager.isZeroValue or isDeleteMarker deletes
		// the row. An aId that MsgFile.findAIds reports as stored is updated, and any other is
		// inserted with status and thumbStatus 2. Media without an id are skipped.
		List<cn.rallatra.mforce.logic.transport.data.AppMessage.Media> medias = msg.getMedias();
		if (medias != null && !medias.isEmpty()) {
			SQLiteDatabase odb = null;
			if (runDirectly) {
				odb = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
			}
			String appMsgId = msg.getAppId();
			ArrayList<String> aids = new ArrayList<String>();
			for (Media media : medias) {
				if (media != null) {
					String aid = media.getId();
					// Ids are de-duplicated so findAIds receives each one once.
					if (!StringUtil.isEmpty(aid) && !aids.contains(aid)) {
						aids.add(aid);
					}
				}
			}
			// ids of the attachments that are already stored locally
			ArrayList<String> mAids = (!aids.isEmpty()) ? MsgFile.findAIds(context, aids.toArray(new String[aids.size()]), appMsgId, msgId, appId) : aids;
			// mAids starts as the stored ids and each inserted aId is added to it, so a repeated
			// aId later in the same list is written as an update rather than a second insert.
			for (Media media : medias) {
				if (media != null) {
					String aid = media.getId();
					if (!StringUtil.isEmpty(aid)) {
						String status = media.getStatus();
						if (AppManager.isZeroValue(status) || AppManager.isDeleteMarker(status)) {
							if (runDirectly) {
								odb.delete("Attachment", "msgId=? AND appId=? AND aId=? AND userId=?", new String[] {
										msgId, appMsgId, aid, appId });
							} else {
								ops.add(ContentProviderOperation
										.newDelete(AttaUri.uri)
										.withSelection("msgId=? AND appId=? AND aId=? AND userId=?",
												new String[] { msgId, appMsgId, aid, appId }).build());
							}
							continue;
						}
						MsgFile msgFile = new MsgFile();
						msgFile.setAppId(appMsgId);
						String mMsgId = media.getMsgId();
						if (mMsgId != null) {
							msgFile.setMsgId(mMsgId);
						} else {
							msgFile.setMsgId(msgId);
						}
						aid = media.getId();
						msgFile.setUserId(appId);
						applyMedia(msgFile, media);
						if (v == null) {
							v = new ContentValues();
						} else {
							v.clear();
						}
						if (mAids != null && mAids.contains(aid)) {
							if (v == null) {
								v = new ContentValues();
							} else {
								v.clear();
							}
							msgFile.putValues(v);
							if (runDirectly) {
								odb.update("Attachment", v, "msgId=? AND appId=? AND aId=? AND userId=?", new String[] { msgId, appMsgId, aid, appId });
							} else {
								ops.add(ContentProviderOperation.newUpdate(AttaUri.uri).withValues(v)
										.withSelection("msgId=? AND appId=? AND aId=? AND userId=?",
												new String[] { msgId, appMsgId, aid, appId }).build());
							}
						} else {
							// New rows start at status 2 and thumbStatus 2; markSendFailed later
							// moves attachment rows with status 1 or 2 to -1.
							msgFile.setStatus(2);
							msgFile.setThumbStatus(2);
							if (v == null) {
								v = new ContentValues();
							} else {
								v.clear();
							}
							msgFile.putValues(v);
							if (runDirectly) {
								odb.insert("Attachment", null, v);
							} else {
								ops.add(ContentProviderOperation.newInsert(AttaUri.uri).withValues(v).build());
							}
							if (mAids == null) {
								mAids = new ArrayList<String>();
							}
							if (!StringUtil.isEmpty(aid) && !mAids.contains(aid)) {
								mAids.add(aid);
							}
						}
					}
				}
			}
			if (mAids != null) {
				mAids.clear();
			}
			List<MqttMessage> childMsgs = msg.getChildren();
			if (childMsgs != null && !childMsgs.isEmpty()) {
				for (MqttMessage child : childMsgs) {
					// Children reuse this msgId and owner, and a child media's own msgId still
					// wins when set.
					saveAttachments(context, ops, child, msgId, appId, v, runDirectly);
				}
			}
		}
	}

	/**
	 * Writes the message's single position row. Here too the parameter named appId is the owner
	 * and fills the userId column. When the owner sent a message with a refId, every position
	 * under refId is deleted first. With isStartedTrip true, a missing position, or one without an
	 * id, writes nothing more. A status accepted by AppManager.isDeleteValue removes the row by
	 * pId. Otherwise the row is updated when MessageLocation.exists finds it and inserted
	 * otherwise.
	 */
	private static void saveMsgPositions(Context context, ArrayList<ContentProviderOperation> ops, MqttMessage msg, String msgId, String appId, boolean isStartedTrip,
			ContentValues v, boolean runDirectly) {
		Position position = msg.getSupplement();
		// With isStartedTrip false the refId cleanup runs even without a position, as
		// insertMessage needs for a replaced local message.
		if (position != null || !isStartedTrip) {
			String appMsgId = msg.getAppId();
			String targetMsgId = msg.getRefId();
			SQLiteDatabase odb = null;
			if (runDirectly) {
				odb = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
			}
			if (!StringUtil.isEmpty(targetMsgId)) {
				if (StringUtil.equalsNonNull(appId, msg.getFromUserId())) {
					if (runDirectly) {
						odb.delete("MsgPosition", "msgId=? AND appId=? AND userId=?", new String[] { targetMsgId, appMsgId, appId });
					} else {
						ops.add(ContentProviderOperation.newDelete(MessagePoolUris.uri)
								.withSelection("msgId=? AND appId=? AND userId=?",
										new String[] { targetMsgId, appMsgId, appId }).build());
					}
				}
			}
			if (position != null) {
				MessageLocation mLocation = new MessageLocation();
				mLocation.setAppId(appMsgId);
				mLocation.setUserId(appId);
				String pId = position.getId();
				// A started-trip position without an id has nothing to match on, so it is skipped.
				if (isStartedTrip && StringUtil.isEmpty(pId)) {
				} else {
					String status = position.getStatus();
					if (AppManager.isDeleteValue(status)) {
						if (runDirectly) {
							odb.delete("MsgPosition", "msgId=? AND appId=? AND pId=? AND userId=?",
									new String[] { msgId, appMsgId, pId, appId });
						} else {
							ops.add(ContentProviderOperation
									.newDelete(MessagePoolUris.uri)
									.withSelection("msgId=? AND appId=? AND pId=? AND userId=?",
											new String[] { msgId, appMsgId, pId, appId }).build());
						}
					} else {
						// A position without pId is never looked up, so it is always inserted.
						boolean exists = (!StringUtil.isEmpty(pId)) ? MessageLocation.exists(context, msgId, appMsgId, pId, appId) : false;
						mLocation.setPointId(position.getId());
						mLocation.setName(position.getName());
						mLocation.setLat(position.getLatitude());
						mLocation.setLon(position.getLongitude());
						mLocation.setPType(position.getPositionType());
						mLocation.setStatus(position.getStatus());
						String createTime = position.getCreateTime();
						if (createTime != null) {
							mLocation.setCTime(TimeFormatUtil.getTimeMillis(createTime));
						} else {
							// A missing create time is stored as 0.
							mLocation.setCTime(0l);
						}
						if (v == null) {
							v = new ContentValues();
						} else {
							v.clear();
						}
						mLocation.setMsgId(msgId);
						if (exists) {
							mLocation.putValues(v);
							if (runDirectly) {
								odb.update("MsgPosition", v, "msgId=? AND appId=? AND pId=? AND userId=?",
										new String[] { msgId, appMsgId, pId, appId });
							} else {
								ops.add(ContentProviderOperation
										.newUpdate(MessagePoolUris.uri)
										.withValues(v)
										.withSelection("msgId=? AND appId=? AND pId=? AND userId=?",
												new String[] { msgId, appMsgId, pId, appId }).build());
							}
						} else {
							// Inserted positions without a status get "1".
							if (mLocation.getStatus() == null) {
								mLocation.setStatus("1");
							}
							mLocation.putValues(v);
							if (runDirectly) {
								odb.insert("MsgPosition", null, v);
							} else {
								ops.add(ContentProviderOperation.newInsert(MessagePoolUris.uri).withValues(v).build());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the member rows of a message. For entries whose userId is the owner, it also stamps
	 * that entry's member id into column c (type "creator") or t (type "to") of the AppMsg row.
	 * The parameter named appId is the owner. With isStartedTrip true a missing list writes
	 * nothing and stored member ids are loaded so existing rows are updated. silent adds "don't
	 * notify" to queued writes. App "515151" skips the c/t stamping.
	 */
	public static void saveMembers(Context context, ArrayList<ContentProviderOperation> ops, MqttMessage msg, String msgId, String appId, boolean isStartedTrip,
			ContentValues v, boolean runDirectly, boolean silent) {
		SystemClock.uptimeMillis();
		List<ContactUser> members = msg.getSupplementList();
		// When the owner sent a message with a refId, its members under refId are deleted before
		// new ones are written.
		if (members != null || !isStartedTrip) {
			String appMsgId = msg.getAppId();
			String targetMsgId = msg.getRefId();
			SQLiteDatabase odb = null;
			if (runDirectly) {
				odb = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
			}
			if (!StringUtil.isEmpty(targetMsgId)) {
				if (StringUtil.equalsNonNull(appId, msg.getFromUserId())) {
					if (runDirectly) {
						odb.delete("MsgMember", "msgId=? AND appId=? AND userId=?", new String[] { targetMsgId, appMsgId, appId });
					} else {
						ops.add(ContentProviderOperation.newDelete(MassMessageUris.uri)
								.withSelection("msgId=? AND appId=? AND userId=?",
										new String[] { targetMsgId, appMsgId, appId }).build());
					}
				}
			}
			if (members != null && !members.isEmpty()) {
				ArrayList<String> localInvMems = null;
				// Only started-trip calls look up stored members; other calls insert every member.
				if (isStartedTrip) {
					ArrayList<String> uis = new ArrayList<String>();
					for (ContactUser memberUser : members) {
						if (memberUser != null) {
							String uI = memberUser.getId();
							if (!StringUtil.isEmpty(uI) && !AppManager.isDeleteValue(memberUser.getStatus()) && !uis.contains(uI)) {
								uis.add(uI);
							}
						}
					}
					if (!uis.isEmpty()) {
						localInvMems = MsgMember2.listMemberIdsByMsgs(context, uis.toArray(new String[uis.size()]), appMsgId, msgId, appId);
						uis.clear();
					}
				}
				MsgMember2 m = new MsgMember2();
				m.setAppId(appMsgId);
				m.setUserId(appId);
				// If direct mode found no stored members, ids inserted in this run are not
				// tracked. Otherwise each inserted id joins localInvMems, so a repeat later in the
				// list is written as an update.
				boolean isMsgByMySelf = runDirectly && (localInvMems == null || localInvMems.isEmpty());
				boolean isTripMsg = "515151".equals(appMsgId);
				for (ContactUser mmr : members) {
					if (mmr != null) {
						String uId = mmr.getId();
						// Started-trip calls need a member id to match rows, so entries without
						// one are skipped.
						if (isStartedTrip && StringUtil.isEmpty(uId)) {
							continue;
						}
						String status = mmr.getStatus();
						String memberMsgId = null;
						if (AppManager.isDeleteValue(status)) {
							// 记录被删除，进行删除操作即可
							if (runDirectly) {
								odb.delete("MsgMember", "msgId=? AND appId=? AND memberId=? AND userId=?",
										new String[] { msgId, appMsgId, uId, appId });
							} else {
								ops.add(ContentProviderOperation
										.newDelete(MassMessageUris.uri)
										.withSelection("msgId=? AND appId=? AND memberId=? AND userId=?",
												new String[] { msgId, appMsgId, uId, appId }).build());
							}
						} else {
							memberMsgId = mmr.getMsgId();
							if (memberMsgId == null) {
								memberMsgId = msgId;
							}
							m.setMsgId(memberMsgId);
							// m is reused for every member; fillRecord overwrites each field it
							// maps, and msgId is set just above.
							boolean exists = (localInvMems != null) ? localInvMems.contains(uId) : false;
							fillRecord(mmr, m);
							if (v == null) {
								v = new ContentValues();
							} else {
								v.clear();
							}
							if (exists) {
								m.putValues(v);
								if (runDirectly) {
									odb.update("MsgMember", v, "msgId=? AND appId=? AND memberId=? AND userId=?", new String[] {
											msgId, appMsgId, uId, appId });
								} else {
									if (silent) {
										v.put("don't notify", true);
									}
									ops.add(ContentProviderOperation
											.newUpdate(MassMessageUris.uri)
											.withValues(v)
											.withSelection("msgId=? AND appId=? AND memberId=? AND userId=?",
													new String[] { msgId, appMsgId, uId, appId }).build());
								}
							} else {
								if (m.getStatus() == null) {
									m.setStatus("1");
								}
								m.putValues(v);
								if (runDirectly) {
									odb.insert("MsgMember", null, v);
								} else {
									if (silent) {
										v.put("don't notify", true);
									}
									ops.add(ContentProviderOperation.newInsert(MassMessageUris.uri).withValues(v).build());
								}
								if (!isMsgByMySelf && !StringUtil.isEmpty(uId)) {
									if (localInvMems == null) {
										localInvMems = new ArrayList<String>();
									}
									localInvMems.add(uId);
								}
							}
						}
						// Only the owner's own entry touches the c and t columns of AppMsg.
						if (!isTripMsg && appId.equals(mmr.getUserId())) {
							String type = mmr.getType();
							boolean fromCreators = "creator".equals(type);
							boolean fromTargets = "to".equals(type);
							if (fromCreators || fromTargets) {
								if (uId == null) {
									uId = "0";
								}
								if (v == null) {
									v = new ContentValues();
								} else {
									v.clear();
								}
								// A zero or delete status clears c or t to "", but only while it
								// still holds this member id.
								if (AppManager.isZeroValue(status) || AppManager.isDeleteMarker(status)) {
									v.put(fromCreators ? "c" : "t", "");
									if (runDirectly) {
										odb.update("AppMsg", v, fromCreators ? "msgId=? AND appId=? AND userId=? AND c=?"
												: "msgId=? AND appId=? AND userId=? AND t=?", new String[] {
												(memberMsgId != null) ? memberMsgId : msgId, appMsgId, appId, uId });
									} else {
										ops.add(ContentProviderOperation
												.newUpdate(AmUris.uri)
												.withValues(v)
												.withSelection(
														fromCreators ? "msgId=? AND appId=? AND userId=? AND c=?"
																: "msgId=? AND appId=? AND userId=? AND t=?", new String[] {
																(memberMsgId != null) ? memberMsgId : msgId, appMsgId, appId, uId }).build());
									}
								} else {
									// Otherwise c or t is set to this member id when it is "" or
									// its integer value is not larger. For example, stored "5"
									// with new id "7" becomes "7", while stored "9" stays "9".
									v.put(fromCreators ? "c" : "t", uId);
									if (runDirectly) {
										odb.update(
												"AppMsg",
												v,
												fromCreators ? "msgId=? AND appId=? AND userId=? AND (c=? OR CAST(c AS INTEGER)<=?)"
														: "msgId=? AND appId=? AND userId=? AND (t=? OR CAST(t AS INTEGER)<=?)",
												new String[] { (memberMsgId != null) ? memberMsgId : msgId, appMsgId, appId, "", uId });
									} else {
										ops.add(ContentProviderOperation
												.newUpdate(AmUris.uri)
												.withValues(v)
												.withSelection(
														fromCreators ? "msgId=? AND appId=? AND userId=? AND (c=? OR CAST(c AS INTEGER)<=?)"
																: "msgId=? AND appId=? AND userId=? AND (t=? OR CAST(t AS INTEGER)<=?)", new String[] {
																(memberMsgId != null) ? memberMsgId : msgId, appMsgId, appId, "", uId }).build());
									}
								}
							}
						}
					}
				}
				// The tracking list is emptied once all members are written.
				if (localInvMems != null) {
					localInvMems.clear();
				}
			}
		}
	}

	/**
	 * Rebuilds a message's attachment rows. Every row under app, refId and owner is deleted (the
	 * parameter named appId is the owner), then one row is inserted per media, with msgId taken
	 * from the media or the msgId argument. isRemoteMessage true stores the file URI as localUri,
	 * which insertMessage uses for local sends; false stores it as remoteUri. Type 9 rows get
	 * status 100, the rest 2. Children recurse, each deleting under its own refId.
	 */
	private static void replaceAttachments(Context context, ArrayList<ContentProviderOperation> ops, MqttMessage msg, String msgId, boolean isRemoteMessage, String appId,
			ContentValues v, String appMsgId, boolean runDirectly) {
		String sourceMsgId = msg.getRefId();
		// A null refId is passed as "", so the delete matches rows whose msgId is "".
		String[] selectionArgs = new String[] { appMsgId, sourceMsgId != null ? sourceMsgId : "", appId };
		List<cn.rallatra.mforce.logic.transport.data.AppMessage.Media> medias = msg.getMedias();
		if (medias != null && !medias.isEmpty()) {
			SQLiteDatabase odb = null;
			if (runDirectly) {
				odb = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
			}
			if (runDirectly) {
				odb.delete("Attachment", "appId=? AND msgId=? AND userId=?", selectionArgs);
			} else {
				ops.add(ContentProviderOperation.newDelete(AttaUri.uri)
						.withSelection("appId=? AND msgId=? AND userId=?", selectionArgs).build());
			}
			MsgFile msgFile = new MsgFile();
			msgFile.setAppId(appMsgId);
			msgFile.setUserId(appId);
			for (Media media : medias) {
				String mMsgId = media.getMsgId();
				if (mMsgId != null) {
					msgFile.setMsgId(mMsgId);
				} else {
					msgFile.setMsgId(msgId);
				}
				String aid = media.getId();
				if (!StringUtil.isEmpty(aid)) {
					msgFile.setAId(aid);
				} else {
					msgFile.setAId((String) null);
				}
				if (isRemoteMessage) {
					msgFile.setLocalUri(media.getFileUri());
					msgFile.setRemoteUri(null);
				} else {
					msgFile.setLocalUri(null);
					msgFile.setRemoteUri(media.getFileUri());
				}
				int type = mediaType(media.getType());
				msgFile.setType(type);
				msgFile.setLength(media.getSize());
				// Type 9 is what mediaType returns for "url", and such rows get status and
				// thumbStatus 100 instead of 2.
				if (9 == type) {
					msgFile.setStatus(100);
					msgFile.setThumbStatus(100);
					msgFile.setRemoteUri(msgFile.getRemoteUri());
				} else {
					msgFile.setStatus(2);
					msgFile.setThumbStatus(2);
				}
				msgFile.setFileName(media.getFileName());
				Boolean hasOriginal = media.isHasOriginal();
				// extra is "1" only for Boolean.TRUE; null counts as "0".
				if (hasOriginal != null && hasOriginal) {
					msgFile.setExtra("1");
				} else {
					msgFile.setExtra("0");
				}
				msgFile.setDesc(media.getDescrible());
				msgFile.setUrl(media.getUrl());
				if (v == null) {
					v = new ContentValues();
				} else {
					v.clear();
				}
				msgFile.putValues(v);
				if (runDirectly) {
					odb.insert("Attachment", null, v);
				} else {
					ops.add(ContentProviderOperation.newInsert(AttaUri.uri).withValues(v).build());
				}
			}
		}
		List<MqttMessage> childMsgs = msg.getChildren();
		if (childMsgs != null && !childMsgs.isEmpty()) {
			for (MqttMessage child : childMsgs) {
				replaceAttachments(context, ops, child, msgId, isRemoteMessage, appId, v, appMsgId, runDirectly);
			}
		}
	}

	/**
	 * Deletes one message and its dependent rows from ten tables, matching msgId, app and owner;
	 * the parameters msgId, appMsgId and appId fill those three slots in that order. The direct
	 * branch names the tables. The queued branch uses the provider URIs that the other builders
	 * here pair with those tables, in the same order, with the AppMsg row last. In queued mode ops
	 * must be a non-null list.
	 */
	private static void deleteMessageData(Context context, ArrayList<ContentProviderOperation> ops, String msgId, String appMsgId, String appId, boolean runDirectly) {
		String[] selectionArgs = new String[] { msgId, appMsgId, appId };
		if (runDirectly) {
			SQLiteDatabase odb = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
			odb.delete("AppMsgData", "msgId=? AND appId=? AND userId=?", selectionArgs);
			odb.delete("Attachment", "msgId=? AND appId=? AND userId=?", selectionArgs);
			odb.delete("MsgMember", "msgId=? AND appId=? AND userId=?", selectionArgs);
			odb.delete("MsgTime", "msgId=? AND appId=? AND userId=?", selectionArgs);
			odb.delete("Inventory", "msgId=? AND appId=? AND userId=?", selectionArgs);
			odb.delete("AddressDate", "msgId=? AND appId=? AND userId=?", selectionArgs);
			odb.delete("AppMsgTable", "msgId=? AND appId=? AND userId=?", selectionArgs);
			odb.delete("MsgPosition", "msgId=? AND appId=? AND userId=?", selectionArgs);
			odb.delete("AppMsgExtra", "msgId=? AND appId=? AND userId=?", selectionArgs);
			odb.delete("AppMsg", "msgId=? AND appId=? AND userId=?", selectionArgs);
		} else {
			ops.add(ContentProviderOperation.newDelete(AmdUri.uri)
					.withSelection("msgId=? AND appId=? AND userId=?", selectionArgs).build());
			ops.add(ContentProviderOperation.newDelete(AttaUri.uri)
					.withSelection("msgId=? AND appId=? AND userId=?", selectionArgs).build());
			ops.add(ContentProviderOperation.newDelete(MassMessageUris.uri)
					.withSelection("msgId=? AND appId=? AND userId=?", selectionArgs).build());
			ops.add(ContentProviderOperation.newDelete(MessageTemplateUris.uri)
					.withSelection("msgId=? AND appId=? AND userId=?", selectionArgs).build());
			ops.add(ContentProviderOperation.newDelete(InviteUris.baseUri)
					.withSelection("msgId=? AND appId=? AND userId=?", selectionArgs).build());
			ops.add(ContentProviderOperation.newDelete(AdContract.uri)
					.withSelection("msgId=? AND appId=? AND userId=?", selectionArgs).build());
			ops.add(ContentProviderOperation.newDelete(AmtUris.uri)
					.withSelection("msgId=? AND appId=? AND userId=?", selectionArgs).build());
			ops.add(ContentProviderOperation.newDelete(MessagePoolUris.uri)
					.withSelection("msgId=? AND appId=? AND userId=?", selectionArgs).build());
			ops.add(ContentProviderOperation.newDelete(AmeUri.uri)
					.withSelection("msgId=? AND appId=? AND userId=?", selectionArgs).build());
			ops.add(ContentProviderOperation.newDelete(AmUris.uri)
					.withSelection("msgId=? AND appId=? AND userId=?", selectionArgs).build());
		}
	}

	/**
	 * Sets contentType from the content. A non-empty preview gives "". Otherwise the media type
	 * names are joined with the '\1' character, skipping a name already found in the joined text,
	 * so photo, photo, audio gives "photo\1audio". With no preview and no media, the current
	 * contentType stays.
	 */
	private static void setMediaTypes(AppMsg appMsg, MqttMessage message) {
		String preview = appMsg.getPreview();
		if (!StringUtil.isEmpty(preview)) {
			appMsg.setContentType("");
		} else {
			List<Media> medias = message.getMedias();
			if (medias != null && !medias.isEmpty()) {
				StringBuilder types = new StringBuilder();
				int i = 0;
				for (Media media : medias) {
					String type = media.getType();
					if (!StringUtil.isEmpty(type) && types.indexOf(type) < 0) {
						if (i == 0) {
							types.append(type);
						} else {
							types.append('\1').append(type);
						}
						++i;
					}
				}
				appMsg.setContentType(types.toString());
			}
		}
	}

    // ---- moved from AppMsgManager.4.java ----


    public static void deleteSingleFile(MsgFile attachment) {

        // Removes the local files of one attachment. Types 0 and 5 also lose the copy at
        // CachePaths.externalCachePath(remoteUri) and the "<localUri>.thumb" file. The local file
        // itself is deleted for every type except 2 and 3.
        String localUri = attachment.getLocalUri();
        int type = attachment.getType();

        if (type == 0 || type == 5) {
            if (!StringUtil.isEmpty(attachment.getRemoteUri())) {
                FileUtil.deleteFile(CachePaths.externalCachePath(attachment.getRemoteUri()));
            }

            if (!StringUtil.isEmpty(localUri)) {
                FileUtil.deleteFile(String.format("%s.thumb", localUri));
            }
        }

        if (!StringUtil.isEmpty(localUri) && type != 3 && type != 2) {
            FileUtil.deleteFile(localUri);
        }
    }

    private static void applyMedia(MsgFile attachment, AppMessage.Media media) {

        // Copies the set fields of a media entry onto an attachment. Empty ids, URIs, names,
        // descriptions and URLs, and sizes of 0 or below, keep the old value. localUri is always
        // replaced by getExtendUri, null included, and the type name goes through mediaType.
        String aid = media.getId();
        if (!StringUtil.isEmpty(aid)) {
            attachment.setAId(aid);
        }

        String fileUri = media.getFileUri();
        if (!StringUtil.isEmpty(fileUri)) {
            attachment.setRemoteUri(fileUri);
        }

        if (media.getSize() > 0L) {
            attachment.setLength(media.getSize());
        }

        String type = media.getType();
        if (!StringUtil.isEmpty(type)) {
            attachment.setType(mediaType(type));
        }

        String fileName = media.getFileName();
        if (!StringUtil.isEmpty(fileName)) {
            attachment.setFileName(fileName);
        }

        attachment.setLocalUri(media.getExtendUri());

        String describe = media.getDescrible();
        if (!StringUtil.isEmpty(describe)) {
            attachment.setDesc(describe);
        }

        String url = media.getUrl();
        if (!StringUtil.isEmpty(url)) {
            attachment.setUrl(url);
        }
    }

    /**
     * Sends a "3005" receipt for an id the batch recorded as missing. The batch carries the app id
     * in its userId slot and the message id in its groupId slot, as saveFieldValue writes them, so
     * they are read back in that order. idOfMessageSent is the owner id every caller passes.
     * Nothing happens for a null batch or one without both slots.
     */
    private void updatePendingStatus(OperationBatch batch, String idOfMessageSent) {
        if (batch != null) {
            String appId = batch.getGroupId();
            String userId = batch.getUserId();

            if (appId != null && userId != null) {
                WaitFor3005Store.add(getContext(), userId, appId, idOfMessageSent);
                sendReceipt(userId, appId);
            }

        }
    }

    // Drops deleted entries from the exception's list and the matching members of toUsers,
    // then appends the remaining exception members to toUsers with status "0".
    private static void mergeMessageItems(MqttMessage toUsers, MqttMessage exception) {
        List<ContactUser> datasSource = toUsers.getSupplementList();
        List<ContactUser> supplementList = exception.getSupplementList();
        // Entries match on userId and memberType together, and a match removes one entry from each
        // side. Example: received [u1/a] and stored [u1/a, u2/b] leave received as [u2/b] with
        // status "0".
        if (supplementList != null && !supplementList.isEmpty() && datasSource != null && !datasSource.isEmpty()) {
            String memberUserId, memberType;
            for (Iterator<ContactUser> each_super = supplementList.iterator(); each_super.hasNext();) {
                ContactUser user = each_super.next();
                String status = user.getStatus();
                if ("0".equals(status) || "d".equals(status)) {
                    each_super.remove();
                    continue;
                }
                memberUserId = user.getUserId();
                memberType = user.getMemberType();
                boolean replace = false;
                for (Iterator<ContactUser> each = datasSource.iterator(); each.hasNext();) {
                    ContactUser source = each.next();
                    if (StringUtil.equalsNonNull(source.getUserId(), memberUserId) &&
                            StringUtil.equalsNonNull(source.getMemberType(), memberType)) {
                        datasSource.remove(source);
                        replace = true;
                        break;
                    }
                }
                if (replace) {
                    each_super.remove();
                }
            }
        }

        if (supplementList != null && !supplementList.isEmpty()) {
            if (datasSource == null) {
                datasSource = new ArrayList<ContactUser>();
            }
            for (ContactUser user : supplementList) {
                // Leftover members get status "0", while leftover media and times are marked "d".
                user.setStatus("0");
                datasSource.add(user);
            }
        }

        toUsers.setToUsers(datasSource);
    }

    /**
     * Records a referenced message id, fieldValue, that is not stored for accountId. With a batch,
     * the app id and the id go into its userId and groupId slots for the caller to handle. Without
     * a batch, the pair goes into WaitFor3005Store and a receipt is sent at once. Empty and "0"
     * ids are ignored.
     */
    private void saveFieldValue(MqttMessage msg, String fieldValue, String accountId, OperationBatch batch) {
        if (!StringUtil.isEmpty(fieldValue) && !"0".equals(fieldValue)) {
            String appId = msg.getAppId();
            if (!AppMsg.hasMsgById(getContext(), fieldValue, appId, accountId)) {
                if (batch == null) {
                    WaitFor3005Store.add(getContext(), appId, fieldValue, accountId);
                    sendReceipt(appId, fieldValue);
                } else {
                    batch.setUserId(appId);
                    batch.setGroupId(fieldValue);
                }
            }
        }
    }

    /**
     * Maps a ContactUser onto a MsgMember2. Every field set here is overwritten, nulls included,
     * so a reused MsgMember2 keeps none of those values from the previous member. A null or
     * non-integer user type becomes -1, and a missing time becomes null text with timestamp 0.
     */
    public static void fillRecord(ContactUser user, MsgMember2 middle) {
        middle.setMemberId(user.getId());
        middle.setMemberType(user.getType());
        middle.setMemberUserId(user.getUserId());
        middle.setUserName(user.getUserName());
        middle.setReaded(user.getReaded());

        String utype = user.getUserType();
        try {
            middle.setUserType(utype != null ? Integer.parseInt(utype) : -1);
        } catch (NumberFormatException ex) {
            middle.setUserType(-1); // error
        }

        middle.setUserAvatar(user.getAvatar());
        middle.setStatus(user.getStatus());

        String timeString = user.getCreateTime();
        if (timeString != null) {
            middle.setTime(timeString);
            middle.setCreateTimestamp(TimeFormatUtil.getTimeMillis(timeString));
        } else {
            middle.setTime((String) null);
            middle.setCreateTimestamp(0L);
        }

        timeString = user.getLastModifyTime();
        if (timeString != null) {
            middle.setLastTime(timeString);
            middle.setLastModifyTimestamp(TimeFormatUtil.getTimeMillis(timeString));
        } else {
            middle.setLastTime((String) null);
            middle.setLastModifyTimestamp(0L);
        }

        middle.setTitle(user.getTitle());
        middle.setPy(user.getPinyin());
        middle.setPmId(user.getPmId());
    }

    /**
     * Deletes the local files of attachments with types 0, 1, 5 and 7 and leaves other types on
     * disk. Only type 0 also loses its cache copy and thumbnail here, whereas deleteSingleFile
     * does that for type 5 too. Null or empty input does nothing.
     */
    public static void deleteFilesOf(ArrayList<MsgFile> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            return;
        }

        for (MsgFile attachment : fileList) {
            int type = attachment.getType();
            if (type == 0 ||
                    type == 1 ||
                    type == 5 ||
                    type == 7) {

                String localUri = attachment.getLocalUri();

                if (type == 0) {
                    String remoteUri = attachment.getRemoteUri();
                    if (!StringUtil.isEmpty(remoteUri)) {
                        FileUtil.deleteFile(CachePaths.externalCachePath(remoteUri));
                    }

                    if (!StringUtil.isEmpty(localUri)) {
                        FileUtil.deleteFile(String.format("%s.thumb", localUri));
                    }
                }

                if (!StringUtil.isEmpty(localUri)) {
                    FileUtil.deleteFile(localUri);
                }
            }
        }
    }

    /**
     * Queues deletes across the same ten tables as deleteMessageData for many ids, using one
     * "msgId IN (...)" selection per table. More than 900 ids are split and handled recursively,
     * so no statement binds more than 902 arguments. For example, 2000 ids make ceil(2000 / 900) =
     * 3 chunks.
     */
    public static void addDeleteOperations(ArrayList<ContentProviderOperation> batch, String[] msgId,
            String appId, String userId) {
        if (msgId == null || msgId.length <= 0)
            return;

        final int SQLITE_LIMIT_TO_BOTH = 900;
        final int count = msgId.length;

        if (count > SQLITE_LIMIT_TO_BOTH) {
            // split into chunks of at most SQLITE_LIMIT_TO_BOTH ids
            int split = (int) Math.ceil(count / (SQLITE_LIMIT_TO_BOTH * 1.0f));
            for (int each = 0; each < split; each++) {
                // The last chunk takes the remainder: with 2000 ids and each == 2 it holds 2000 -
                // 2 * 900 = 200.
                int actualCount = each == split - 1 ? count - each
                        * SQLITE_LIMIT_TO_BOTH : SQLITE_LIMIT_TO_BOTH;
                String[] part = new String[actualCount];
                System.arraycopy(msgId, each * SQLITE_LIMIT_TO_BOTH, part,
                        0, actualCount);

                addDeleteOperations(batch, part, appId, userId);
            }
        } else {
            StringBuilder where = new StringBuilder();
            where.append("msgId IN (?");
            // Arguments are the ids followed by appId and userId, matching the order of the
            // placeholders.
            String[] args = new String[count + 2];
            for (int i = 1; i < count; i ++) {
                where.append(",?");
            }
            where.append(")");
            where.append(" AND appId=? AND userId=?");

            String selection = where.toString();

            System.arraycopy(msgId, 0, args, 0, count);
            args[count] = appId;
            args[count + 1] = userId;

            batch.add(ContentProviderOperation.newDelete(AmdUri.uri).withSelection(selection, args).build());
            batch.add(ContentProviderOperation.newDelete(AttaUri.uri).withSelection(selection, args).build());
            batch.add(ContentProviderOperation.newDelete(MassMessageUris.uri).withSelection(selection, args).build());
            batch.add(ContentProviderOperation.newDelete(MessageTemplateUris.uri).withSelection(selection, args)
                    .build());
            batch.add(ContentProviderOperation.newDelete(InviteUris.baseUri).withSelection(selection, args).build());
            batch.add(ContentProviderOperation.newDelete(AdContract.uri).withSelection(selection, args).build());
            batch.add(ContentProviderOperation.newDelete(AmtUris.uri).withSelection(selection, args).build());

            batch.add(ContentProviderOperation.newDelete(MessagePoolUris.uri).withSelection(selection, args)
                    .build());
            batch.add(ContentProviderOperation.newDelete(AmeUri.uri).withSelection(selection, args).build());

            batch.add(ContentProviderOperation.newDelete(AmUris.uri).withSelection(selection, args).build());
        }

    }

    // Flattens the message tree into tempList, filling in a missing sender with accountId.
    private static void flattenMessages(List<MqttMessage> resp, List<MqttMessage> tempList,
            String accountId) {

        // Depth first: each message is added before its children, and its child link is cut first.
        // So [A with child B, B with child C, then D] becomes A, B, C, D. The same accountId fills
        // any empty sender at every depth.
        for (MqttMessage msg : resp) {
            List<MqttMessage> siblingChildren = msg.getChildren();
            msg.setChildren(null);
            removeEmptyLists(msg);
            if (StringUtil.isEmpty(msg.getFromUserId())) {
                msg.setFromUserId(accountId);
            }

            tempList.add(msg);

            if (siblingChildren != null && !siblingChildren.isEmpty()) {
                flattenMessages(siblingChildren, tempList, accountId);
            }
        }
    }

    /**
     * Sets gfpr to the current time on one message and passes "don't notify" true with the values.
     * Returns true when the provider reports at least one changed row.
     */
    public static boolean updateGfprTime(Context context, String msgId, String appId, String userId) {
        ContentValues values = new ContentValues(2);
        values.put("gfpr", Long.valueOf(System.currentTimeMillis()));
        values.put("don't notify", Boolean.valueOf(true));
        return context.getContentResolver()
                .update(AmUris.uri, values, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId}) > 0;
    }

    /**
     * Deletes in one batch every child that AppMsg.queryChildMsgIds lists under parentMsgId.
     * Returns false when there are none or the batch fails. With deleteFiles the attachment rows
     * are read before the delete, and their files are removed only after a successful batch, so a
     * failed delete leaves the files in place.
     */
    public static boolean batchDeleteAppMsgByParentMsgId(Context context, String appId, String parentMsgId,
            String userId, boolean deleteFiles) {
        AppLogger.logVerbose("AppMsgManager",
                String.format("batchDeleteAppMsgByParentMsgId(%s,%s)", appId, parentMsgId));
        ArrayList<String> childMsgIds = AppMsg.queryChildMsgIds(context, appId, parentMsgId, userId);
        boolean success;
        if (childMsgIds != null && !childMsgIds.isEmpty()) {
            ArrayList<MsgFile> files;
            if (deleteFiles) {
                files = MsgFile.findByMsgIds(context, appId,
                        childMsgIds.toArray(new String[childMsgIds.size()]), userId);
            } else {
                files = null;
            }
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            addDeleteOperations(operations, childMsgIds.toArray(new String[childMsgIds.size()]), appId, userId);
            success = false;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                ContentProviderResult[] results = contentResolver.applyBatch("cn.soldalix.mforce", operations);
                if (results != null && results.length == operations.size() && MFProvider.isBatchSuccessful(results)) {
                    success = true;
                    contentResolver.notifyChange(getListUri(appId, null), null);
                    // Both the top-level list and the app's content-change URI are notified.
                    contentResolver.notifyChange(listContentChangeUri(appId), null);
                    deleteFilesOf(files);
                } else {
                    AppLogger.logWarning("AppMsgManager", "batchDeleteAppMsgByParentMsgId failed.");
                    success = false;
                }
            } catch (Exception e) {
                AppLogger.logError("AppMsgManager", "batchDeleteAppMsgByParentMsgId error.", e);
            } finally {
                operations.clear();
                if (files != null) {
                    files.clear();
                }
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Handles a new message that may carry nested children. With children, the tree is flattened
     * after the root, wrapped in a header copy and saved through saveListMessages; otherwise
     * processCreateOrReplyMessage stores the single message. On success it may record a receipt
     * for the refId under app "10000", notifies list and single-message URIs, and calls
     * dispatchNotify. A missing fromUserId rejects the message.
     */
    private boolean processCreateMessage(MqttMessage msg, String accountId, int mqttQoS, MqttMessage sourceMsg) {

        String userId = msg.getFromUserId();

        if (StringUtil.isEmpty(userId)) {
            AppLogger.logWarning("AppMsgManager", String.format(
                    "processCreateMessage failed. fromUserId is Null. msgId: %s", msg.getId()));
            return false;
        }

        boolean success = false;

        List<MqttMessage> children = msg.getChildren();
        List<MqttMessage> messages = null;

        if (children != null && !children.isEmpty()) {
            messages = new ArrayList<MqttMessage>();
            // Children with no sender take the root's sender.
            flattenMessages(children, messages, userId);
        }
        if (messages != null && !messages.isEmpty()) {
            msg.setChildren(null);
            // The root is put first so it is written before its children.
            messages.add(0, msg);

            MqttMessage resp = copyHeader(msg);
            resp.setMfAndroidContentMessageList(messages);

            success = saveListMessages(resp, accountId, true, false, true, false, sourceMsg);
        } else {
            success = processCreateOrReplyMessage(msg, accountId, mqttQoS, sourceMsg);
        }

        if (success) {
            String appId = msg.getAppId();
            String msgId = msg.getId();
            String userWatch = msg.getRefId();
            if (userWatch == null) {
                userWatch = "";
            }

            // Under app "10000", a refId other than "system", in any letter case, is checked and a
            // receipt sent if it is not stored.
            if ("10000".equals(appId) && !StringUtil.isEmpty(userWatch)
                    && !"system".equalsIgnoreCase(userWatch)) {
                saveFieldValue(msg, userWatch, accountId, null);
            }

            final ContentResolver resolver = getContext().getContentResolver();

            String parentId = msg.getParentId();
            if (!StringUtil.isEmpty(parentId)) {
                resolver.notifyChange(getListUri(appId, null), null);
            }

            // parentId may be empty, and then this is the top-level list again.
            resolver.notifyChange(getListUri(appId, parentId), null);

            if (!StringUtil.isEmpty(userWatch)) {
                resolver.notifyChange(getSingleMsgNotifyUri(appId, userWatch), null);
            }

            // msgId's single URI is skipped when it equals refId, since that one was notified just
            // above.
            if (!StringUtil.equalsNonNull(msgId, userWatch)) {
                resolver.notifyChange(getSingleMsgNotifyUri(appId, msgId), null);
            }

            dispatchNotify(appId, userWatch, accountId);
        }

        return success;

    }

    // ---- moved from AppMsgManager.5.java ----


    /**
     * Saves the child messages of msgData for userId and returns whether they were stored.
     */
    private boolean saveListMessages(final MqttMessage msgData,
                                  final String userId, final boolean isMForceMsg, final boolean checkExist,
                                  final boolean inferType, boolean syncData, final MqttMessage replyMsgData) {
        // Writes the messages in msgData's content list for userId, then notifies, syncs
        // attachments, posts status and sends receipts. isMForceMsg turns on the refId lookup and
        // checkExist turns on parent receipt checks. inferType fills a missing type from whether
        // the id is stored, and syncData allows yielding the lock in large direct runs.
        // replyMsgData is the enclosing command, whose type changes status handling. An empty list
        // only calls dispatchNotify.
        List<MqttMessage> datas = msgData.getMfAndroidContentMessageList();
        if (datas == null || datas.isEmpty()) {
            String appId = msgData.getAppId();
            String parentId = msgData.getRefId();
            if (null != appId && null != parentId) {
                dispatchNotify(appId, parentId, userId);
            }
            return true;
        }

        // A list made only of "3007" messages is accepted without writing.
        boolean allInvite = true;
        for (MqttMessage data : datas) {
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

        // First pass: gather the ids, each id's app, each replyId's app and the refIds, so stored
        // ids can be fetched with two queries.
        for (MqttMessage d : datas) {
            String msgId = d.getId();
            if (!StringUtil.isEmpty(msgId)) {
                msgIds.add(msgId);

                if (!msgId2AppId.containsKey(msgId)) {
                    String tmpAppId = d.getAppId();
                    if (!StringUtil.isEmpty(tmpAppId)) {
                        msgId2AppId.put(msgId, tmpAppId);
                    }
                }
            }

            String replyId = d.getReplyId();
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

            // replyMsgIds holds the ids AppMsg.queryChildIds returns for this list. Membership
            // sends a message down the update path, and ids inserted below are added, so a later
            // entry with the same id becomes an update.
            replyMsgIds = AppMsg.queryChildIds(context, idArgs, userId);

            // Emptied so that it can gather the ids inserted in this run for syncMessages.
            msgIds.clear();
        }

        ArrayList<String> refIds = null;
        if (refMsgIds != null && !refMsgIds.isEmpty()) {
            String[] idArgs = new String[refMsgIds.size()];
            refMsgIds.toArray(idArgs);

            // Returned refIds mark entries that are server copies of stored messages.
            refIds = AppMsg.queryChildIds(context, idArgs, userId);
            refMsgIds.clear();
        }

        ContentValues values = new ContentValues();

        HashMap<String, MqttMessage> newMsg = new HashMap<String, MqttMessage>();

        // MForceApp.isEnabled() selects direct writes in one transaction; otherwise operations are
        // gathered and run with applyBatch afterwards.
        boolean bulk = MForceApp.isEnabled();
        boolean successful = false;
        SQLiteDatabase db = null;
        ArrayList<ContentProviderOperation> operations = null;
        if (bulk) {
            db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
            // Yielding applies only in direct mode and only for more than four messages.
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
            for (MqttMessage child : datas) {
                String type = child.getType();
                String appId = child.getAppId();
                if (StringUtil.isEmpty(appId)) {
                    continue;
                }

                // Apps "505050" and "515151" are never written here, and neither are types outside
                // this list.
                if ("505050".equals(appId)
                        || "515151".equals(appId)) {
                    continue;

                } else {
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
                // A replyId of "0" is blanked before use.
                if ("0".equals(replyId)) {
                    child.setReplyId("");
                }

                String msgId = child.getId();

                // infer the type when it is missing.
                if (null == type && inferType) {
                    // With inferType, an id in replyMsgIds becomes "3002" and anything else
                    // "3001".
                    if (null != replyMsgIds && replyMsgIds.contains(msgId)) {
                        type = "3002";
                    } else {
                        type = "3001";
                    }
                }

                // Types "1", "12", "13", "14", "3003", "9", "626262_1" and "626262_2" pass the
                // first filter but are logged and skipped here.
                if (!"3001".equals(type)
                        && !"3002".equals(type)
                        && !"3006".equals(type)
                        && !"717171_1".equals(type)
                        && !"8".equals(type)
                        && !"3017".equals(type)) {

                    AppLogger.logWarning("AppMsgManager", String.format("processListMessage unknown type: %s", type));
                    continue;
                }

                if (null == appIdsHasNewMsg) {
                    appIdsHasNewMsg = new ArrayList<String>();
                }

                if (!appIdsHasNewMsg.contains(appId)) {
                    appIdsHasNewMsg.add(appId);
                }

                // index counts the messages that reach the write step and paces the yield below.
                index++;

                OperationBatch content = null;

                // A stored id takes the update path whatever its type, with the merged copy cached
                // from an earlier entry with the same id.
                if (null != replyMsgIds && replyMsgIds.contains(msgId)) {
                    AppLogger.logWarning("AppMsgManager", String.format("App Msg[id: %s, appId: %s] existed.",
                            msgId, appId != null ? appId : ""));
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
                        content = new OperationBatch();
                    } else {
                        // The share target is the "userId" key of the content JSON.
                        String impairShareUserId = parseUserId(child.getContent());
                        if (StringUtil.isEmpty(impairShareUserId)) {
                            AppLogger.logWarning("AppMsgManager", "share userID is null");
                            content = new OperationBatch();
                        } else {
                            ArrayList<ContentProviderOperation> operations2 = buildAppMsgOperations(getContext(), child, userId, impairShareUserId, values, bulk);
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
                    // With isMForceMsg, an entry whose refId came back from queryChildIds is
                    // written as the server copy of a local message.
                    if (isMForceMsg && null != refIds ) {
                        if (refIds.contains(child.getRefId())) {
                            isAppMsgRef = true;
                        }
                    }

                    boolean checkIsAppMsgReply = false;
                    // With checkExist, a replyId that is neither stored nor already inserted lets
                    // buildTransactWhenInsert record it for a receipt.
                    if (checkExist) {
                        if (null == replyMsgIds || !replyMsgIds.contains(replyId)) {
                            checkIsAppMsgReply = true;
                        }
                    }

                    content = buildTransactWhenInsert(child, isAppMsgRef, checkIsAppMsgReply, userId, replyMsgData, values, bulk);

                    if (null == replyMsgIds) {
                        replyMsgIds = new ArrayList<String>();
                    }

                    // The id is remembered for update detection, attachment sync and the status
                    // pass after the write.
                    replyMsgIds.add(msgId);
                    msgIds.add(msgId);

                    if (null == handledMsgIds2) {
                        handledMsgIds2 = new ArrayList<String>();
                    }
                    handledMsgIds2.add(msgId);

                    // Flagged ids were stored as read because of a pending sync-read. They are
                    // grouped by app and removed from SyncReadUtil after a successful write.
                    if (null != content && content.getFlag()) {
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
                            continue;
                        }

                        groupIds.add(groupId);
                        users.add(user);
                    }
                }

                // yield the transaction or collect the operations
                if (bulk) {
                    // In direct mode, a run with syncData set offers the database lock to waiting
                    // threads after every second message.
                    if (syncData && index % 2 == 0) {
                        db.yieldIfContendedSafely();
                    }
                } else {
                    // In queued mode the message's operations join the shared list; an empty batch
                    // may hold null.
                    ArrayList<ContentProviderOperation> subs = content.getOperations();
                    if (null != subs) {
                        operations.addAll(subs);
                    }
                }
            }

            // stamp the replied message for 3009 replies.
            if ("3009".equals(replyMsgType) && replyMsgData != null) {
                // Only when the command's own id is "0" and it names a replyId is that message's
                // gfpr stamped.
                String tmpMsgId = replyMsgData.getReplyId();
                String tmpNotAntiMsgId = replyMsgData.getId();
                if ("0".equals(tmpNotAntiMsgId) && !StringUtil.isEmpty(tmpMsgId)) {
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

            // Marking success is the last step in the try block; an SQLException before it leaves
            // the transaction unmarked, so endTransaction rolls it back.
            if (bulk) {
                db.setTransactionSuccessful();
                successful = true;
            }

        } catch (SQLException e) {
            AppLogger.logError("AppMsgManager", "processListMessage error.", e);
            successful = false;

        } finally {
            if (bulk) {
                long flowend = SystemClock.uptimeMillis();
                // flowend is taken just before endTransaction, so the logged datacost is the
                // commit time.
                db.endTransaction();
                AppLogger.logInfo("AppMsgManager", String.format("saveListMessage appId: %s %s, count: %d, flowcost %dms, datacost %dms.",
                        StringUtil.isEmpty(appIdTag) ? "NULL" : appIdTag, successful, datas.size(), SystemClock.uptimeMillis() - flowstart,
                        SystemClock.uptimeMillis() - flowend));
            }
        }

        if (bulk) {
            if (successful) {
                ContentResolver resolver = context.getContentResolver();
                // Direct writes bypass the provider, so the table URIs are notified here.
                resolver.notifyChange(AmdUri.uri, null);
                resolver.notifyChange(AmtUris.uri, null);
                resolver.notifyChange(AttaUri.uri, null);
                resolver.notifyChange(InviteUris.baseUri, null);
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
                // Success needs one result per operation, all accepted by
                // MFProvider.isBatchSuccessful.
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
                operations.clear();
            }
        }

        if (successful) {
            ContentResolver resolver = context.getContentResolver();

            String parentId = null;
            String msgId = null;
            if (!StringUtil.isEmpty(appIdTag)) {
                // Notifications go to the command's app: its parent from replyId, its top-level
                // list, its own id, share counts and content change. Each other app that received
                // messages gets its top-level list notified below.
                dispatchNotify(appIdTag, msgData.getRefId(), userId);
                parentId = msgData.getReplyId();
                if (!StringUtil.isEmpty(parentId)) {
                    resolver.notifyChange(getListUri(appIdTag, parentId), null);
                    resolver.notifyChange(getSingleMsgNotifyUri(appIdTag, parentId), null);
                }
                resolver.notifyChange(getListUri(appIdTag, null), null);
                msgId = msgData.getId();
                if (null != msgId) {
                    resolver.notifyChange(getSingleMsgNotifyUri(appIdTag, msgId), null);
                }

                resolver.notifyChange(newShareCountUri(appIdTag), null);

                resolver.notifyChange(listContentChangeUri(appIdTag), null);
            }

            if (null != appIdsHasNewMsg && !appIdsHasNewMsg.isEmpty()) {
                for (String appId : appIdsHasNewMsg) {
                    if (!appId.equals(appIdTag)) {
                        resolver.notifyChange(getListUri(appId, null), null);
                    }
                }
            }

            // Attachments of the inserted messages go to MessageSender when the SD card is
            // mounted.
            if (!msgIds.isEmpty()) {
                String[] idArgs = new String[msgIds.size()];
                msgIds.toArray(idArgs);
                syncMessages(null, idArgs, userId);
            }

            // Outside "3004", "3008" and "3009" commands, at most one status notice is posted. It
            // is for the first new top-level "3001" from someone else that lists this user as a
            // recipient, or the first "3006" from someone else whose parent passes
            // shouldSendReply. Entries with flag "1" are ignored.
            if (!"3004".equals(replyMsgType) && !"3008".equals(replyMsgType) && !"3009".equals(replyMsgType)) {
                MqttMessage data = null;

                String pReplyId = null;
                for (MqttMessage d : datas) {
                    if (!"1".equals(d.getFlag())
                            && !StringUtil.equalsNonNull(d.getFromUserId(), userId)) {
                        String type = d.getType();
                        String replyId = d.getReplyId();
                        String mId = d.getId();
                        if ("3001".equals(type) && StringUtil.isEmpty(replyId)) {
                            if (null != handledMsgIds2 && handledMsgIds2.contains(mId)) {
                                if (isRecipient(d, userId)) {
                                    data = d;
                                    break;
                                }
                            }
                        } else if ("3006".equals(type)) {
                            // pReplyId keeps the last parent that failed the check, so consecutive
                            // replies to it are not checked again.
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
                    // msgId is the command's own id from the block above, or null when appIdTag
                    // was empty.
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
                    // Reply targets equal to the command's parent, or already notified as messages
                    // of this list, are skipped.
                    if (!mId.equals(parentId) && !msgId2AppId.containsKey(mId)) {
                        resolver.notifyChange(getSingleMsgNotifyUri(sub.getValue(), mId), null);
                    }
                }
            }

            for (MqttMessage d : datas) {
                String type = d.getType();
                if ("3006".equals(type)) {
                    markSendFailed(d.getAppId(), d.getContent(), userId);
                }
            }

            // Ids stored as read because of a pending sync-read are removed from SyncReadUtil app
            // by app.
            if (null != appId2FlaggedMsgIds && !appId2FlaggedMsgIds.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> sub : appId2FlaggedMsgIds.entrySet()) {
                    SyncReadUtil.deleteMsgIdList(context, sub.getKey(), sub.getValue(), userId);
                }
            }
        }

        // The working lists are emptied whatever the outcome.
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

        // Receipts go out only after a successful write. The pending pairs are stored through
        // WaitFor3005Store.addEntries, then one "3005" is sent per pair, with users[i] holding the
        // app id and groupIds[i] the message id.
        if (successful && groupIds != null && !groupIds.isEmpty()) {
            WaitFor3005Store.addEntries(context, users, groupIds, userId);
            int size = groupIds.size();

            for (int i = 0; i < size; i++) {
                String groupId = groupIds.get(i);
                String user = users.get(i);
                sendReceipt(user, groupId);
            }
        }

        return successful;
    }

    // ---- moved from AppMsgManager.6.java ----

	
	public static Uri getNewMsgNotifyUri(String userId) {
		// Builds appMsgNotify/newMsgNotify/{id}; callers in this class pass an app id.
		return Uri.withAppendedPath(appMsgNotifyUri, String.format("newMsgNotify/%s", userId));	
	}
	
	/**
	 * Builds appMsgNotify/single/{first}/{second}; callers in this class pass the app id first and
	 * the message or ref id second.
	 */
	public static Uri getSingleMsgNotifyUri(String msgId, String userId) {
		return Uri.withAppendedPath(appMsgNotifyUri, String.format("single/%s/%s", msgId, userId));	
	}	
	
	/**
	 * MD5 of the message's lenient JSON with refId and fromClientId nulled, so two sends of the
	 * same content under different ids give the same hash. Both fields are restored before
	 * hashing. If UTF-8 is unavailable, the JSON itself is returned instead of a hash.
	 */
	public static synchronized String computeRequestHash(MqttMessage msg) {		
		String refId = msg.getRefId();
		String fromClientId = msg.getFromClientId();		
		msg.setRefId((String) null);
		msg.setFromClientId(null);
		String json = msg.toJsonLenient();
		msg.setRefId(refId);
		msg.setFromClientId(fromClientId);
		byte[] data;
		try {
			data = json.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			AppLogger.logError("AppMsgManager", "getRequestHash error", e);
			return json;
		}
		return SecurityUtil.md5(data);	
	}
	
	/**
	 * Returns the contacts whose type is none of "1", "2", "12" or "13" and whose status is
	 * neither "0" nor "d", or null when none qualify. Callers set this list only while
	 * serialising, so the stored JSON leaves the others out.
	 */
	private static ArrayList<ContactUser> filterActiveItems(List<ContactUser> items) {
		ArrayList<ContactUser> active = null;
		if (items != null && !items.isEmpty()) {
			String type1 = String.valueOf(1);
			String type2 = String.valueOf(2);
			String type12 = String.valueOf(12);
			String type13 = String.valueOf(13);
			for (ContactUser item : items) {
				String type = item.getType();
				if (!type1.equals(type) && !type2.equals(type) && !type12.equals(type) && !type13.equals(type)) {
					String status = item.getStatus();
					if (!"0".equals(status) && !"d".equals(status)) {
						if (active == null) {
							active = new ArrayList<ContactUser>();
						}
						active.add(item);
					}
				}
			}
		}
		return active;
	}
	
	/**
	 * Writes the table block and inventory lines of a message. When the owner sent a message with
	 * a refId, inventory and table rows under refId go first. The Table row is deleted, updated or
	 * inserted by tableId. Each data string is parsed as an inventory item: deleted items are
	 * removed, ids found by Inventory.findInventoryIds are updated and the rest are inserted.
	 * Unparsable items are logged and skipped.
	 */
	private static void buildAppMsgTransact(Context context,
			ArrayList<ContentProviderOperation> ops, MqttMessage msg, String msgId, String userId, 
			ContentValues cv, boolean syncProvider) { 
		
		String appId = msg.getAppId();
		String refId = msg.getRefId();
		Table table = msg.getTable();
		
		SQLiteDatabase db = null;
		
		if (syncProvider) {
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
			db = dbHelper.getWritableDatabase();			
		}
		
		if (!StringUtil.isEmpty(refId)) {
			if (StringUtil.equalsNonNull(userId, msg.getFromUserId())) {
				if (syncProvider) {
					db.delete("Inventory", "msgId=? AND appId=? AND userId=?",
							new String[] {refId, appId, userId});
					db.delete("AppMsgTable", "msgId=? AND appId=? AND userId=?",
							new String[] {refId, appId, userId});	
				} else {
					ops.add(ContentProviderOperation.newDelete(InviteUris.baseUri)
							.withSelection("msgId=? AND appId=? AND userId=?", new String[] {refId, appId, userId})
							.build());
					
					ops.add(ContentProviderOperation.newDelete(AmtUris.uri)
							.withSelection("msgId=? AND appId=? AND userId=?", new String[] {refId, appId, userId})
							.build());					
				}							
			}
		}
		
		if (table != null) {
			String tableId = table.getId();
			if (!StringUtil.isEmpty(tableId)) {
				if (AppManager.isDeleteMarker(table.getStatus())) {
					if (syncProvider) {
						db.delete("AppMsgTable", "tableId=? AND msgId=? AND appId=? AND userId=?",
								new String[] {tableId, msgId, appId, userId});								
					} else {
						ops.add(ContentProviderOperation.newDelete(AmtUris.uri)
								.withSelection("tableId=? AND msgId=? AND appId=? AND userId=?", 
										new String[] {tableId, msgId, appId, userId})
								.build());					
					}					
				} else {					
					// The existence check reads the database even in queued mode, so it sees rows
					// already stored, not rows queued earlier in this batch.
					ArrayList<String> tableIds = MsgDataRecord.findTableIds(context, new String[]{tableId}, appId, msgId, userId);
					
					MsgDataRecord object = new MsgDataRecord();
					
					object.setAppId(appId);
					object.setMsgId(msgId);
					String createTime = table.getCreateTime();
					if (createTime != null) {
						object.setCreateTime(TimeFormatUtil.getTimeMillis(createTime));
					}
					
					object.setTableId(tableId);
					object.setStatus(table.getStatus());
					object.setData(table.toJson());
					object.setUserId(userId);
					
					if (cv == null) {
						cv = new ContentValues();
					} else {
						cv.clear();
					}
					
					object.fillContentValues(cv);
					
					if (tableIds != null && tableIds.contains(tableId)) {
						if (syncProvider) {
							db.update("AppMsgTable", cv, "tableId=? AND msgId=? AND appId=? AND userId=?",
									new String[] {tableId, msgId, appId, userId});							
						} else {
							ops.add(ContentProviderOperation.newUpdate(AmtUris.uri)
									.withValues(cv)
									.withSelection("tableId=? AND msgId=? AND appId=? AND userId=?",
											new String[] {tableId, msgId, appId, userId})
									.build());
						}	
					} else {
						if (syncProvider) {
							db.insert("AppMsgTable", null, cv);							
						} else {
							ops.add(ContentProviderOperation.newInsert(AmtUris.uri)
									.withValues(cv)
									.build());
						}				
					}
				}				
			}
			
			// Inventory lines are processed even when the table has no id.
			List<String> dataList = table.getData();
			if (dataList != null && !dataList.isEmpty()) {				
				ArrayList<cn.rallatra.mforce.logic.transport.data.Inventory> objects = new ArrayList<cn.rallatra.mforce.logic.transport.data.Inventory>();
				ArrayList<String> existingIds2Query = new ArrayList<String>();
				
				Gson gson = GsonHolder.getGsonExcludeStatic();
				cn.rallatra.mforce.logic.transport.data.Inventory object;
				for (String data : dataList) {
					try {
						// A line that fails to parse is skipped, and the remaining lines are still
						// written.
						object = gson.fromJson(data, cn.rallatra.mforce.logic.transport.data.Inventory.class);
					} catch (Exception e) {
						AppLogger.logError("AppMsgManager", "fromJson Inventory error", e);
						continue;
					}
					
					if (object == null) {
						continue;
					}
					
					objects.add(object);
					String inventoryId = object.getId();
					if (!StringUtil.isEmpty(inventoryId)) {
						if (!AppManager.isDeleteMarker(object.getStatus())) {
							if (!existingIds2Query.contains(inventoryId)) {
								existingIds2Query.add(inventoryId);
							}							
						}
					}			
				}
						
				ArrayList<String> existingIds = null;
				
				if (!existingIds2Query.isEmpty()) {
					existingIds = Inventory.findInventoryIds(context, existingIds2Query.toArray(new String[existingIds2Query.size()]),
							appId, msgId, userId); 
					existingIds2Query.clear();
				}
				
				Inventory invObject = new Inventory();
				invObject.setAppId(msg.getAppId());				
				invObject.setUserId(userId);
				
				// 同步写库且库中尚无记录时，新插入的编号不必再记入已存在列表。
				boolean emptyExistingIdsList = syncProvider && (existingIds == null || existingIds.isEmpty());
				
				String value;
				// invObject is reused for every line; each numeric field is overwritten, with -1
				// when absent.
				for (cn.rallatra.mforce.logic.transport.data.Inventory inventory : objects) {
					String inventoryId = inventory.getId();
					if (!StringUtil.isEmpty(inventoryId)) {
						if (AppManager.isDeleteMarker(inventory.getStatus())) {
							if (syncProvider) {
								db.delete("Inventory", "msgId=? AND appId=? AND inventoryId=? AND userId=?",
										new String[] {msgId, appId, inventoryId, userId});									
							} else {
								ops.add(ContentProviderOperation.newDelete(InviteUris.baseUri)
										.withSelection("msgId=? AND appId=? AND inventoryId=? AND userId=?",
												new String[] {msgId, appId, inventoryId, userId})
										.build());
							}						
							continue;
						}
						
						String oMsgId = inventory.getMsgId();
						if (oMsgId != null) {
							invObject.setMsgId(oMsgId);
						} else {
							invObject.setMsgId(msgId);
						}
						
						boolean exists = existingIds != null && existingIds.contains(inventoryId);
											
						invObject.setInventoryId(inventory.getId());
						invObject.setMsgTimeId(inventory.getSetTimeId());
						invObject.setProductId(inventory.getProductId());
						invObject.setProductName(inventory.getProductName());
						
						value = inventory.getPreviousAmount();
						if (value != null) {
							// The amount strings go through Long.parseLong and the price through
							// Float.parseFloat; a value they reject throws NumberFormatException
							// out of this method.
							invObject.setPreviousAmount(Long.parseLong(value));
						} else {
							invObject.setPreviousAmount(-1L);
						}
						
						value = inventory.getAmount();
						if (value != null) {
							invObject.setAmount(Long.parseLong(value));
						} else {
							invObject.setAmount(-1L);
						}
						
						value = inventory.getExpiredAmount();
						if (value != null) {
							invObject.setExpiredAmount(Long.parseLong(value));
						} else {
							invObject.setExpiredAmount(-1L);
						}
						
						invObject.setData(inventory.getData());
						
						value = inventory.getPrice();
						if (value != null) {
							invObject.setPrice(Float.parseFloat(value));
						} else {
							invObject.setPrice(-1.0f);
						}
						
						invObject.setOperator(inventory.getOperator());
						invObject.setOperatorUserId(inventory.getOperatorId());
						invObject.setType(inventory.getType());
						invObject.setStatus(inventory.getStatus());
						invObject.setGroupRule(inventory.getGrouping());												
						invObject.setExtension(inventory.getExtension());
						invObject.setTime(inventory.getTime());
						
						if (cv == null) {
							cv = new ContentValues();
						} else {
							cv.clear();
						}
						
						invObject.fillContentValues(cv);
						
						if (exists) {
							if (syncProvider) {
								db.update("Inventory", cv, "msgId=? AND appId=? AND inventoryId=? AND userId=?",
										new String[] {msgId, appId, inventoryId, userId});								
							} else {
								ops.add(ContentProviderOperation.newUpdate(InviteUris.baseUri)
										.withValues(cv)
										.withSelection("msgId=? AND appId=? AND inventoryId=? AND userId=?",
												new String[] {msgId, appId, inventoryId, userId})
										.build());
							}
						} else {						
							if (syncProvider) {
								db.insert("Inventory", null, cv);									
							} else {
								ops.add(ContentProviderOperation.newInsert(InviteUris.baseUri)
										.withValues(cv)
										.build());
							}	
							
							// Inserted ids join existingIds, so a repeat later in the same table
							// becomes an update, except in direct mode with nothing stored, where
							// the list is not kept.
							if (!emptyExistingIdsList && !StringUtil.isEmpty(inventoryId)) {
								if (existingIds == null) {
									existingIds = new ArrayList<String>();
								}
								
								existingIds.add(inventoryId);							
							}										
						}									
					}
				}
				
				if (existingIds != null) {
					existingIds.clear();
				}		
			}
		}			
	}
	
	/**
	 * Writes the schedule times of a message. With optimize true, a message without a time list
	 * writes nothing, items without an id are skipped, and ids returned by MessageTime.findTimeIds
	 * are updated. With optimize false every item is inserted. Type "3006" messages carrying times
	 * are logged and ignored. When the owner sent a message with a refId, the times under refId
	 * are removed first.
	 */
	private static void buildMsgTimeTransact(Context context,
			ArrayList<ContentProviderOperation> ops, MqttMessage msg, String msgId, String userId, 
			boolean optimize, ContentValues cv, boolean syncProvider) {
		SystemClock.uptimeMillis();
		List<ScheduleItem> times = msg.getTimes();		
		if (times == null && optimize) {
			return;
		}
		
		if ("3006".equals(msg.getType()) && times != null && !times.isEmpty()) {
			AppLogger.logWarning("AppMsgManager", "buildTransactWithSetTimes in Reply.");
			return;
		}
		
		String appId = msg.getAppId();
		String refId = msg.getRefId();
		
		SQLiteDatabase db = null;
		
		if (syncProvider) {
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
			db = dbHelper.getWritableDatabase();	
		}
		
		if (!StringUtil.isEmpty(refId)) {
			if (StringUtil.equalsNonNull(userId, msg.getFromUserId())) {
				// 删除引用消息的全部时间记录。
				if (syncProvider) {
					db.delete("MsgTime", "msgId=? AND appId=? AND userId=?",
							new String[] {refId, appId, userId});						
				} else {
					ops.add(ContentProviderOperation.newDelete(MessageTemplateUris.uri)
							.withSelection("msgId=? AND appId=? AND userId=?", new String[] {refId, appId, userId})
							.build());					
				}				
			}
		}
		
		if (times != null && !times.isEmpty()) {
			ArrayList<String> timeIds = null;
			
			if (optimize) {				
				ArrayList<String> ids = new ArrayList<String>();;
				String itemId;
				for (ScheduleItem item : times) {
					if (item != null) {
						itemId = item.getId();
						if (!StringUtil.isEmpty(itemId)) {
							if (!AppManager.isDeleteMarker(item.getStatus())) {
								if (!ids.contains(itemId)) {
									ids.add(itemId);
								}
							}
						}								
					}
				}	
				
				if (!ids.isEmpty()) {
					timeIds = MessageTime.findTimeIds(context, ids.toArray(new String[ids.size()]),
							appId, msgId, userId);
					ids.clear();
				}
			}
															
			MessageTime object = new MessageTime();
			
			object.setAppId(appId);				
			object.setUserId(userId);
			
			boolean emptyExistingIdsList = syncProvider && (timeIds == null || timeIds.isEmpty());		
			
			String timeId;
			
			for (ScheduleItem time : times) {
				if (time != null) {
					timeId = time.getId();					
					// With optimize false, items without an id get through too, as insertMessage
					// needs for local messages.
					if (!optimize || !StringUtil.isEmpty(timeId)) {					
						if (AppManager.isDeleteMarker(time.getStatus())) {
							if (syncProvider) {
								db.delete("MsgTime", "msgId=? AND appId=? AND timeId=? AND userId=?",
										new String[] {msgId, appId, timeId, userId});
							} else {
								ops.add(ContentProviderOperation.newDelete(MessageTemplateUris.uri)
										.withSelection("msgId=? AND appId=? AND timeId=? AND userId=?", 
												new String[] {msgId, appId, timeId, userId})
										.build());							
							}	
							
							continue;
						}
						
						String oMsgId = time.getMsgId();
						if (oMsgId != null) {
							object.setMsgId(oMsgId);
						} else {
							object.setMsgId(msgId);
						}
						
						boolean update = timeIds != null && timeIds.contains(timeId);					
						
						object.setTimeId(time.getId());
						object.setType(time.getType());
						
						String setTime = time.getSetTime();
						object.setTime(setTime);
						
						object.setTitle(time.getTitle());
						
						object.setStatus(time.getStatus());
						
						String createTime = time.getCreateTime();
						if (createTime != null) {
							object.setCreateTimestamp(TimeFormatUtil.getTimeMillis(createTime));
						} else {
							// A missing create time is stored as 0 and a missing set time as -1.
							object.setCreateTimestamp(0);
						}
						
						if (setTime != null) {
							object.setTimestamp(TimeFormatUtil.getTimeMillis(setTime));
						} else {
							object.setTimestamp(-1);
						}
						
						if (cv == null) {
							cv = new ContentValues();
						} else {
							cv.clear();
						}
						
						if (update) {
							object.fillContentValues(cv);
							
							if (syncProvider) {
								db.update("MsgTime", cv, "msgId=? AND appId=? AND timeId=? AND userId=?",
										new String[] {msgId, appId, timeId, userId});								
							} else {
								ops.add(ContentProviderOperation.newUpdate(MessageTemplateUris.uri)
										.withValues(cv)
										.withSelection("msgId=? AND appId=? AND timeId=? AND userId=?",
												new String[] {msgId, appId, timeId, userId})
										.build());							
							}
						} else {
							// Inserted rows without a status get "1".
							if (object.getStatus() == null) {
								object.setStatus("1");
							}
							
							object.fillContentValues(cv);
							
							if (syncProvider) {
								db.insert("MsgTime", null, cv);									
							} else {
								ops.add(ContentProviderOperation.newInsert(MessageTemplateUris.uri)
										.withValues(cv)
										.build());
							}
							
							// Same duplicate tracking as in buildAppMsgTransact.
							if (!emptyExistingIdsList && !StringUtil.isEmpty(timeId)) {
								if (timeIds == null) {
									timeIds = new ArrayList<String>();
								}
								
								timeIds.add(timeId);							
							}							
						}											
					}
				}
			}
			
			if (timeIds != null) {
				timeIds.clear();
			}
		}
	}
	
	/**
	 * Same pattern as mergeMessageItems for media, with m2 the stored copy and m1 the received
	 * one. Entries with equal id and file name leave both lists. The rest of m2, minus those with
	 * status "0" or "d", are marked "d" and added to m1. Example: stored [x, y] and received [x]
	 * give received [y] with y marked "d".
	 */
	private static void mergeMedia(MqttMessage m1, MqttMessage m2) {
		List<Media> medias2 = m2.getMedias();
		
		List<Media> medias1 = m1.getMedias();
		if (medias2 != null && !medias2.isEmpty()
				&& medias1 != null && !medias1.isEmpty()) {
			// 移除状态为 "0" 或 "d" 的媒介，以及两边都有的媒介。
			Iterator<Media> iter = medias2.iterator();
		    while (iter.hasNext()) {
		    	Media m2Media = iter.next();
				String status = m2Media.getStatus();
				if ("0".equals(status) || "d".equals(status)) {
					iter.remove();
				} else {
					String id = m2Media.getId();
					String fileName = m2Media.getFileName();
					
					boolean remove = false;
					for (Media m1Media : medias1) {
						if (StringUtil.equalsNonNull(id, m1Media.getId())
								&& StringUtil.equalsNonNull(fileName, m1Media.getFileName())) {
							// The break right after remove stops the for-each before it reads the
							// changed list.
							medias1.remove(m1Media);
							remove = true;
							break;
						}
					}
					
					if (remove) {
						iter.remove();
					}				
				}			
		    }		
		}	
		
		if (medias2 != null && !medias2.isEmpty()) {
			if (medias1 == null) {
				medias1 = new ArrayList<Media>();
			}
			
			for (Media media : medias2) {
				media.setStatus("d");
				
				medias1.add(media);
			}
		}
		
		m1.setMedias(medias1);
	}
	
	/**
	 * Hands pending attachments to MessageSender.sendFile when external storage is mounted. With a
	 * non-empty first argument MsgFile.findUnfinished picks the files, otherwise
	 * findPendingByMsgIds over the array. Only types 0, 5, 1 and 7 are sent. saveListMessages
	 * passes null with message ids; processCreateOrReplyMessage passes the app id with a
	 * one-element array.
	 */
	private void syncMessages(String msgId, String[] appIds, String userId) {		
		if (FileUtil.isSdCardMounted()) {
			ArrayList<MsgFile> files;
			if (!StringUtil.isEmpty(msgId)) {
				files = MsgFile.findUnfinished(getContext(), msgId, appIds, userId);
			} else {
				files = MsgFile.findPendingByMsgIds(getContext(), appIds, userId);
			}
			
			if (files != null && !files.isEmpty()) {
				MessageSender sender = MessageSender.getInstance(getContext());				
				long id;
				String remoteUri;
				int type;
				String fMsgId;
				String fAppId;
				for (MsgFile file : files) {
					id = file.getId();
					remoteUri = file.getRemoteUri();
					type = file.getType();
					fMsgId = file.getMsgId();
					fAppId = file.getAppId();
					if (type == 0 
							|| type == 5
							|| type == 1
							|| type == 7) {
						sender.sendFile(fAppId, fMsgId, id, type, remoteUri);
					}									
				}
				
				files.clear();
			}			
		}	
	}	
	
	/**
	 * Returns true for level "1" and false for "2". For any other level it returns whether
	 * MsgMember2 lists the user as "creator" or "to" on that message.
	 */
	private static boolean shouldSendReply(Context context, String msgId, String appId, String userId) {
		String level = AppMsg.getLevel(context, msgId, appId, userId);
		if ("1".equals(level)) {
			return true;
		}
		
		if ("2".equals(level)) {
			return false;
		}
		
		return MsgMember2.hasAnyMemberType(context, msgId, appId, userId, new String[]{"creator", "to"}, userId);
	}
	
	/**
	 * @deprecated
	 * @return true
	 */
	@Deprecated
	public static boolean isSupported() {
		return true;
	}

    // ---- moved from AppMsgManager.7.java ----

	
	private boolean processCreateOrReplyMessage(MqttMessage message, String ownerId, int flag, MqttMessage sentMsg) {
        // Stores one received message. An id that is already stored goes to processUpdateMessage,
        // and action "d" on an unknown id succeeds without writing. Otherwise
        // buildTransactWhenInsert runs inside a database transaction, or its operations go through
        // applyBatch. After success, pending receipts are sent, observers notified and attachments
        // synced; a status notice may be posted and a used sync-read id removed.
        Context context = getContext();
		String appId = message.getAppId();
		boolean success;
        String msgId = message.getId();
		if (AppMsg.hasMsgById(context, msgId, appId, ownerId)) {
            AppLogger.logWarning("AppMsgManager", String.format("App Msg[id: %s, appId: %s] existed. Do update.", msgId, appId));
			success = processUpdateMessage(message, ownerId, flag, sentMsg);
		} else if ("d".equals(message.getAction())) {
			success = true;
		} else {
			OperationBatch opBatch;
			// MForceApp.isEnabled() picks the branch; on success each branch leaves opBatch set
			// for the steps after it.
			boolean useTxn = MForceApp.isEnabled();
			ContentValues values = new ContentValues();
			if (useTxn) {
				SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
				success = false;
				opBatch = null;
				try {
					db.beginTransaction();
					String oldType = null;
					if (sentMsg != null) {
						oldType = sentMsg.getType();
					}
					opBatch = buildTransactWhenInsert(message, true, true, ownerId, sentMsg, values, true);
					db.setTransactionSuccessful();
					success = true;
				} catch (Exception e) {
					AppLogger.logError("AppMsgManager", "processCreateOrReplyMessage error.", e);
					success = false;
				} finally {
					db.endTransaction();
				}
				
				if (success) {
					updatePendingStatus(opBatch, ownerId);
					context.getContentResolver().notifyChange(AmUris.uri, null);
				}
			} else {
				String oldType = null;
				if (sentMsg != null) {
					oldType = sentMsg.getType();
				}
				opBatch = buildTransactWhenInsert(message, true, true, ownerId, sentMsg, values, false);
				ArrayList<ContentProviderOperation> ops = opBatch.getOperations();
				// An empty batch means nothing to write. Pending receipts still go out, and
				// isBatchMode() is returned without the notices below.
				if (ops == null || ops.isEmpty()) {
					updatePendingStatus(opBatch, ownerId);
					return opBatch.isBatchMode();
				}
				success = false;
				try {
					ContentResolver cr = context.getContentResolver(); 
					ContentProviderResult[] results = cr.applyBatch("cn.soldalix.mforce", ops);
					if (results != null && results.length == ops.size() && MFProvider.isBatchSuccessful(results)) {
						success = true;
					} else {
						AppLogger.logWarning("AppMsgManager", "processCreateOrReplyMessage failed.");
					}
				} catch (Exception e) {
					AppLogger.logError("AppMsgManager", "processCreateOrReplyMessage error.", e);
					success = false;
				} finally {
					ops.clear();
				}
				
				if (success) {
					updatePendingStatus(opBatch, ownerId);
				}
			}
	
			// Time URIs are notified when the message has times, and the sent/{appId}/{refId} URI
			// when the row was stored as a server copy (-15).
			if (success) {
                msgId = message.getId();
				ContentResolver cr = context.getContentResolver();
                List<ScheduleItem> times = message.getTimes();
                if (times != null && !times.isEmpty()) {
    				cr.notifyChange(getMsgTimeUri(appId), null);
                    cr.notifyChange(msgTimeUri(appId, msgId), null);
                }
				cr.notifyChange(listContentChangeUri(appId), null);
				AppMsg msg = opBatch.getDataSource();
				if (msg != null && msg.getLocalStatus() == -15) {
					String refId = message.getRefId();
					cr.notifyChange(Uri.withAppendedPath(appMsgNotifyUri, String.format("sent/%s/%s", appId, refId)), null);
				}
				String[] msgIds = new String[] {msgId};
				syncMessages(appId, msgIds, ownerId);

                boolean updateStatus = false;
                String from = message.getFromUserId();
				// A status notice is posted only for an unread message from someone else: a
				// top-level "3001" when the user is a recipient, or a "3006" when shouldSendReply
				// passes for its parent.
				if (!StringUtil.equalsNonNull(from, ownerId)) {
					String readed = message.getReaded();
					if (!"1".equals(readed)) {
						String type = message.getType();
						String parentId = message.getParentId();
						if ("3001".equals(type) && StringUtil.isEmpty(parentId)) {
                            updateStatus = isRecipient(message, ownerId);
						} else if ("3006".equals(type) && !StringUtil.isEmpty(parentId)){
                            updateStatus = shouldSendReply(context, appId, parentId, ownerId);

						}

                        if (updateStatus) {
						    updateStatus(message, ownerId);
                        }
					}
				}
				
				// The flag means a pending sync-read made the message read, so that id leaves the
				// SyncReadUtil list.
				if (opBatch != null && opBatch.getFlag()) {
					SyncReadUtil.deleteMsgId(context, message.getAppId(), msgId, ownerId);
				}
			}
		}
		
		return success;
	}
    
    /**
     * Builds appMsgNotify/newShareCountNotify/{appId}, which is notified after share-count writes.
     */
    public static Uri newShareCountUri(String appId) {
        return Uri.withAppendedPath(appMsgNotifyUri, String.format("newShareCountNotify/%s", appId));
        
    }
    
    /**
     * Builds appMsgNotify/msgTime/{appId}/{msgId}; getMessageUri returns the same URI.
     */
    public static Uri msgTimeUri(String appId, String msgId) {
        return Uri.withAppendedPath(appMsgNotifyUri, String.format("msgTime/%s/%s", appId, msgId));
        
    }
	
	/**
	 * Writes address-date rows in the same shape as buildMsgTimeTransact. With useMsgId true, a
	 * missing list writes nothing, items without an id are skipped and ids returned by
	 * MessageAddressDao.queryAddressIds are updated. With false every item is inserted. Rows under
	 * refId of a message the owner sent are removed first, and deleted items are removed by
	 * addressId.
	 */
	private static void writeAddressDates(Context context,
			ArrayList<ContentProviderOperation> ops, MqttMessage message,
			String msgId, String ownerId, boolean useMsgId,
            ContentValues values, boolean useTxn) {
		List<AddressSchedule> addressDates = message.getAddressDates();
		if (addressDates != null || !useMsgId) {
			String appId = message.getAppId();
			String refId = message.getRefId();
            SQLiteDatabase db = null;
            if (useTxn) {
                db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
            }
			if (!StringUtil.isEmpty(refId) && StringUtil.equalsNonNull(ownerId, message.getFromUserId())) {
                if (useTxn) {
                    db.delete("AddressDate",
                            "msgId=? AND appId=? AND userId=?", new String[]{refId, appId, ownerId});
                } else {
                    ops.add(ContentProviderOperation.newDelete(AdContract.uri)
							.withSelection("msgId=? AND appId=? AND userId=?", new String[] {refId, appId, ownerId}).build());
                }
			}

            ArrayList<String> addressIds = null;
			if (addressDates != null && !addressDates.isEmpty()) {
                MessageAddressDao dao = new MessageAddressDao();
                
                if (useMsgId) {
                    ArrayList<String> ids = new ArrayList<String>();
                    for (AddressSchedule ad : addressDates) {
                        if (ad != null) {
                            String id = ad.getId();
                            if (!StringUtil.isEmpty(id) && !AppManager.isDeleteMarker(ad.getStatus())) {
                                if (!ids.contains(id)) {
                                    ids.add(id);
                                }
                            }
                        }
                    }
                    if (!ids.isEmpty()) {
                        final String[] idArray = ids.toArray(new String[ids.size()]);
                        addressIds = MessageAddressDao.queryAddressIds(context, idArray, appId, msgId, ownerId);
                        ids.clear(); ids = null;
                    }
                }
                
                dao.setAppId(appId);
                dao.setUserId(ownerId);
                // without a transaction, ids inserted in this run are remembered to detect duplicates
                boolean newMsg = useTxn && (addressIds == null || addressIds.isEmpty());
				for (AddressSchedule ads : addressDates) {
					if (ads != null) {
                        final String addrId = ads.getId();
                        if (useMsgId && StringUtil.isEmpty(addrId)) {
                            continue;
                        }
						if (AppManager.isDeleteMarker(ads.getStatus())) {
                            if (useTxn) {
                                db.delete("AddressDate", "msgId=? AND appId=? AND addressId=? AND userId=?",
                                        new String[]{msgId, appId, addrId, ownerId});
                            } else {
                               ops.add(ContentProviderOperation.newDelete(AdContract.uri)
                                   .withSelection("msgId=? AND appId=? AND addressId=? AND userId=?",
                                        new String[]{msgId, appId, addrId, ownerId}).build());
                            }
						} else {
                            String toMsgId = ads.getMsgId();
                            if (toMsgId != null) {
                                dao.setMsgId(toMsgId);
                            } else {
                                dao.setMsgId(msgId);
                            }
                            boolean adUpdate = (addressIds != null) && addressIds.contains(addrId);
                            dao.setAddress(ads.getAddress());
                            dao.setAddressId(ads.getId());
                            dao.setStartTime(ads.getStartTime());
                            dao.setEndTime(ads.getEndTime());
                            dao.setStatus(ads.getStatus());
                            
                            String ct = ads.getCreateTime();
                            if (ct != null) {
                                dao.setCreateTimestamp(TimeFormatUtil.getTimeMillis(ct));
                            } else {
                                // A missing create time is stored as -1 here, whereas times and
                                // positions use 0.
                                dao.setCreateTimestamp(-1L);
                            }
                            if (values == null) {
                                values = new ContentValues();
                            } else {
                                values.clear();
                            }
                            dao.putValues(values);
                            
                            if (adUpdate) {
                                if (useTxn) {
                                    db.update("AddressDate", values, "msgId=? AND appId=? AND addressId=? AND userId=?", 
                                        new String[]{msgId, appId, addrId, ownerId});
                                } else {
                                    ops.add(ContentProviderOperation.newUpdate(AdContract.uri)
                                        .withValues(values)
                                        .withSelection("msgId=? AND appId=? AND addressId=? AND userId=?",
                                            new String[] {msgId, appId, addrId, ownerId}).build());
                                }
                            } else {
                                if (useTxn) {
                                    db.insert("AddressDate", null, values);
                                } else {
                                    ops.add(ContentProviderOperation.newInsert(AdContract.uri).withValues(values).build());
                                }
                                if (!newMsg && !StringUtil.isEmpty(addrId)) {
                                    if (addressIds == null) {
                                        addressIds = new ArrayList<String>();
                                    }
                                    addressIds.add(addrId);
                                }
                            }
                        }
					}
				}
                
                if (addressIds != null) {
                    addressIds.clear();
                    addressIds = null;
                }
			}
		}
	}
	
    /**
     * Notifications after a local save: the top-level list when the message has a parent, the
     * message's own list, the single URI for its refId (the local id) and the app's content
     * change.
     */
    private void notifyAppMsgChange(MqttMessage message) {
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        String appId = message.getAppId();
        String parentId = message.getParentId();
        if (!StringUtil.isEmpty(parentId)) {
            cr.notifyChange(getListUri(appId, null), null);
        }
        cr.notifyChange(getListUri(appId, parentId), null);
        cr.notifyChange(getSingleMsgNotifyUri(appId, message.getRefId()), null);
        cr.notifyChange(listContentChangeUri(appId), null);
    }
    
	/**
	 * Same merge for schedule times, matched on setTime alone, with sentMsg the stored copy and
	 * message the received one. Matched pairs leave both lists, and stored leftovers not "0" or
	 * "d" are marked "d" and added. Example: stored 09:00 and 10:00 with received 09:00 give
	 * received [10:00] marked "d".
	 */
	private static void mergeTargets(MqttMessage message, MqttMessage sentMsg) {
		List<ScheduleItem> target1 = message.getTimes();
		List<ScheduleItem> target2 = sentMsg.getTimes();
		if (target2 != null && !target2.isEmpty() && target1 != null && !target1.isEmpty()) {
			Iterator<ScheduleItem> it1 = target2.iterator();
			String setTime;
			Iterator<ScheduleItem> it2;
			ScheduleItem item1;
			while (it1.hasNext()) {
				item1 = it1.next();
				String status = item1.getStatus();
				if ("0".equals(status) || "d".equals(status)) {
					it1.remove();
					continue;
				}
				setTime = item1.getSetTime();
				boolean find = false;
				it2 = target1.iterator();
				while (it2.hasNext()) {
					ScheduleItem item2 = it2.next();
					if (StringUtil.isEqual(item2.getSetTime(), setTime)) {
						target1.remove(item2);
						find = true;
						break;
					}
				}
				
				if (find) {
					it1.remove();
				}
			}
		}
		
		if (target2 != null && !target2.isEmpty()) {
			if (target1 == null) {
				target1 = new ArrayList<ScheduleItem>();
			}
			
			for (ScheduleItem sc : target2) {
				sc.setStatus("d");
				target1.add(sc);
			}
		}
		
		message.setTimes(target1);
	}
    
    /**
     * Applies a read-sync notice. Ids come from the primitive list plus, for a PrimitiveContent,
     * its child list added onto the first. For app "10000" the listed messages are deleted. For
     * other apps syncStatus becomes 3 when fromClientId equals UserInfo's real name and 2
     * otherwise, in groups of 900, and StatusNotifier is told if rows changed. No ids succeed; a
     * missing appId fails.
     */
    private boolean processSyncReadMessage(MqttMessage message, String userId) {
        Context context = getContext();
        List msgIds = message.getMfAndroidContentPrimitiveList();
        if (message instanceof PrimitiveContent) {
            List msgIds1 = ((PrimitiveContent) message).getMfAndroidContentPrimitiveChildList();
            if (msgIds1 != null && !msgIds1.isEmpty()) {
                if (msgIds == null) {
                    msgIds = msgIds1;
                } else {
                    msgIds.addAll(msgIds1);
                }
            }
        }
        
        if (msgIds == null || msgIds.isEmpty()) {
            return true;
        }
        
        String appId = message.getAppId();
        if (StringUtil.isEmpty(appId)) {
            AppLogger.logWarning("AppMsgManager", "processSyncReadMessage returned. appId is Null.");
            return false;
        }
        
        if ("10000".equals(appId)) {
            String[] temp = new String[msgIds.size()];
            int i = 0;
            for (Object o : msgIds) {
                try {
                    // Ids may arrive as numbers, so "42.0" becomes "42"; an id that does not parse
                    // becomes "".
                    temp[i] = String.valueOf((long)Double.parseDouble(String.valueOf(o)));
                } catch (NumberFormatException e) {
                    AppLogger.logError("AppMsgManager", String.format("processSyncReadMessage error, msgId:%s", o), e);
                    temp[i] = "";
                }
                i++;
            }
            if (deleteMessages(temp, appId, userId)) {
                context.getContentResolver().notifyChange(getListUri(appId, null), null);
            }
        } else {
            int n = 0;
            int total = 0;
            int mode;
            ArrayList<String> msgIds0 = new ArrayList<String>();
            if (StringUtil.equalsNonNull(message.getFromClientId(), UserInfo.getInstance().getRealName()))
                mode = 3;
            else
                mode = 2;
            for (Object o : msgIds) {
                try {
                    msgIds0.add(String.valueOf((long)Double.parseDouble(String.valueOf(o))));
                    n++;
                } catch (NumberFormatException e) {
                    AppLogger.logError("AppMsgManager", String.format("processSyncReadMessage error, msgId:%s", o), e);
                }
                // ids are processed in batches of 900
                if (n == 900) {
                    total += updateMessagesAndNotify(context, msgIds0, message, mode, userId);
                    n = 0;
                }
            }
            // The final partial group, for example 100 ids after 900 of 1000.
            if (!msgIds0.isEmpty()) {
                total += updateMessagesAndNotify(context, msgIds0, message, mode, userId);
            }
            
            if (total > 0) {
                StatusNotifier.getInstance(context).postNotice(appId, userId, message.getFromUserId());
            }
        }
        
        return true;
    }
	
	/**
	 * Applies an update. A message with children is flattened and saved through saveListMessages;
	 * empty child senders take the top sender. Otherwise buildTransactWhenUpdate runs in a
	 * transaction or through applyBatch, and mode 5 with no contact list uses applyBatch. After a
	 * write with read flag "0" on a -10 or -11 row, a notice is posted if the user is a recipient
	 * or shouldSendReply passes.
	 */
	private boolean processUpdateMessage(MqttMessage message, String ownerId, int mode, MqttMessage sentMsg) {
		boolean success;
        String from = message.getFromUserId();
		List<MqttMessage> childMessages = message.getChildren();
		List<MqttMessage> msgList = null;
		if (childMessages != null && !childMessages.isEmpty()) {
            msgList = new ArrayList<MqttMessage>();
            flattenMessages(childMessages, msgList, from);
		}
		if (msgList != null && !msgList.isEmpty()) {
			message.setChildren(null);
	        msgList.add(0, message);
	        MqttMessage message2 = copyHeader(message);
	        message2.setMfAndroidContentMessageList(msgList);
	        success = saveListMessages(message2, ownerId, false, false, true, false, sentMsg);
		} else {
            boolean useTxn = MForceApp.isEnabled();
            // mode is the flag passed on from processRemoteMessage.
            if (useTxn && mode == 5) {
            	List<ContactUser> supplementList = message.getSupplementList();
            	if (supplementList == null || supplementList.isEmpty()) {
            		useTxn = false;
            	}
            }
			OperationBatch opBatch;
			ContentValues values = new ContentValues();
			if (useTxn) {
				SQLiteDatabase db = DatabaseHelper.getInstance(getContext().getApplicationContext()).getWritableDatabase();
				success = false;
				opBatch = null;
				try {
					db.beginTransaction();
					String oldType = null;
					if (sentMsg != null) {
						oldType = sentMsg.getType();
					}
					opBatch = buildTransactWhenUpdate(message, ownerId, null, oldType, values, true);
					db.setTransactionSuccessful();
					success = true;
				} catch (Exception e) {
					AppLogger.logError("AppMsgManager", "processUpdateMessage error.", e);
					success = false;
				} finally {
					db.endTransaction();
				}
				
				if (success) {
					updatePendingStatus(opBatch, ownerId);
					getContext().getContentResolver().notifyChange(AmUris.uri, null);
				}
			} else {
                String oldType = null;
                if (sentMsg != null) {
                    oldType = sentMsg.getType();
                }
				opBatch = buildTransactWhenUpdate(message, ownerId, null, oldType, values, false);
				ArrayList<ContentProviderOperation> ops = opBatch.getOperations();
				if (ops == null || ops.isEmpty()) {
					updatePendingStatus(opBatch, ownerId);
					// Nothing to write: pending receipts still go out and isBatchMode() becomes
					// the result, skipping the notices below.
					return opBatch.isBatchMode();
				}
				success = false;
				try {
					ContentResolver cr = getContext().getContentResolver(); 
					ContentProviderResult[] results = cr.applyBatch("cn.soldalix.mforce", ops);
					if (results != null && results.length == ops.size() && MFProvider.isBatchSuccessful(results)) {
						success = true;
					} else {
						AppLogger.logWarning("AppMsgManager", "processUpdateMessage failed.");
					}
				} catch (Exception e) {
					AppLogger.logError("AppMsgManager", "processUpdateMessage error.", e);
					success = false;
				} finally {
					ops.clear();
				}
				
				if (success) {
					updatePendingStatus(opBatch, ownerId);
				}
			}
			
            if (success && opBatch != null) {
                String isRead = message.getReaded();
                if ("0".equals(isRead)) {
                	AppMsg msg = opBatch.getDataSource();
                	if (msg != null) {
                		final int status = msg.getLocalStatus();
                		if (status == -11 || status == -10) {
                			boolean notSender = isRecipient(message, ownerId);
                			if (!notSender) {
                                notSender = shouldSendReply(getContext(), msg.getAppId(), msg.getMsgId(), ownerId);
                			}
                			if (notSender) {
                                StatusNotifier.getInstance(getContext()).postFilteredNotice(msg.getAppId(), msg.getFromUserId(), ownerId, msg.getType());
                			}
                		}
                	}
                }
            }
		}
        
        // On success the single, parent-list and content-change URIs are notified, plus the time
        // URIs when times came along.
        if (success) {
			String appId = message.getAppId();
            String msgId = message.getId();
			ContentResolver cr = getContext().getContentResolver();
			cr.notifyChange(getSingleMsgNotifyUri(appId, msgId), null);
			cr.notifyChange(getListUri(appId, message.getParentId()), null);
            cr.notifyChange(listContentChangeUri(appId), null);
            List<ScheduleItem> times = message.getTimes();
            if (times != null && !times.isEmpty()) {
    			cr.notifyChange(getMsgTimeUri(appId), null);
                cr.notifyChange(msgTimeUri(appId, message.getId()), null);
            }
		}
		
		return success;
	}
	
    /**
     * Builds appMsgNotify/listContentChange/{appId}, which most writes for an app notify.
     */
    public static Uri listContentChangeUri(String appId) {
        return Uri.withAppendedPath(appMsgNotifyUri, String.format("listContentChange/%s", appId));
    }
    
	/**
	 * Turns empty media, address, contact and time lists into null, because later steps test for
	 * null. For example, saveMembers runs its refId cleanup for any non-null list.
	 */
	private static void removeEmptyLists(MqttMessage message) {
		List<AppMessage.Media> medias = message.getMedias();
		if (medias != null && medias.isEmpty()) {
			message.setMedias(null);
		}
		List<AddressSchedule> addresses = message.getAddressDates();
		if (addresses != null && addresses.isEmpty()) {
			message.setAddressDates(null);
		}
		List<ContactUser> supplementList = message.getSupplementList();
		if (supplementList != null && supplementList.isEmpty()) {
			message.setToUsers(null);
		}
		List<ScheduleItem> times = message.getTimes();
		if (times != null && times.isEmpty()) {
			message.setTimes(null);
		}
	}

    // ---- moved from AppMsgManager.8.java ----


	private static boolean mergeMessage(MqttMessage target, MqttMessage origin) {
		// Copies every non-null field of origin onto target and merges its lists by id, returning
		// whether target changed. Lists are copied into target before editing. A contact with
		// status "d" or "0" removes its match. A stored contact with userType "1", "2", "12" or
		// "13" is removed instead of updated, and new ones of those types are skipped. Times,
		// media and address dates update matches field by field, drop on "d" (media also on "0")
		// and add new entries.
		boolean updated = false;
		String s = null;
		s = origin.getTitle();
		if (s != null) {
			target.setTitle(s);
			updated = true;
		}
		s = origin.getSummary();
		if (s != null) {
			target.setSummary(s);
			updated = true;
		}
		s = origin.getExtension();
		if (s != null) {
			target.setExtension(s);
			updated = true;
		}
		s = origin.getRemark();
		if (s != null) {
			target.setRemark(s);
			updated = true;
		}
		s = origin.getCategory();
		if (s != null) {
			target.setCategory(s);
			updated = true;
		}
		s = origin.getSource();
		if (s != null) {
			target.setSource(s);
			updated = true;
		}
		s = origin.getPriority();
		if (s != null) {
			target.setPriority(s);
			updated = true;
		}
		s = origin.getTag();
		if (s != null) {
			target.setTag(s);
			updated = true;
		}
		s = origin.getUrl();
		if (s != null) {
			target.setUrl(s);
			updated = true;
		}
		s = origin.getParentId();
		if (s != null) {
			target.setParentId(s);
			updated = true;
		}
		s = origin.getContent();
		if (s != null) {
			target.setContent(s);
			updated = true;
		}
		s = origin.getStatus();
		if (s != null) {
			target.setStatus(s);
			updated = true;
		}
		s = origin.getUrl();
		if (s != null) {
			target.setUrl(s);
			updated = true;
		}
		s = origin.getReplyId();
		if (s != null) {
			target.setReplyId(s);
			updated = true;
		}
		s = (String) origin.getData();
		if (s != null) {
			target.setData(s);
			updated = true;
		}
		s = origin.getAppType();
		if (s != null) {
			target.setAppType(s);
			updated = true;
		}
		s = origin.getLabel();
		if (s != null) {
			target.setLabel(s);
			updated = true;
		}
		s = origin.getFromUserName();
		if (s != null) {
			target.setFromUserName(s);
			updated = true;
		}
		s = origin.getFromUserAvatar();
		if (s != null) {
			target.setFromUserAvatar(s);
			updated = true;
		}
		Integer n = origin.getOrder();
		if (n != null) {
			target.setOrder(n);
			updated = true;
		}
		List<ContactUser> contacts2 = origin.getSupplementList();
		if (contacts2 != null && !contacts2.isEmpty()) {
			List<ContactUser> contacts1 = target.getSupplementList();
			if (contacts1 == null) {
				contacts1 = new ArrayList<ContactUser>();
			} else {
				contacts1 = new ArrayList<ContactUser>(
						contacts1);
			}
			// Target gets the copy before any edit, so the list object target held before stays as
			// it was, though its elements are changed in place.
			target.setToUsers(contacts1);
			String strUSER_TYPE_TEACHER = String
					.valueOf(1), strUSER_TYPE_PRINCIPAL = String
					.valueOf(2), strUSER_TYPE_ADMIN = String
					.valueOf(12), strUSER_TYPE_TEACHING_ADMIN = String
					.valueOf(13);
			for (ContactUser contact2 : contacts2) {
				String id = contact2.getId();
				if (StringUtil.isEmpty(id)) {
					continue;
				}
				String status = contact2.getStatus();
				boolean found = false;
				// 1 针对联系人集合进行遍历,如果已存在 id 相同的项,则更新. 如果 status 为 d 或者为 0 ,则移除
				for (ContactUser c : contacts1) {
					if (StringUtil.equalsNonNull(id, c.getId())) {
						found = true;
						// Removal is followed by break, so the for-each never reads the changed
						// list.
						if ("d".equals(status) || "0".equals(status)) {
							contacts1.remove(c);
							updated = true;
							break;
						}
						String userType = c.getUserType();
						if(strUSER_TYPE_TEACHER.equals(userType) || strUSER_TYPE_PRINCIPAL.equals(userType) 
								|| strUSER_TYPE_ADMIN.equals(userType) || strUSER_TYPE_TEACHING_ADMIN.equals(userType)) {
							contacts1.remove(c);
							updated = true;
							break;
						}
						String s2 = contact2.getUserName();
						if (s2 != null) {
							c.setUserName(s2);
						}
						s2 = contact2.getType();
						if (s2 != null) {
							c.setType(s2);
						}
						s2 = contact2.getUserId();
						if (s2 != null) {
							c.setUserId(s2);
						}
						
						s2 = contact2.getAvatar();
						if (s2 != null) {
							c.setAvatar(s2);
						}
						s2 =  contact2.getUserType();
						if (s2 != null) {
							c.setUserType(s2);
						}
						s2 = contact2.getMsgId();
						if (s2 != null) {
							c.setMsgId(s2);
						}
						s2 = contact2.getStatus();
						if (s2 != null) {
							c.setStatus(s2);
						}
						s2 = contact2.getCreateTime();
						if (s2 != null) {
							c.setCreateTime(s2);
						}
						s2 = contact2.getLastModifyTime();
						if (s2 != null) {
							c.setLastModifyTime(s2);
						}
						s2 =contact2.getRemark();
						if (s2 != null) {
							c.setRemark(s2);
						}
						updated = true;
						break;
					}
				}
				// 2. 如果没有已存在的 id 相同的项,即新增,加入集合中
				if (!found && !"d".equals(status) && !"0".equals(status)) {
					String userType = contact2.getUserType();
					if(strUSER_TYPE_TEACHER.equals(userType) || strUSER_TYPE_PRINCIPAL.equals(userType) 
							|| strUSER_TYPE_ADMIN.equals(userType) || strUSER_TYPE_TEACHING_ADMIN.equals(userType)) {
						continue;
					}
					contacts1.add(contact2);
					updated = true;
				}
			}
		}
		List<ScheduleItem> items2 = origin.getTimes();
		if (items2 != null && !items2.isEmpty()) {
			List<ScheduleItem> items1 = target.getTimes();
			if (items1 == null) {
				items1 = new ArrayList<ScheduleItem>();
			} else {
				items1 = new ArrayList<ScheduleItem>(
						items1);
			}
			target.setTimes(items1);
			for (ScheduleItem item2 : items2) {
				String id = item2.getId();
				if (StringUtil.isEmpty(id)) {
					continue;
				}
				String status = item2.getStatus();
				boolean found = false;
				for (ScheduleItem i : items1) {
					if (StringUtil.equalsNonNull(id, i.getId())) {
						found = true;
						if ("d".equals(status)) {
							items1.remove(i);
							break;
						}
						String s2 = item2.getEndTime();
						if (s2 != null) {
							i.setEndTime(s2);
						}
						s2 = item2.getStartTime();
						if (s2 != null) {
							i.setStartTime(s2);
						}
						s2 = item2.getTitle();
						if (s2 != null) {
							i.setTitle(s2);
						}
						s2 = item2.getContent();
						if (s2 != null) {
							i.setContent(s2);
						}
						s2 = item2.getStatus();
						if (s2 != null) {
							i.setStatus(s2);
						}
						s2 = item2.getCreateTime();
						if (s2 != null) {
							i.setCreateTime(s2);
						}
						s2 = item2.getLastModifyTime();
						if (s2 != null) {
							i.setLastModifyTime(s2);
						}
						break;
					}
				}
				if (!found && !"d".equals(status)) {
					items1.add(item2);
				}
			}
			// Any non-empty time list counts as a change, even if nothing matched.
			updated = true;
		}
		List<AppMessage.Media> files2 = origin.getMedias();
		if (files2 != null && !files2.isEmpty()) {
			List<AppMessage.Media> files1 = target.getMedias();
			if (files1 == null) {
				files1 = new ArrayList<AppMessage.Media>();
			} else {
				files1 = new ArrayList<AppMessage.Media>(
						files1);
			}
			target.setMedias(files1);
			for (AppMessage.Media file2 : files2) {
				String id = file2.getId();
				if (StringUtil.isEmpty(id)) {
					continue;
				}
				String status = file2.getStatus();
				boolean found = false;
				for (AppMessage.Media f : files1) {
					if (StringUtil.equalsNonNull(id, f.getId())) {
						found = true;
						if ("d".equals(status) || "0".equals(status)) {
							files1.remove(f);
							break;
						}
						String s2 = file2.getMsgId();
						if (s2 != null) {
							f.setMsgId(s2);
						}
						s2 = file2.getType();
						if (s2 != null) {
							f.setType(s2);
						}
						s2 = file2.getFileUri();
						if (s2 != null) {
							f.setFileUri(s2);
						}
						s2 = file2.getFileName();
						if (s2 != null) {
							f.setFileName(s2);
						}
						s2 = file2.getStatus();
						if (s2 != null) {
							f.setStatus(s2);
						}
						long size = file2.getSize();
						if(size > 0) {
							f.setSize(size);
						}
						s2 = file2.getCreateTime();
						if (s2 != null) {
							f.setCreateTime(s2);
						}
						s2 = file2.getLastModifyTime();
						if (s2 != null) {
							f.setLastModifyTime(s2);
						}
						break;
					}
				}
				if (!found && !"d".equals(status) && !"0".equals(status)) {
					files1.add(file2);
				}
			}
			updated = true;
		}
		List<AddressSchedule> schedules2 = origin.getAddressDates();
		if (schedules2 != null && !schedules2.isEmpty()) {
			List<AddressSchedule> schedules1 = target.getAddressDates();
			if (schedules1 == null) {
				schedules1 = new ArrayList<AddressSchedule>();

			} else {
				schedules1 = new ArrayList<AddressSchedule>(
						schedules1);

			}
			target.setAddressDates(schedules1);
			for (AddressSchedule schedule2 : schedules2) {
				String id = schedule2.getId();
				if (StringUtil.isEmpty(id)) {
					continue;
				}
				String status = schedule2.getStatus();
				boolean found = false;
				for (AddressSchedule sc : schedules1) {
					if (StringUtil.equalsNonNull(id, sc.getId())) {
						found = true;
						if ("d".equals(status)) {
							schedules1.remove(sc);
							break;
						}
						String s2 = schedule2.getAddress();
						if (s2 != null) {
							sc.setAddress(s2);
						}
						s2 = schedule2.getStartTime();
						if (s2 != null) {
							sc.setStartTime(s2);
						}
						s2 = schedule2.getEndTime();
						if (s2 != null) {
							sc.setEndTime(s2);
						}
						s2 = schedule2.getStatus();
						if (s2 != null) {
							sc.setStatus(s2);
						}
						s2 = schedule2.getCreateTime();
						if (s2 != null) {
							sc.setCreateTime(s2);
						}
						s2 = schedule2.getLastModifyTime();
						if (s2 != null) {
							sc.setLastModifyTime(s2);
						}
						break;
					}
				}
				if (!found && !"d".equals(status)) {
					schedules1.add(schedule2);
				}
			}
			updated = true;
		}
		Table table = origin.getTable();
		// A table with data replaces target's table whole.
		if (table != null && table.getData() != null && !table.getData().isEmpty()) {
			updated = true;
			target.setTable(table);
		}

		Position position2 = origin.getSupplement();
		// A position without an id is ignored; one with status "d" removes target's position, and
		// any other is merged field by field.
		if (position2 != null && position2.getId() != null) {
			if("d".equals(position2.getStatus())) {
				updated = true;
				target.setPosition((Position)null); 
			} else {
				Position position1 = target.getSupplement();
				if (position1 == null) {
					updated = true;
					target.setPosition(position2);
				} else {
					s = position2.getLatitude();
					if (s != null) {
						position1.setLatitude(s);
					}
					s = position2.getLongitude();
					if (s != null) {
						position1.setLongitude(s);
					}
					s = position2.getId();
					if (s != null) {
						position1.setId(s);
					}
					s = position2.getAddress();
					if (s != null) {
						position1.setAddress(s);
					}
					s = position2.getName();
					if (s != null) {
						position1.setName(s);
					}
					s = position2.getDescription();
					if (s != null) {
						position1.setDescription(s);
					}
					s = position2.getCreateTime();
					if (s != null) {
						position1.setCreateTime(s);
					}
					updated = true;
				}
			}
		}

		return updated;
	}
	
	/**
	 * True for appType "1" or "2". Otherwise true only when a contact of type "to" or "creator",
	 * whose status AppManager.isDeleteValue does not accept, has userId equal to the given user.
	 */
	private static boolean isRecipient(MqttMessage message, String userId) {
		String appType = message.getAppType();
		if("1".equals(appType) || "2".equals(appType)) {
			return true;
		}
		boolean isRecipient = false;
		List<ContactUser> contacts = message.getSupplementList();
	    if (contacts != null && !contacts.isEmpty()) {
	    	for (ContactUser contact : contacts) {
	            if (!AppManager.isDeleteValue(contact.getStatus())) { 
	            	String contactType = contact.getType();
	            	if("to".equals(contactType) || "creator".equals(contactType)) {//只筛选收件人
	            		String contactUserId = contact.getUserId();
	    	            if (StringUtil.equalsNonNull(contactUserId, userId)) {
	    	            	isRecipient = true;
	    	            	break;
	    	            }
	            	}
	            }
	        }
	    }
	    return isRecipient;
	}
	 
	public static Uri attachmentStatusUri(String id) {
		return Uri.withAppendedPath(appMsgNotifyUri,
				String.format("attachmentStatus/%s", id));
	}

	/**
	 * Posts StatusNotifier's filtered notice for the message's app, sender, this user and the
	 * message type.
	 */
	private void updateStatus(MqttMessage message, String userId) {
		StatusNotifier.getInstance(getContext()).postFilteredNotice(message.getAppId(),
				message.getFromUserId(), userId, message.getType());
	}

	/**
	 * Checks and flattens a batch command. Any "3001" or "3006" entry without a sender fails the
	 * whole batch before anything is changed. Then each entry, with empty lists nulled, is
	 * followed by its flattened sub-list, whose empty senders take that entry's sender. The result
	 * replaces the command's list. Callers check that the list is non-empty before calling.
	 */
	private static boolean processBatchMessage(MqttMessage message) {
		List<MqttMessage> messages = message.getMfAndroidContentMessageList();
		for (MqttMessage m : messages) {
			String s = m.getFromUserId();
			String t = m.getType();
			if (("3001".equals(t) || "3006".equals(t))
					&& StringUtil.isEmpty(s)) {
				AppLogger.logWarning(
						"AppMsgManager",
						String.format(
								"processBatchMessage failed. fromUserId is Null. msgId: %s",
								m.getId()));
				return false;
			}
		}
		List<MqttMessage> output = new ArrayList<MqttMessage>();
		for (MqttMessage m : messages) {
			String s = m.getFromUserId();
			List<MqttMessage> submsgs = m.getMfAndroidContentMessageList();
			removeEmptyLists(m);
			output.add(m);
			if (submsgs != null && !submsgs.isEmpty()) {
				m.setMfAndroidContentMessageList((List<MqttMessage>) null);
				// flattenMessages descends through getChildren of the sub-messages, not through
				// their content lists.
				flattenMessages(submsgs, output, s);
			}
		}
		message.setMfAndroidContentMessageList(output);
		return true;
	}

	/**
	 * Inverse of getMediaType; any other name, null included, gives 3.
	 */
	public static int mediaType(String s) {
		if ("audio".equals(s)) {
			return 1;
		}
		if ("video".equals(s)) {
			return 2;
		}
		if ("photo".equals(s)) {
			return 0;
		}
		if ("attachmentAudio".equals(s)) {
			return 7;
		}
		if ("attachmentFile".equals(s)) {
			return 6;
		}
		if ("attachmentPhoto".equals(s)) {
			return 5;
		}
		if ("attachmentText".equals(s)) {
			return 4;
		}
		if ("attachmentVideo".equals(s)) {
			return 8;
		}
		if ("url".equals(s)) {
			return 9;
		}
		return 3;
	}

	/**
	 * New message carrying only appId and targetId, used as the wrapper for a flattened list.
	 */
	private static MqttMessage copyHeader(MqttMessage src) {
		MqttMessage dst = new MqttMessage();
		dst.setAppId(src.getAppId());
		dst.setTargetId(src.getTargetId());
		return dst;
	}

	/**
	 * Stores a share-count summary row outside a list. The user id parsed from the content becomes
	 * the summary, and messageId, which processRemoteMessage fills with the owner id, fills the
	 * userId columns. newShareCountUri is notified on success.
	 */
	private boolean processShareCountMessage(MqttMessage message,
			String messageId) {
		boolean success = false;
		if (message == null || StringUtil.isEmpty(message.getFromUserId())) {
			AppLogger.logWarning("AppMsgManager",
					"processShareCountMessage failed. fromUserId is Null.");
			return success;
		}
		String userId = parseUserId(message.getContent());
		if (StringUtil.isEmpty(userId)) {
			AppLogger.logWarning("AppMsgManager", "share userID is null");
			return success;
		}
		String appId = message.getAppId();
		ArrayList<ContentProviderOperation> operations = buildAppMsgOperations(
				getContext(), message, messageId, userId, null, false);
		ContentResolver resolver = getContext().getContentResolver();
		try {
			ContentProviderResult[] results = resolver.applyBatch(
					"cn.soldalix.mforce", operations);
			if (results != null && results.length == operations.size() && MFProvider.isBatchSuccessful(results)) {
				success = true;
			} else {
				AppLogger.logWarning("AppMsgManager",
						"processShareCountMessage failed.");
			}
		} catch (Exception e) {
			AppLogger.logError("AppMsgManager",
					"processShareCountMessage error.", e);
		} finally {
			operations.clear();
		}
		if (success) {
			resolver.notifyChange(newShareCountUri(appId), null);
		}
		return success;
	}

	/**
	 * Returns the "userId" value of a JSON object as a string, or null for empty content,
	 * non-objects or a missing key. Malformed JSON makes JsonParser throw.
	 */
	private static String parseUserId(String content) {
		if (!StringUtil.isEmpty(content)) {
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(content);
			if (element.isJsonObject()) {
				JsonObject obj = element.getAsJsonObject();
				if (obj.has("userId")) {
					return obj.get("userId").getAsString();
				}
			}
		}
		return null;
	}
	
	/**
	 * Forwards to helper.cancelPendingSend once a sender is set; callers pass an app id, a ref or
	 * message id and the user id.
	 */
	private void dispatchNotify(String targetId, String errCode, String messageId) {
		if(helper != null) {
			helper.cancelPendingSend(targetId, errCode, messageId);
		}
	}

	/**
	 * Keeps one "9" notice row per app, type and user. If one exists and the notice comes from
	 * someone else, readCount becomes the stored count plus the notice content, so 3 plus 2 gives
	 * 5, and both tables are updated. A notice from the user itself changes nothing. Otherwise
	 * both rows are inserted with readCount set to the content. New rows get localStatus -10, and
	 * a missing id becomes a new UUID.
	 */
	private boolean processNewMsgNotifyMessage(MqttMessage message,
			String userId) {
		boolean success = true;
		String appId = message.getAppId();
		String messageId = message.getId();
		AppMsg appMsg = new AppMsg();
		appMsg.setAppId(appId);
		if (StringUtil.isEmpty(messageId)) {
			messageId = UUID.randomUUID().toString();
		}
		appMsg.setMsgId(messageId);
		appMsg.setUserId(userId); // userid

		appMsg.setType(message.getType()); // type

		appMsg.setFromUserId(message.getFromUserId()); // fromUserId
		appMsg.setFun(message.getFromUserName()); // fromUserName
		appMsg.setFua(message.getFromUserAvatar()); // fromUserAvatar

		appMsg.setLocalStatus(-10); // status
		String token = "";
		appMsg.setStatus(token);
		MessageRecord msgRecord = new MessageRecord();
		msgRecord.setAppId(appId);
		msgRecord.setMsgId(messageId);
		
		List<ContactUser> val = message.getSupplementList();
		// the role level is taken while only the filtered contacts are set
		List<ContactUser> contacts = filterActiveItems(val);
		message.setToUsers(contacts);
		
		msgRecord.setData(message.toJson());
		message.setToUsers(val);
		msgRecord.setUserId(userId);
		String time = message.getTime();
		if (!StringUtil.isEmpty(time)) {
			appMsg.setCreateTimestamp(TimeFormatUtil.parseTime(time));
			appMsg.setLastModifyTimestamp(TimeFormatUtil.parseTime(time));
		}
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		AppMsg oldAppMsg = AppMsg.findFirstByType(getContext(), message.getAppId(),
				message.getType(), userId);
		ContentValues values = new ContentValues();
		if (oldAppMsg != null) {
			// messages sent by the user are not applied again
			if(StringUtil.equalsNonNull(message.getFromUserId(), userId)) {
				return success;
			}  
			String preReaded = oldAppMsg.getReadCount();
			String nowReaded = message.getContent();
			int afterReaded = 0;
			if (nowReaded != null && nowReaded.length() > 0) {
				try {
					// A count that is not numeric adds 0.
					afterReaded = Integer.parseInt(nowReaded) + 0;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			if (preReaded != null && preReaded.length() > 0) {
				try {
					afterReaded += Integer.parseInt(preReaded);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			appMsg.setReadCount(String.valueOf(afterReaded));
			String selection = "appId=? AND type=? AND userId=?";
			String appType = message.getType();
			String[] appSelectionArgs = new String[] { appId, appType, userId };

			appMsg.fillValues(values);

			// The AppMsg update matches by app, type and user, so every such row receives these
			// values; AppMsgData is matched by the id of the row found.
			ContentProviderOperation operation = ContentProviderOperation
					.newUpdate(AmUris.uri).withValues(values)
					.withSelection(selection, appSelectionArgs).build();
			operations.add(operation);

			String latestId = oldAppMsg.getMsgId();
			selection = "msgId=? AND appId=? AND userId=?";
			String[] recordSelectionArgs = new String[] { latestId, appId,
					userId };
			values.clear();
			msgRecord.fillValues(values);
			operation = ContentProviderOperation.newUpdate(AmdUri.uri)
					.withValues(values)
					.withSelection(selection, recordSelectionArgs).build();
			operations.add(operation);

		} else {

			appMsg.setReadCount(message.getContent());

			appMsg.fillValues(values);
			ContentProviderOperation operation = ContentProviderOperation
					.newInsert(AmUris.uri).withValues(values).build();
			operations.add(operation);

			values.clear();
			msgRecord.fillValues(values);
			operation = ContentProviderOperation.newInsert(AmdUri.uri)
					.withValues(values).build();
			operations.add(operation);
		}

		try {
			ContentResolver resolver = getContext().getContentResolver();
			ContentProviderResult[] results = resolver.applyBatch(
					"cn.soldalix.mforce", operations);
			if (results != null && results.length == operations.size() && MFProvider.isBatchSuccessful(results)) {
				success = true;
			} else {
				AppLogger.logWarning("AppMsgManager",
						"processNewMsgNotifyMessage failed.");
				success = false;
			}
		} catch (Exception e) {
			AppLogger.logError("AppMsgManager",
					"processNewMsgNotifyMessage error.", e);
			success = false;
		} finally {
			operations.clear();
		}
		if (success) {
			getContext().getContentResolver()
					.notifyChange(getNewMsgNotifyUri(message.getAppId()), null);
			updateStatus(message, userId);
		}
		return success;
	}

    // ---- moved from AppMsgManager.9.java ----

    
    private void sendReceipt(String templateId, String msgId) {
        // Builds a "3005" message for templateId as the app and msgId as the id, with the common
        // fields and a new random refId, and sends its JSON through helper. setSender must have
        // been called first.
        MqttMessage msg = new MqttMessage();
        NetworkUtils2.fillCommonFields(msg);
        msg.setAppId(templateId);
        msg.setId(msgId);
        msg.setType("3005");
        msg.getAppId();
        msg.setRefId(UUID.randomUUID().toString());

        helper.sendDirectly(msg.toJson());
    }

    private void notifyMessageChanged(String appId, String msgId, String userId) {
        // Notifies the list that holds the message and the app's content change. A "3006" row also
        // notifies the list of its parent's parent, found through AppMsg.queryParentId, and other
        // types notify their single URI. Nothing happens if the row is gone.
        AppMsg msg = AppMsg.findByMsgId(getContext(), appId, msgId, userId);
        if (msg != null) {
            String type = msg.getType();
            String parentId = msg.getParentMsgId();
            ContentResolver resolver = getContext().getContentResolver();
            resolver.notifyChange(getListUri(appId, parentId), null);
            
            resolver.notifyChange(listContentChangeUri(appId), null);
            if ("3006".equals(type)) {
                parentId = AppMsg.queryParentId(getContext(), appId, parentId, userId);
                resolver.notifyChange(getListUri(appId, parentId), null);
            } else {
                resolver.notifyChange(getSingleMsgNotifyUri(appId, msgId), null);
            }
        }
    }

    private boolean deleteMessage(MqttMessage msg, String userId) {
        // Deletes the message named by a "3003" command in one batch. For an empty type or "3006",
        // the stored row's type and parent are read before the delete, and a stored "3006" with a
        // real parent gets clearNotify queued after the deletes. Lists and the single URI are
        // notified on success.
        String appId = msg.getAppId();
        String msgId = msg.getId();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        Context context = getContext();
        deleteMessageData(context, operationList, msgId, appId, userId, false);

        String type = msg.getType();
        if (StringUtil.isEmpty(type) || "3006".equals(type)) {
            // clear notify
            String[] infos = AppMsg.queryTypeAndParentId(context, appId, msgId, userId);
            if (infos != null) {
                String parentId = infos[1];
                if ("3006".equals(infos[0]) && !StringUtil.isEmpty(parentId) && !"0".equals(parentId)) {
                    clearNotify(context, parentId, appId, userId, operationList,
                            null, false);
                }
            }
        }
        
        ContentResolver resolver = context.getContentResolver();
        try {
            ContentProviderResult[] results = resolver.applyBatch("cn.soldalix.mforce",
                    operationList);
            if (results == null || results.length != operationList.size()
                    || !MFProvider.isBatchSuccessful(results)) {
                AppLogger.logWarning(TAG, "processDeleteMessage failed.");
                return false;
            }

            resolver.notifyChange(getListUri(appId, null), null);
            String parentId = msg.getParentId();
            if (!StringUtil.isEmpty(parentId) && !"0".equals(parentId)) {
                resolver.notifyChange(getListUri(appId, parentId), null);
            }
            resolver.notifyChange(getSingleMsgNotifyUri(appId, msgId), null);
        } catch (Exception e) {
            AppLogger.logError(TAG, "processDeleteMessage error.", e);
            return false;
        } finally {
            operationList.clear();
        }
        return true;
    }
    
    public synchronized final String saveMessage(MqttMessage msg) {
    	// Stores a message written on this device under the current user, with times, recipients
    	// and positions, and notifies observers when an id comes back.
    	String msgId = saveLocalMessage(msg, UserInfo.getInstance().getUserId(), false);
		if (!StringUtil.isEmpty(msgId)) {
			notifyAppMsgChange(msg);
		}

		return msgId;
    }

    public final String saveEditedMessage(MqttMessage msg, String parentId) {
        // Replaces message parentId with a new version. Old attachment rows are read first, then
        // insertMessage queues the old message's deletes and the new rows. After a successful
        // batch, old files whose remote URI is not among the new media are deleted. Returns the
        // new id, or null on failure.
        String appId = msg.getAppId();
        String userId = UserInfo.getInstance().getUserId();

        ArrayList<MsgFile> oldList = MsgFile.findByMsg(getContext(), appId, parentId, userId);
        
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        String msgId = insertMessage(operationList, getContext(), msg, userId, parentId, false);
        try {
            ContentResolver resolver = getContext().getContentResolver();
            ContentProviderResult[] results = resolver.applyBatch("cn.soldalix.mforce",
                    operationList);
            if (results == null || results.length != operationList.size()
                    || !MFProvider.isBatchSuccessful(results)) {
                AppLogger.logWarning(TAG, "saveEditMessage failed.");
                return null;
            }

            List<Media> medias = msg.getMedias();
            if (oldList != null && !oldList.isEmpty()) { 
                if (medias != null && !medias.isEmpty()) {
                    boolean find = false;
                    // Files still referenced by a new media URI are taken off the delete list; for
                    // example, old [a, b] with new media [b] deletes only a's files.
                    for (Iterator<MsgFile> iterator = oldList.iterator(); iterator.hasNext(); ) {
                        MsgFile file = iterator.next();
                        String fileUri = file.getRemoteUri();
                        
                        find = false;
                        for (Media m : medias) {
                            if (StringUtil.equalsNonNull(fileUri, m.getFileUri())) {
                                find = true;
                                break;
                            }
                        }
                        
                        if (find) {
                            iterator.remove();
                        }
                    }
                }
                
                if (!oldList.isEmpty()) {
                    deleteFilesOf(oldList);
                }
            }
            
            notifyAppMsgChange(msg);
        } catch (Exception e) {
            AppLogger.logError(TAG, "saveEditMessage error.", e);
            return null;
        } finally {
            operationList.clear();
            if (oldList != null) {
                oldList.clear();
            }
        }
        return msgId;
    }

    
    /**
     * Must be called before any path that sends receipts or cancels pending sends.
     */
    public final void setSender(MessageSender2 sender) {
        this.helper = sender;
    }

    public final void markSendFailed(String appId, String msgId, String userId) {
        // Marks a send as failed in one batch: attachment rows with status 2 or 1 get -1, and the
        // AppMsg row at -12 or -13 gets -14. Both sendFailed URIs are notified. results[1] is the
        // AppMsg update, so notifyMessageChanged runs only when that row changed.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        operationList.add(ContentProviderOperation.newUpdate(AttaUri.uri)
                .withValue("status", -1)
                .withSelection(
                        "msgId=? AND appId=? AND userId=? AND status IN (?,?)",
                        new String[] { msgId, appId, userId,
                                String.valueOf(2),
                                String.valueOf(1), })
                .build());

        operationList
                .add(ContentProviderOperation
                        .newUpdate(AmUris.uri)
                        .withValue("localStatus", -14)
                        .withSelection(
                                "msgId=? AND appId=? AND userId=? AND localStatus IN (?,?)",
                                new String[] {
                                        msgId,
                                        appId,
                                        userId,
                                        String.valueOf(-12),
                                        String.valueOf(-13), })
                        .build());

        ContentResolver resolver = getContext().getContentResolver();
        try {
            ContentProviderResult[] results = resolver.applyBatch("cn.soldalix.mforce",
                    operationList);
            if (results == null || results.length != operationList.size()
                    || !MFProvider.isBatchSuccessful(results)) {
                AppLogger.logWarning(TAG, "updateMessageStatusToFailed failed.");
                return;
            }
            resolver.notifyChange(Uri.withAppendedPath(appMsgNotifyUri,
                    String.format("sendFailed/%s/%s", appId, msgId)), null);
            resolver.notifyChange(Uri.withAppendedPath(appMsgNotifyUri,
                    String.format("sendFailed/%s", appId)), null);
            
            ContentProviderResult result = results[1];
            if (result.count != null && result.count > 0) {
            	notifyMessageChanged(appId, msgId, userId);
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "updateMessageStatusToFailed error.", e);
        } finally {
            operationList.clear();
        }
    }
    
    /**
     * Delegates to AppMsg.markAsRead and sends no notification.
     */
    public final void markAsRead(String appId, String[] msgIds, String userId) {
    	AppMsg.markAsRead(getContext(), appId, userId, msgIds);
    }
    
    public final boolean saveUnreadCount(Context context, MqttMessage msg, String userId) {
        // Stores per-event unread counts from the JSON array in the content. Event ids that
        // MessageCount.queryExistingMsgIds reports are updated and the others inserted, in one
        // batch. Empty content or an empty array succeeds without writes. msgTime comes from the
        // message time, 0 when absent.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        String id = msg.getAppId();
        String array = msg.getContent();
        if (StringUtil.isEmpty(array)) {
            return true;
        }

        ArrayList<EventReddot> counts = (ArrayList<EventReddot>) GsonHolder.getGsonExcludeStatic()
                .fromJson(array,
                        new CategoryListTypeToken(this).getType());
        if (counts == null || counts.isEmpty()) {
            return true;
        }

        ArrayList<String> deletedIdList = null;
        ArrayList<String> deletedArray = new ArrayList<String>();
        for (EventReddot count : counts) {
            if (count != null) {
                String tag = count.getEventId();
                if (!StringUtil.isEmpty(tag)) {
                    if (!deletedArray.contains(tag)) {
                        deletedArray.add(tag);
                    }
                }
            }
        }

        if (!deletedArray.isEmpty()) {
            deletedIdList = MessageCount.queryExistingMsgIds(context, deletedArray.toArray(new String[deletedArray.size()]),
                    id, userId);
            deletedArray.clear();
        }

        // itemutc is scratch; each item's last-modify and query times are parsed, and 0 is stored
        // when absent.
        long itemutc = 0;
        long utc = StringUtil.isEmpty(msg.getTime()) ? 0 : TimeFormatUtil
                .parseTime(msg.getTime());
        MessageCount messageCount = new MessageCount();
        messageCount.setAppId(id);
        messageCount.setUserId(userId);
        messageCount.setMsgTime(utc);
        ContentValues values = null;
        for (EventReddot count : counts) {
            String tag = count.getEventId();
            messageCount.setMsgId(count.getEventId());
            messageCount.setUnreadCount(count.getReddot());
            messageCount.setNewCount(count.getNumb());
            String val = count.getLastModifyTime();
            if (!StringUtil.isEmpty(val)) {
                itemutc = TimeFormatUtil.parseTime(val);
                messageCount.setLastTime(itemutc);
            } else {
                messageCount.setLastTime(0L);
            }

            val = count.getQueryTime();
            if (!StringUtil.isEmpty(val)) {
                itemutc = TimeFormatUtil.parseTime(val);
                messageCount.setReadTime(itemutc);
            } else {
                messageCount.setReadTime(0L);
            }

            if (values == null) {
                values = new ContentValues();
            } else {
                values.clear();
            }
            messageCount.fillValues(values);

            boolean delete = deletedIdList != null
                    && deletedIdList.contains(tag);
            if (delete) {
                operations.add(ContentProviderOperation
                        .newUpdate(MessageUnreadCountUris.uri)
                        .withSelection(
                                "appId=? AND userId =? AND msgId=?",
                                new String[] { id, userId, tag })
                        .withValues(values).build());
            } else {
                operations
                        .add(ContentProviderOperation
                                .newInsert(MessageUnreadCountUris.uri)
                                .withValues(values).build());
            }
        }

        if (deletedIdList != null) {
            deletedIdList.clear();
        }

        try {
            ContentProviderResult[] results = getContext().getContentResolver().applyBatch("cn.soldalix.mforce",
                    operations);
            if (results == null || results.length != operations.size()
                    || !MFProvider.isBatchSuccessful(results)) {
                AppLogger.logWarning(TAG, "saveMsgUnreadCount failed.");
                return false;
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "saveMsgUnreadCount error.", e);
            return false;
        } finally {
            operations.clear();
        }

        return true;
    }
    
    /**
     * Entry point for a server message. An empty id is allowed only for types "3004", "3008",
     * "3009", "1000", "3010" and "6". An empty appId is allowed for "12", "13", "14", "3004",
     * "3008", "3009", "3010" and "6". A rejected message is logged and the call still returns
     * true. A "0" parent is blanked, empty lists are nulled and the type picks the handler. The
     * "6" branch and unknown types return false.
     */
    public synchronized final boolean processRemoteMessage(MqttMessage msg,
            String userId, boolean isNoPushMsg, int flag, MqttMessage parent) {

        String msgId = msg.getId();
        String type = msg.getType();
        boolean ret = true;
        if (StringUtil.isEmpty(msgId) 
        		&& !"3004".equals(type) && !"3008".equals(type) && !"3009".equals(type)
        		&& !"1000".equals(type)
        		&& !"3010".equals(type)
        		&& !"6".equals(type)) {
            AppLogger.logWarning(TAG, String.format(
                    "processRemoteMessage msgId is Null. type: %s, topic: %s",
                    type, msg.getTopic() != null ? msg.getTopic() : ""));
        } else {
            String parentId = msg.getParentId();
            if ("0".equals(parentId)) {
                msg.setParentId("");
            }

            String appId = msg.getAppId();
            if (StringUtil.isEmpty(appId)
            		&& !"12".equals(type) && !"13".equals(type) && !"14".equals(type)
            		&& !"3004".equals(type) && !"3008".equals(type) && !"3009".equals(type)
        			&& !"3010".equals(type)
            		&& !"6".equals(type)) {
                AppLogger.logWarning(
                        TAG,
                        String.format(
                                "processRemoteMessage appId is Null. type: %s, topic: %s",
                                type, msg.getTopic() != null ? msg.getTopic() : ""));
            } else {
                ret = true;

                removeEmptyLists(msg);

                if ("3001".equals(type) || "1".equals(type)
                		|| "12".equals(type) || "13".equals(type) || "14".equals(type)) {
                    // Types "3001", "1", "12", "13" and "14" create; "626262_1" and "626262_2"
                    // create or update depending on whether the id is stored.
                    ret = processCreateMessage(msg, userId, flag, parent);
                } else if ("3002".equals(type)) {
                    ret = processUpdateMessage(msg, userId, flag, parent);
                } else if ("3003".equals(type)) {
                    ret = deleteMessage(msg, userId);
                } else if ("3006".equals(type) || "8".equals(type) 
                		|| "3017".equals(type)) {
                    String fromUserId = msg.getFromUserId();
                    if (StringUtil.isEmpty(fromUserId)) {
                        AppLogger.logWarning(
                                TAG,
                                String.format(
                                        "processReplyMessage failed. fromUserId is Null. msgId: %s",
                                        msg.getId()));
                        ret = false;
                    } else {
                        ret = processCreateOrReplyMessage(msg, userId, flag,
                                null);
                    }
                    // After a stored "3006", "8" or "3017", the list URIs are notified, and "3006"
                    // content goes to updateUserAlias for URL prefetch.
                    if (ret) {
                        ContentResolver resolver = getContext().getContentResolver();
                        parentId = msg.getParentId();
                        if (!StringUtil.isEmpty(parentId)) {
                            resolver.notifyChange(getListUri(appId, null), null);
                        }
                        resolver.notifyChange(getListUri(appId, parentId), null);
                        if ("3006".equals(msg.getType())) {
                            updateUserAlias(getContext(), msg.getContent(), userId);
                        }
                    }
                } else if ("3004".equals(type) || "3008".equals(type) || "3009".equals(type)) {
                	// A batch command with an empty list succeeds without writing.
                	List<MqttMessage> msgList = msg.getMfAndroidContentMessageList();
                	if (msgList != null && !msgList.isEmpty()) {
                		ret = processBatchMessage(msg);
                		if (ret) {
                			ret = saveListMessages(msg, userId, false, false, false, false, parent);
                		}
                	}
                    
                } else if ("9".equals(type)) {
                    ret = processNewMsgNotifyMessage(msg, userId);
                } else if ("626262_1".equals(type) || "626262_2".equals(type)) {
                	if (AppMsg.hasMsgById(getContext(), msg.getId(), msg.getAppId(), userId)) {
                        ret = processUpdateMessage(msg, userId, flag, parent);
                	} else {
                        ret = processCreateMessage(msg, userId, flag, parent);
                	}
                } else if ("717171_1".equals(type)) {
                    ret = processShareCountMessage(msg, userId);
                } else if ("1000".equals(type)) {
                    ret = processSyncReadMessage(msg, userId);
                } else if ("3010".equals(type)) {
	            	List<MqttMessage> msgList = msg.getMfAndroidContentMessageList();
	            	if (msgList != null && !msgList.isEmpty()) {
	            		ret = processBatchMessage(msg);
	            		if (ret) {
	            			// "3010" lists are saved with the refId lookup and receipt checks on,
	            			// and with isNoPushMsg as syncData.
	            			ret = saveListMessages(msg, userId, true, true, false, isNoPushMsg, parent);
	            		}
	            	}
                } else {
                	if ("6".equals(type)) {
                	List<MqttMessage> msgList = msg.getMfAndroidContentMessageList();
                	if (msgList != null && !msgList.isEmpty()) {
                        ArrayList<String> recommendCategoryIdList = new ArrayList<String>();
                        Gson gson = GsonHolder.getGsonExcludeStatic();
                        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
                        for (MqttMessage itemMsg : msgList) {
                            String categoryId = itemMsg.getAppId();
                            String action = itemMsg.getType();
                            // Only items of app "1000" with type "3" are read as AppConfig. Each
                            // recipient link of type "c" with an id names an app whose rows for
                            // this user are deleted.
                            if ("1000".equals(categoryId) && "3".equals(action)) {                                
                                String json = itemMsg.getContent();
                                if (!StringUtil.isEmpty(json)) {
                                	cn.rallatra.mforce.logic.transport.data.AppConfig resp = gson.fromJson(json, cn.rallatra.mforce.logic.transport.data.AppConfig.class);
                                	List<MenuItem2> linkList = resp.getRecipients();
                                    if (linkList != null && !linkList.isEmpty()) {
                                        for (MenuItem2 linkItem : linkList) {
                                            String linkId = linkItem.getId();
                                            String t = linkItem.getType();
                                            if ("c".equals(t) && !StringUtil.isEmpty(linkId)) {
                                                // Link id "505050" clears the user's contact rows
                                                // through ContactManager instead of message rows.
                                                if ("505050".equals(linkId)) {
                                                    ContactManager.deleteUserRows(operationList, userId);
                                                } else {
                                                    recommendCategoryIdList.add(linkId);
                                                    String[] whereArgs = new String[] {
                                                            linkId, userId
                                                    };
                                                    
                                                    // delete the app's rows of this user from each table
                                                    operationList
                                                            .add(ContentProviderOperation
                                                                    .newDelete(AmdUri.uri)
                                                                    .withSelection(
                                                                            "appId=? AND userId=?",
                                                                            whereArgs)
                                                                    .build());
                                                    operationList
                                                            .add(ContentProviderOperation
                                                                    .newDelete(AttaUri.uri)
                                                                    .withSelection(
                                                                            "appId=? AND userId=?",
                                                                            whereArgs)
                                                                    .build());
                                                    
                                                    operationList
                                                            .add(ContentProviderOperation
                                                                    .newDelete(MassMessageUris.uri)
                                                                    .withSelection(
                                                                            "appId=? AND userId=?",
                                                                            whereArgs)
                                                                    .build());
                                                    
                                                    operationList
                                                            .add(ContentProviderOperation
                                                                    .newDelete(MessageTemplateUris.uri)
                                                                    .withSelection(
                                                                            "appId=? AND userId=?",
                                                                            whereArgs)
                                                                    .build());
                                                    operationList
                                                            .add(ContentProviderOperation
                                                                    .newDelete(InviteUris.baseUri)
                                                                    .withSelection(
                                                                            "appId=? AND userId=?",
                                                                            whereArgs)
                                                                    .build());
                                                    operationList
                                                            .add(ContentProviderOperation
                                                                    .newDelete(AdContract.uri)
                                                                    .withSelection(
                                                                            "appId=? AND userId=?",
                                                                            whereArgs)
                                                                    .build());
                                                    
                                                    operationList
                                                            .add(ContentProviderOperation
                                                                    .newDelete(AmtUris.uri)
                                                                    .withSelection(
                                                                            "appId=? AND userId=?",
                                                                            whereArgs)
                                                                    .build());
                                                    
                                                    operationList
                                                            .add(ContentProviderOperation
                                                                    .newDelete(MessagePoolUris.uri)
                                                                    .withSelection(
                                                                            "appId=? AND userId=?",
                                                                            whereArgs)
                                                                    .build());
                                                    operationList.add(ContentProviderOperation.newDelete(AmeUri.uri)
                                                            .withSelection("appId=? AND userId=?", whereArgs)
                                                            .build());
                                                    operationList
                                                            .add(ContentProviderOperation
                                                                    .newDelete(AmUris.uri)
                                                                    .withSelection(
                                                                            "appId=? AND userId=?",
                                                                            whereArgs)
                                                                    .build());
                                                }
                                            }
                                        }
                                    }
                                    
                                }
                            }
                        }
                        
                        // Attachment rows of the cleared apps are read before the batch, so
                        // CategoryClearTask can remove their files on a new thread after it
                        // succeeds.
                        ArrayList<MsgFile> oldFileList = null;
                        if (!recommendCategoryIdList.isEmpty()) {
                        	oldFileList = MsgFile.findByAppIds(getContext(),
                                    recommendCategoryIdList
                                            .toArray(new String[recommendCategoryIdList.size()]),
                                    userId);
                        }
                        ContentResolver resolver = getContext()
                                .getContentResolver();
                        try {
                            ContentProviderResult[] results = 
                            		resolver.applyBatch("cn.soldalix.mforce", operationList);
                            if (results == null
                                    || results.length != operationList.size()
                                    || !MFProvider.isBatchSuccessful(results)) {
                                AppLogger.logWarning(TAG, "processKickOutMessage failed.");
                            } else {
                                AppLogger.logInfo(TAG, "processKickOutMessage success");
                                if (oldFileList != null && !oldFileList.isEmpty()) {
                                    // delete file
                                    new Thread(new CategoryClearTask(this, oldFileList)).start();
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.logError(TAG, "processKickOutMessage error.", e);
                        } finally {
                            operationList.clear();
                            recommendCategoryIdList.clear();
                        }
                	}
                	}
                    ret = false;
                }
            }
        }

        return ret;
    }

    public final boolean updateLocalStatus(String appId, String msgId,
            String parentId, String userId) {

        // Passes -11 and -10 to AppMsg.updateLocalStatus; a changed row notifies both lists and
        // the content change.
        int count = AppMsg.updateLocalStatus(getContext(), appId,
                msgId, userId, -11,
                -10);
        if (count > 0) {
            ContentResolver resolver = getContext().getContentResolver();
            resolver.notifyChange(getListUri(appId, parentId), null);
            resolver.notifyChange(listContentChangeUri(appId), null);
            if (!StringUtil.isEmpty(parentId)) {
                resolver.notifyChange(getListUri(appId, null), null);
            }
            return true;
        }

        return false;
    }

    // ---- moved from AppMsgManager.10.java ----


    private static final String TAG                             = "AppMsgManager";
    /**
     * Chunk size for the id lists of processSyncReadMessages. It is a float, so len /
     * THRESHOLD_PARENT_ID keeps its fraction for Math.ceil; 1000 ids give ceil(1000 / 900F) = 2.
     */
    private static final float   THRESHOLD_PARENT_ID            = 900F;

    /**
     * Deletes the given ids of one app and user from the ten message tables in one batch, using
     * one IN selection. Unlike addDeleteOperations it does not split large arrays. Null or empty
     * input returns true.
     */
    final boolean deleteMessages(String[] msgIds, String appId, String userId) {
        boolean ret = true;
        if (msgIds != null && msgIds.length > 0) {
            int len = msgIds.length;
            StringBuilder sb = new StringBuilder();
            sb.append("msgId").append(" IN ").append("(?");

            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }

            sb.append(")");
            sb.append(" AND ").append("appId").append("=?");
            sb.append(" AND ").append("userId").append("=?");

            final String whereCondition = sb.toString();

            String[] args = new String[len + 2];
            System.arraycopy(msgIds, 0, args, 0, len);
            args[len]   = appId;
            // ++len makes len the last index, so appId sits at the original length and userId one
            // after it.
            args[++len] = userId;

            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            //从各相关表中删除这些消息
            operations.add(ContentProviderOperation.newDelete(AmdUri.uri).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(AttaUri.uri).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(MassMessageUris.uri).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(MessageTemplateUris.uri).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(InviteUris.baseUri).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(AmtUris.uri).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(MessagePoolUris.uri).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(AdContract.uri).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(AmeUri.uri).withSelection(whereCondition, args).build());
            operations.add(ContentProviderOperation.newDelete(AmUris.uri).withSelection(whereCondition, args).build());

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

    public final synchronized
    String notifyMessageUpdate (MqttMessage message, String originalParentId) {
        // Saves a local message with insertMessage's batch flag set, which skips times, recipients
        // and positions and queues updateLastRead. Then both lists are notified, the original
        // parent's list too if the parent changed, and the content change.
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

    public final synchronized
    boolean markMessageRead (String appId, String msgId, String userId) {
        boolean ret = false;
        // Calls AppMsg.updateLocalStatusIfMatch with -12 and -14 and notifies when a row changed.
        int count = AppMsg.updateLocalStatusIfMatch(getContext(), msgId, appId, userId, -12, -14);
        if (count > 0) {
            notifyMessageChanged(appId, msgId, userId);
            ret = true;
        }

        return ret;
    }

    public final
    boolean markMessagesRead(String msgId, String topParentId, String appId, String userId) {
        // Forwards its four arguments in the same order to updateMessageState.
        return updateMessageState(msgId, topParentId, appId, userId);
    }

    public final
    boolean clearUnreadCount(String appId, String topParentId, String userId) {
        // Without a topParentId all pending rows of the app and user are cleared; otherwise
        // updateLocalStatusByGroupRule runs. The top-level list is notified on change.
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
    public final boolean updateMessageState(String appId, String topParentId, String specificParentId, String userId) {
        // Same choice but with updateLocalStatusByParent. On change, specificParentId's list and
        // the content change are notified, and the top-level list too when specificParentId is not
        // empty.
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

            if (!StringUtil.isEmpty(specificParentId)) {
                uri = getListUri(appId, null);
                cr.notifyChange(uri, null);
            }
            ret = true;
        }

        return ret;
    }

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
        // Runs two AppMsg updates; only the second one's count decides the result and the
        // notification.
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
        // Passes type "9" to updateLocalStatusExcludeType and notifies the top-level list on
        // change.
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

        // Calls updateLocalStatusByType with the app, parentId and user, then notifies the
        // top-level list on change.
        int count = AppMsg.updateLocalStatusByType(getContext(), appId, parentId, userId);

        ret = count > 0;
        if (ret) {
            getContext().getContentResolver().notifyChange(getListUri(appId, null), null);
        }
        return ret;
    }

    public final void onMessageCleared(String appId, String userId) {
        // Notifies newMsgNotify and the top-level list when AppMsg.resetPreviewForType9 changed
        // any row.
        int count = AppMsg.resetPreviewForType9(getContext(), appId, userId);
        if (count > 0) {
            ContentResolver cr = getContext().getContentResolver();

            Uri uri = getNewMsgNotifyUri(appId);
            cr.notifyChange(uri, null);

            uri = getListUri(appId, null);
            cr.notifyChange(uri, null);
        }
    }

    public final
    void deleteFailedMessage (String msgId, String appId, String userId) {
        // Deletes one message in one batch. If its stored type is "3006" with a parent,
        // clearNotify for that parent is queued after the deletes. Type, parent and files are read
        // before any delete, and files are removed only after the batch succeeds.
        AppLogger.logVerbose(TAG, String.format("deleteFailedMessage(%s,%s)", appId, msgId));
        SystemClock.uptimeMillis();

        Context context = getContext();

        ArrayList<MsgFile>       filesToDelete = MsgFile.findByMsg(context, appId, msgId, userId);
        String                             parentMsgId = AppMsg.getParentMsgId(context, appId, msgId, userId);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        String type = AppMsg.getType(context, appId, msgId, userId);
        deleteMessageData(context, operations, msgId, appId, userId, false);
        if ("3006".equals(type) &&
                !StringUtil.isEmpty(parentMsgId)) {
            clearNotify(context, parentMsgId, appId, userId, operations, null, false);
        }

        ContentResolver cr = context.getContentResolver();
        try {
            ContentProviderResult[] results = cr.applyBatch("cn.soldalix.mforce", operations);
            if (results != null &&
                    results.length == operations.size() &&
                    MFProvider.isBatchSuccessful(results)) {
                Uri uri = getListUri(appId, null);
                cr.notifyChange(uri, null);
                if (!StringUtil.isEmpty(parentMsgId)) {
                    cr.notifyChange(getListUri(appId, parentMsgId), null);
                }
                cr.notifyChange(listContentChangeUri(appId), null);
                deleteFilesOf(filesToDelete);
            } else {
                AppLogger.logWarning(TAG, "deleteFailedMessage failed.");
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "deleteFailedMessage error.", e);
        } finally {
            operations.clear();
            if (filesToDelete != null) {
                filesToDelete.clear();
            }
        }
    }

    public final synchronized
    boolean processSyncReadMessages (String appId, String userId) {

        // Settles the unread (-10) messages of an app. Rows are grouped under their parent, or
        // themselves when the parent is empty or "0". Groups stay untouched when the user is a
        // "to" member of the parent, or the parent has level "1", has level "2" while still at
        // -10, or was sent by the user with a level other than "2". Every message in the remaining
        // groups is set to -11; the method then notifies and returns false, and returns true when
        // nothing changed.
        boolean ret = true;

        ContentResolver cr = getContext().getContentResolver();

        Cursor cursor = cr.query(AmUris.uri,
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
                // A top-level message is its own group key.
                if (StringUtil.isEmpty(parentId) || "0".equals(parentId)) {
                    parentId = mixId;
                }

                if (parentIds == null) {
                    parentIds = new ArrayList<>();
                }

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
                // Chunks of 900: 1000 parents give ceil(1000 / 900F) = 2 queries, of 900 and 100
                // ids.
                int    cnt    =  (int) Math.ceil(len / THRESHOLD_PARENT_ID);
                pIds          =  parentIds.toArray(new String[len]);
                list          =  null;

                for (int i = 0; i < cnt; i++) {
                    int aLen = (i == cnt - 1 ? len - i * (int)THRESHOLD_PARENT_ID : (int)THRESHOLD_PARENT_ID);
                    String[] newPIds = new String[aLen];

                    System.arraycopy(pIds, i * (int)THRESHOLD_PARENT_ID, newPIds, 0, newPIds.length);
                    list = MsgMember2.listMsgIdsByMemberTypes(getContext(), appId,
                            newPIds, userId, toUserIdArgs, userId);
                    if (list != null && !list.isEmpty()) {
                        for (String id : list) {
                            //父消息id不需要再检查
                            parentIds.remove(id);
                            // map.remove drops the whole group, so its messages stay at -10.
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
                    // Seven slots follow the ids: "1", "2", -10, userId, "2", appId and userId, in
                    // placeholder order.
                    String[] newPIds = new String[aLen + 2 + 5];
                    System.arraycopy(pIds, i * (int)THRESHOLD_PARENT_ID, newPIds, 0, newPIds.length - 7);  //数据

                    StringBuilder sb = new StringBuilder();
                    sb.append("msgId");
                    BaseDao.appendPlaceholders(newPIds.length - 7, sb);
                    sb.append(" AND (").append("level").append("=?")
                            .append(" OR (").append("level").append("=? AND ").append("localStatus").append("=?")
                            .append(")")
                            .append(" OR (").append("fromUserId").append("=? AND (").append("level").append(" IS NULL OR ").append("level").append("!=?))")//fromUserId=我，且level非2
                            .append(")")
                            .append(" AND ").append("appId").append("=?")
                            .append(" AND ").append("userId").append("=?");
                    newPIds[newPIds.length - 7] = "1";
                    newPIds[newPIds.length - 6] = "2";
                    newPIds[newPIds.length - 5] = String.valueOf(-10);
                    newPIds[newPIds.length - 4] = userId;
                    newPIds[newPIds.length - 3] = "2";
                    newPIds[newPIds.length - 2] = appId;
                    newPIds[newPIds.length - 1] = userId;
                    cursor = cr.query(AmUris.uri,
                            LEVEL_PROJECTION,
                            sb.toString(),
                            newPIds,
                            null);
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String     id   =   cursor.getString(0);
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

            // parentIds now holds the remaining parents and is refilled with every message id
            // under them before the update.
            if (!parentIds.isEmpty()) {
                parentIds.clear();
                //收集剩余父消息下的全部msgId
                for (ArrayList<String> arrayList : map.values()) {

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
                    aLen          +=   2;
                    String[] newPIds =   new String[aLen];
                    // Each update chunk has two extra slots for appId and userId.
                    System.arraycopy(pIds, i * (int) THRESHOLD_PARENT_ID, newPIds, 0, newPIds.length - 2);
                    StringBuilder builder = new StringBuilder();
                    builder.append("msgId");
                    BaseDao.appendPlaceholders(newPIds.length - 2, builder);
                    builder.append(" AND ").append("appId").append("=?")
                            .append(" AND ").append("userId").append("=?");

                    newPIds[newPIds.length - 2] = appId;
                    newPIds[newPIds.length - 1] = userId;

                    cr.update(AmUris.uri, contentValues, builder.toString(), newPIds);
                }
                parentIds.clear();

                // After the update, the top-level list is notified and ServiceCalls.deleteDataList
                // is called for the app, with any failure logged.
                getContext().getContentResolver().notifyChange(getListUri(appId, null), null);
                try {
                    ServiceCalls.deleteDataList(new String[] { appId });
                } catch (Exception e) {
                    AppLogger.logError(TAG, "syncRead error", e);
                }
                ret = false;
            }

            return ret;
        } else {
            BaseDao.closeCursor(cursor);
            return true;
        }
    }

    // ---- names used by callers outside this class, joined to the members that do the work ----

    public static String getClientId() {
        // Each call returns a new random UUID string, as do nextMessageId and nextMsgId.
        return randomId();
    }

    public static String nextMessageId() {
        return randomId();
    }

    public static String nextMsgId() {
        return randomId();
    }

    public static Uri getMessageUri(String appId, String msgId) {
        // Returns appMsgNotify/msgTime/{appId}/{msgId}.
        return msgTimeUri(appId, msgId);
    }

    public static boolean markNotified(Context context, String msgId, String appId, String userId) {
        // Same as updateGfprTime.
        return updateGfprTime(context, msgId, appId, userId);
    }

    public static void deleteFiles(MsgFile attachment) {
        deleteSingleFile(attachment);
    }

    public boolean deleteByParentMsgId(Context context, String appId, String parentMsgId,
            String userId, boolean deleteFiles) {
        // Instance form of batchDeleteAppMsgByParentMsgId; it uses the context argument, not the
        // held one.
        return batchDeleteAppMsgByParentMsgId(context, appId, parentMsgId, userId, deleteFiles);
    }

    public static boolean deleteMessage(Context context, String appId, String parentMsgId,
            String userId, boolean deleteFiles) {
        // Static form that deletes the children of parentMsgId, not a single message.
        return batchDeleteAppMsgByParentMsgId(context, appId, parentMsgId, userId, deleteFiles);
    }

    /**
     * After a change of relations or organizations: asks the service to sync the contacts.
     */
    public static void sendRelationActor() {
        ContactManager.sendRefreshRequest();
    }
}
