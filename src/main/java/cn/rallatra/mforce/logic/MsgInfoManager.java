/*
 * Stores messages and notifications in local provider tables by building lists of
 * ContentProviderOperation and applying each list as one applyBatch call. The public entry points
 * (saveMessage, saveNotify, updateMessageStatus, saveMessageList) build their operations with the
 * private helpers, apply the batch, and treat a short or unsuccessful result array as failure.
 * updateMessageRecords and deleteNotifyRecord only append operations to a list the caller owns and
 * applies. For list sync, stored ids are queried first, so each incoming item becomes an update if
 * its row already exists, an insert if not, or a delete if its status is a delete marker. Every
 * instance method except updateMessageStatus is synchronized on the shared singleton.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.Audio;
import cn.rallatra.mforce.extend.school.data.FileInfo;
import cn.rallatra.mforce.extend.school.data.ImageInfo;
import cn.rallatra.mforce.extend.school.data.MessageInfo;
import cn.rallatra.mforce.extend.school.data.Publisher;
import cn.rallatra.mforce.logic.db.MessageAttachmentUris;
import cn.rallatra.mforce.logic.db.MessageDetailUris;
import cn.rallatra.mforce.logic.db.MessageListContract;
import cn.rallatra.mforce.logic.db.MsgAttachment;
import cn.rallatra.mforce.logic.db.MsgData;
import cn.rallatra.mforce.logic.db.MsgExtra;
import cn.rallatra.mforce.logic.db.MsgSummary;
import cn.rallatra.mforce.logic.db.NotificationUris;
import cn.rallatra.mforce.logic.db.ProviderUris;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.AppLogger;
import cn.soldalix.mforce.logic.content.MFProvider;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Writes message summary, detail, attachment and notification rows through ContentProvider batches
 * on the "cn.soldalix.mforce" authority. Rows are keyed by msgId and userId together, so the same
 * message can be stored once for each user.
 */
public class MsgInfoManager extends ContextHolder {

    private final static String TAG = "MsgInfoManager";

    /**
     * Base for the observer URIs built by msgTypeUri and parentUri; no rows are written to it
     * directly.
     */
    private final static Uri msgInfoUri = Uri.parse(ProviderUris.baseUri
            + "/msgInfoBase");

    /**
     * Created lazily by getInstance; later calls return this same object whatever Context they
     * pass.
     */
    private static MsgInfoManager instance = null;

    public MsgInfoManager(Context context) {
        super(context);
    }

    /**
     * The type is inserted unescaped, so type "2002" gives baseUri + "/msgInfoBase/msgType/2002";
     * saveNotify notifies this URI when the notification has no parentId.
     */
    public static Uri msgTypeUri(String type) {
        String uri = String.format("msgType/%s", type);
        return Uri.withAppendedPath(msgInfoUri, uri);
    }

    /**
     * Double-checked locking, so the lock is taken only while no instance exists yet; only the
     * first caller's Context is kept.
     */
    public static MsgInfoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MsgInfoManager.class) {
                if (instance == null) {
                    instance = new MsgInfoManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Queues all rows for one outgoing message and applies them as one batch. It returns the id
     * the rows were stored under, or null if the batch throws, returns a result array of the wrong
     * length, or reports a failed operation.
     */
    private synchronized String saveLocalMessage(MessageInfo message, String userId) {
        String groupId = null;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // The message's current msgId is read before buildMessageOperations overwrites it, so it
        // is the incoming id whose older rows get deleted first.
        groupId = buildMessageOperations(ops, message, userId, message.getMsgId());
        try {
            ContentResolver contentResolver = getContext()
                    .getContentResolver();
            ContentProviderResult[] results = contentResolver.applyBatch(
                    "cn.soldalix.mforce", ops);
            // A length check against ops.size() ensures every queued operation produced a result
            // before isBatchSuccessful inspects them.
            if (results == null || results.length != ops.size()
                    || !MFProvider.isBatchSuccessful(results)) {
                // Nulling groupId tells saveMessage that nothing was stored, even though
                // buildMessageOperations had already chosen an id.
                groupId = null;
                AppLogger.logWarning(TAG, "saveLocalMessage failed.");
            }
        } catch (Exception e) {
            groupId = null;
            AppLogger.logError(TAG, "saveLocalMessage error.", e);
        } finally {
            ops.clear();
        }
        return groupId;
    }

    /**
     * Fills a summary bean and a detail bean from msgInfo and queues operations in a fixed order:
     * deletes for oldId (if given), the detail insert, any attachment delete and insert, and last
     * the summary insert. The deletes must come before the inserts, or the batch would remove the
     * rows it had just written.
     */
    private synchronized String buildMessageOperations(ArrayList<ContentProviderOperation> ops,
                                                    MessageInfo msgInfo,
                                                    String userId,
                                                    String oldId) {
        boolean hasOldId = !StringUtil.isEmpty(oldId);
        MsgSummary msgListContract = new MsgSummary();
        MsgData msgData = new MsgData();
        msgListContract.setParentId(msgInfo.getParentId());
        msgListContract.setShowType(msgInfo.getShowType());
        // Locally saved messages start with local status -12; updateMessageStatus later replaces
        // it with -15 or -14 depending on the send result.
        msgListContract.setLocalStatus(-12);
        msgListContract.setUserId(userId);
        msgListContract.setTitle(msgInfo.getTitle());
        JsonElement jsonElement = msgInfo.getContent();
        // JSON objects and arrays are stored as their JSON text and primitives as their string
        // value; null content leaves the summary's content unset.
        if (jsonElement != null && (jsonElement.isJsonObject() || jsonElement.isJsonArray())) {
            msgListContract.setContent(jsonElement.toString());
        } else if (jsonElement != null) {
            msgListContract.setContent(jsonElement.getAsString());
        }
        msgListContract.setMsgId(msgInfo.getMsgId());
        String status = msgInfo.getStatus();
        // A missing status is stored as "1".
        msgListContract.setStatus(status != null ? status : "1");
        Publisher publisher = msgInfo.getPublisher();
        if (publisher != null) {
            msgListContract.setPublisher(publisher.toJson());
        }
        msgListContract.setSort(msgInfo.getSort());
        // The row id is whatever the summary bean's getGroupId returns, and a random UUID is used
        // when that is null. The id then overwrites msgId on the summary, the detail and the
        // caller's msgInfo, so the toJson call below already carries it.
        String msgId = msgListContract.getGroupId();
        if (msgId == null) {
            msgId = UUID.randomUUID().toString();
        }
        msgListContract.setMsgId(msgId);
        msgListContract.setIsTop(0);
        msgData.setMsgId(msgId);
        // This changes the caller's MessageInfo, so after saving, its getMsgId returns the stored
        // id.
        msgInfo.setMsgId(msgId);
        msgData.setData(msgInfo.toJson());
        msgData.setUserId(userId);
        msgListContract.setShowTime(msgInfo.getShowTime());
        // Read after setMsgId; this value keys the attachment row and is what saveLocalMessage
        // returns.
        String groupId = msgListContract.getGroupId();

        // Only an existing id triggers cleanup, so the first save of a message without an id adds
        // no deletes.
        if (hasOldId) {
            addDeleteOperations(ops, oldId, userId);
        }

        // A single ContentValues is reused: the detail values first, then addAttachmentOperations
        // clears it for the attachment, then it is cleared again for the summary.
        ContentValues cv = new ContentValues();
        msgData.fillContentValues(cv);
        ops.add(ContentProviderOperation.newInsert(MessageDetailUris.uri).withValues(cv).build());
        addAttachmentOperations(ops, msgInfo, groupId, userId, cv);

        cv.clear();
        msgListContract.fillContentValues(cv);
        ops.add(ContentProviderOperation.newInsert(MessageListContract.uri).withValues(cv).build());

        return groupId;
    }

    /**
     * Copies a message received in a list into the reused summary bean. Unlike
     * buildMessageOperations, a null publisher, commentUser or action is written as "" so an
     * updated row replaces the old value. Local status is set to -15. The top flag is parsed with
     * Integer.parseInt: "1" gives 1, null or empty gives 0, and a non-numeric string throws
     * NumberFormatException.
     */
    private static void fillMessageValues(MessageInfo msg, MsgSummary msgListContract) {
        msgListContract.setMsgId(msg.getMsgId());
        msgListContract.setShowType(msg.getShowType());
        msgListContract.setParentId(msg.getParentId());
        msgListContract.setTitle(msg.getTitle());
        JsonElement jsonElement = msg.getContent();
        if (jsonElement != null) {
            if (jsonElement.isJsonObject() || jsonElement.isJsonArray()) {
                msgListContract.setContent(jsonElement.toString());
            } else {
                msgListContract.setContent(jsonElement.getAsString());
            }
        }

        Publisher publisher = msg.getPublisher();
        if (publisher != null) {
            msgListContract.setPublisher(publisher.toJson());
        } else {
            msgListContract.setPublisher("");
        }

        msgListContract.setSort(msg.getSort());
        msgListContract.setBage(msg.getBage());
        Publisher commentUser = msg.getCommentUser();
        if (commentUser != null) {
            msgListContract.setCommentUser(commentUser.toJson());
        } else {
            msgListContract.setCommentUser("");
        }
        if (msg.getAction() != null) {
            msgListContract.setAction(msg.getAction().toJson());
        } else {
            msgListContract.setAction("");
        }
        msgListContract.setStatus(msg.getStatus());
        msgListContract.setShowTime(msg.getShowTime());
        msgListContract.setLocalStatus(-15);
        String isTop = msg.getTop();
        if (!StringUtil.isEmpty(isTop)) {
            msgListContract.setIsTop(Integer.parseInt(isTop));
        } else {
            msgListContract.setIsTop(0);
        }
    }

    /**
     * The detail row holds the whole message as JSON under its msgId; the caller sets userId.
     */
    private static void fillRecipientValues(MessageInfo msg, MsgData msgData) {
        msgData.setMsgId(msg.getMsgId());
        msgData.setData(msg.toJson());
    }

    /**
     * Used for outgoing messages only. When the content is a JSON object or array and showType is
     * IMAGE, AUDIO or FILE, it parses the attachment description and queues a delete of any
     * attachment rows for groupId and userId, followed by an insert. The local URI is stored here,
     * whereas saveAttachmentInfos stores a remote URI. Type codes are 0 for IMAGE, 1 for AUDIO and
     * 3 for FILE, and length is the size for images and files but the play time for audio.
     */
    private synchronized void addAttachmentOperations(ArrayList<ContentProviderOperation> ops,
                                                     MessageInfo msgInfo,
                                                     String groupId,
                                                     String userId,
                                                     ContentValues cv) {
        String[] reg = new String[]{groupId, userId};
        String showType = msgInfo.getShowType();
        JsonElement jsonElement = msgInfo.getContent();
        // Null or primitive content cannot describe an attachment, so no attachment operations are
        // queued.
        if (jsonElement == null || !(jsonElement.isJsonObject()
                || jsonElement.isJsonArray())) {
            return;
        }
        String content = jsonElement.toString();
        if (StringUtil.isEmpty(content)) {
            return;
        }
        // Stays null for any other showType, and the block below is then skipped.
        MsgAttachment attachment = null;
        if ("IMAGE".equals(showType)) {
            attachment = new MsgAttachment();
            ImageInfo image = ImageInfo.parseImage(content);
            if (image == null) {
                return;
            }
            attachment.setLocalUri(image.getUri());
            attachment.setFileName(image.getName());
            attachment.setLength(image.getSize());
            attachment.setType(0);
        } else if ("AUDIO".equals(showType)) {
            attachment = new MsgAttachment();
            Audio audio = Audio.parse(content);
            if (audio == null) {
                return;
            }
            attachment.setLocalUri(audio.getUri());
            attachment.setFileName(audio.getName());
            attachment.setLength(audio.getTime());
            attachment.setType(1);
        } else if ("FILE".equals(showType)) {
            attachment = new MsgAttachment();
            FileInfo file = FileInfo.parseFile(content);
            if (file == null) {
                return;
            }
            attachment.setLocalUri(file.getUri());
            attachment.setFileName(file.getName());
            attachment.setLength(file.getSize());
            attachment.setType(3);
        }
        if (attachment != null) {
            attachment.setMsgId(groupId);
            attachment.setUserId(userId);
            // The delete goes before the insert, so at most the one new attachment row remains for
            // this message and user.
            ops.add(ContentProviderOperation.newDelete(
                    MessageAttachmentUris.uri).withSelection(
                    "msgId=? AND userId=?", reg).build());
            attachment.setUserId(userId);
            attachment.markDone();
            attachment.markThumbDone();

            // The reassignment only affects this local variable. When a ContentValues is passed
            // in, it is that object that gets cleared and refilled.
            if (cv == null) {
                cv = new ContentValues();
            } else {
                cv.clear();
            }

            attachment.fillContentValues(cv);
            ops.add(ContentProviderOperation.newInsert(MessageAttachmentUris.uri)
                            .withValues(cv).build()
            );
        }
    }

    /**
     * Removes the summary, attachment and detail rows stored under this id for this user.
     * buildMessageOperations queues these before its inserts.
     */
    private synchronized void addDeleteOperations(ArrayList<ContentProviderOperation> ops,
                                                 String groupId,
                                                 String userId) {
        String[] reg = new String[]{groupId, userId};
        ops.add(ContentProviderOperation.newDelete(MessageListContract.uri).withSelection(
                "msgId=? AND userId=?", reg).build());
        ops.add(ContentProviderOperation.newDelete(MessageAttachmentUris.uri).withSelection(
                "msgId=? AND userId=?", reg).build());
        ops.add(ContentProviderOperation.newDelete(MessageDetailUris.uri).withSelection(
                "msgId=? AND userId=?", reg).build());
    }

    /**
     * For example, parentId "p1" gives baseUri + "/msgInfoBase/parent/p1"; saveNotify notifies
     * this URI when the notification has a parentId.
     */
    public static Uri parentUri(String parentId) {
        String uri = String.format("parent/%s", parentId);
        return Uri.withAppendedPath(msgInfoUri, uri);
    }

    /**
     * Queues detail-table operations for a received list without applying them, and always returns
     * true. The first pass collects unique msgIds of items that are not delete markers and looks
     * up the stored ones in one query. The second pass queues a delete, an update or an insert for
     * each item. Example, with nothing stored and children [A, A, B(delete)]: insert A, then
     * update A, because A was added to ids, then delete B.
     */
    private synchronized boolean saveMessageInfos(Context context, ArrayList<ContentProviderOperation> ops,
                                                 String userId, List<? extends MessageInfo> children,
                                                 ContentValues cv) {
        if (children == null || children.isEmpty()) {
            return true;
        }
        int size = children.size();
        ArrayList<String> msgIds = new ArrayList<String>();
        for (MessageInfo child : children) {
            if (child == null) {
                continue;
            }
            String msgId = child.getMsgId();
            // Delete markers are not looked up, because they produce a delete whether or not a row
            // exists.
            if (!AppManager.isDeleteMarker(child.getStatus())
                    && !msgIds.contains(msgId)) {
                msgIds.add(msgId);
            }
        }
        ArrayList<String> ids = null;
        if (!msgIds.isEmpty()) {
            ids = MsgData.listMsgIds(context,
                    msgIds.toArray(new String[msgIds.size()]), userId);
            msgIds.clear();
            msgIds = null;
        }
        MsgSummary listContract = new MsgSummary();
        listContract.setUserId(userId);
        boolean contains;
        for (MessageInfo child : children) {
            if (child == null) {
                continue;
            }
            String msgId = child.getMsgId();
            if (AppManager.isDeleteMarker(child.getStatus())) {
                ops.add(ContentProviderOperation
                        .newDelete(MessageDetailUris.uri)
                        .withSelection(
                                "msgId=? AND userId=?",
                                new String[]{msgId, userId}).build());
                if (ids != null) {
                    // Removing the id means a later item with the same msgId in the same list is
                    // inserted, rather than updating a row this batch has just deleted.
                    ids.remove(msgId);
                }
                continue;
            }
            contains = (ids != null) && ids.contains(msgId);
            MsgData messageData = new MsgData();

            fillRecipientValues(child, messageData);
            messageData.setUserId(userId);
            // The detail values for each child replace the previous child's values, so fields
            // cannot carry over from one row to the next.
            if (cv == null) {
                cv = new ContentValues();
            } else {
                cv.clear();
            }
            messageData.fillContentValues(cv);
            if (contains) {
                ops.add(ContentProviderOperation
                        .newUpdate(MessageDetailUris.uri)
                        .withValues(cv)
                        .withSelection(
                                "msgId=? AND userId=?",
                                new String[]{msgId, userId}).build());
            } else {
                ops.add(ContentProviderOperation
                        .newInsert(MessageDetailUris.uri).withValues(cv)
                        .build());
                if (ids == null) {
                    ids = new ArrayList<String>();
                }
                // Recording the new id turns a duplicate later in the list into an update instead
                // of a second insert.
                ids.add(msgId);
            }
        }
        if (ids != null) {
            ids.clear();
            ids = null;
        }

        return true;
    }

    /**
     * Same two-pass pattern as saveMessageInfos, but for attachment rows, which are matched by
     * attachment id (aId). listAIdsByMsgIds gives the stored aIds for the listed messages. An item
     * whose content is not a JSON object or array, whose showType is not one of the three handled,
     * whose description fails to parse, or whose id is empty is skipped. A delete marker removes
     * all attachment rows of that message for the user. Always returns true.
     */
    private synchronized boolean saveAttachmentInfos(Context context, ArrayList<ContentProviderOperation> ops,
                                                    String userId, List<? extends MessageInfo> children,
                                                    ContentValues cv) {
        if (children == null || children.isEmpty()) {
            return true;
        }
        int size = children.size();
        ArrayList<String> msgIds = new ArrayList<String>();
        for (MessageInfo child : children) {
            if (child == null) {
                continue;
            }
            String msgId = child.getMsgId();
            if (!AppManager.isDeleteMarker(child.getStatus())
                    && !msgIds.contains(msgId)) {
                msgIds.add(msgId);
            }
        }
        ArrayList<String> ids = null;
        if (!msgIds.isEmpty()) {
            String[] array = new String[msgIds.size()];
            array = msgIds.toArray(array);
            ids = MsgAttachment.listAIdsByMsgIds(context, array, userId);
            msgIds.clear();
            msgIds = null;
        }
        MsgSummary listContract = new MsgSummary();
        listContract.setUserId(userId);
        boolean contains;
        for (MessageInfo msg : children) {
            if (msg == null) {
                continue;
            }
            String msgId = msg.getMsgId();
            if (AppManager.isDeleteMarker(msg.getStatus())) {
                ops.add(ContentProviderOperation
                        .newDelete(MessageAttachmentUris.uri)
                        .withSelection(
                                "msgId=? AND userId=?",
                                new String[]{msgId, userId}).build());
                if (ids != null) {
                    ids.remove(msgId);
                }
                continue;
            }
            String showType = msg.getShowType();
            String aid = null;
            JsonElement elem = msg.getContent();
            if (elem == null || !(elem.isJsonObject() || elem.isJsonArray())) {
                continue;
            }
            String content = elem.toString();
            if (StringUtil.isEmpty(content)) {
                continue;
            }
            // A new bean for each item, so nothing from a skipped or earlier item is written.
            MsgAttachment attachmentBean = new MsgAttachment();
            if ("IMAGE".equals(showType)) {
                ImageInfo image = ImageInfo.parseImage(content);
                if (image == null) {
                    continue;
                }
                aid = image.getId();
                if (StringUtil.isEmpty(aid)) {
                    continue;
                }

                attachmentBean.setMsgId(msgId);
                attachmentBean.setAId(image.getId());
                attachmentBean.setFileName(image.getName());
                attachmentBean.setLength(image.getSize());
                attachmentBean.setRemoteUri(image.getUri());
                attachmentBean.markDone();
                attachmentBean.markThumbDone();
                attachmentBean.setType(0);
            } else if ("AUDIO".equals(showType)) {
                Audio audio = Audio.parse(content);
                if (audio == null) {
                    continue;
                }
                aid = audio.getId();
                if (StringUtil.isEmpty(aid)) {
                    continue;
                }
                attachmentBean.setMsgId(msgId);
                attachmentBean.setAId(audio.getId());
                attachmentBean.setFileName(audio.getName());
                attachmentBean.setLength(audio.getTime());
                attachmentBean.setRemoteUri(audio.getUri());
                attachmentBean.markDone();
                attachmentBean.markThumbDone();
                attachmentBean.setType(1);
            } else if ("FILE".equals(showType)) {
                FileInfo file = FileInfo.parseFile(content);
                if (file == null) {
                    continue;
                }
                aid = file.getId();
                if (StringUtil.isEmpty(aid)) {
                    continue;
                }
                attachmentBean.setMsgId(msgId);
                attachmentBean.setAId(file.getId());
                attachmentBean.setFileName(file.getName());
                attachmentBean.setLength(file.getSize());
                attachmentBean.setRemoteUri(file.getUri());
                attachmentBean.markDone();
                attachmentBean.markThumbDone();
                attachmentBean.setType(3);
            }

            // aid is non-empty only if one of the three branches finished, which keeps an unfilled
            // bean from being written.
            if (!StringUtil.isEmpty(aid)) {
                attachmentBean.setUserId(userId);
                // The update selection also includes msgId and userId, so an aId is only rewritten
                // within its own message and user.
                contains = ids != null && ids.contains(aid);
                if (cv == null) {
                    cv = new ContentValues();
                } else {
                    cv.clear();
                }
                attachmentBean.fillContentValues(cv);
                if (contains) {
                    ops.add(ContentProviderOperation
                            .newUpdate(MessageAttachmentUris.uri)
                            .withValues(cv)
                            .withSelection(
                                    "aId=? AND msgId=? AND userId=?",
                                    new String[]{aid, msgId, userId})
                            .build());
                } else {
                    ops.add(ContentProviderOperation
                            .newInsert(MessageAttachmentUris.uri)
                            .withValues(cv).build());
                    if (ids == null) {
                        ids = new ArrayList<String>();
                    }
                    // Recording the aId turns a repeat of the same attachment later in the list
                    // into an update.
                    ids.add(aid);
                }
            }
        }
        if (ids != null) {
            ids.clear();
            ids = null;
        }

        return true;
    }


    /**
     * 保存发送的消息
     */
    public final synchronized String saveMessage(MessageInfo message) {
        String userId = "";
        if (!StringUtil.isEmpty(userId)) {
            userId = "";
        } else {
            // The owner of a sent message is the current user from UserInfo; a null id is stored
            // as "". The method returns the id the rows were saved under, or null if the batch
            // failed.
            userId = UserInfo.getInstance().getUserId();
            if (userId == null) {
                userId = "";
            }
        }
        String groupId = saveLocalMessage(message, userId);
        if (StringUtil.isEmpty(groupId)) {
        }
        return groupId;
    }

    /**
     * 保存接收到的通知消息
     *
     * @param data   消息
     * @param userId 用户ID
     */
    public final synchronized void saveNotify(MqttMessage data, String userId) {
        // Inserts or updates one notification row keyed by type, parentId and userId, then
        // notifies observers. Null data or an empty type is logged and ignored.
        if (data == null) {
            AppLogger.logWarning(TAG, "saveNotify message is null");
            return;
        }
        String type = data.getType();
        if (StringUtil.isEmpty(type)) {
            AppLogger.logWarning(TAG, "saveNotify type is null");
            return;
        }
        String content = "";
        String parentId = "";
        MsgExtra notification = new MsgExtra();
        // Only type "2002" reads content and parses it for a parentId, and it returns early if
        // either is empty. Every other type is stored with "" for both content and parentId.
        if ("2002".equals(type)) {
            content = data.getContent();
            if (StringUtil.isEmpty(content)) {
                AppLogger.logWarning(TAG, "saveNotify content is null");
                return;
            }
            MessageInfo message = MessageInfo.parseMessage(content);
            parentId = message.getParentId();

            if (StringUtil.isEmpty(parentId)) {
                AppLogger.logWarning(TAG, "saveNotify parentId is null");
                return;
            }
        }

        notification.setParentId(parentId);
        notification.setUserId(userId);
        notification.setType(type);
        notification.setContent(content);
        ContentValues cv = new ContentValues();
        notification.fillContentValues(cv);

        // The existence query runs before the batch is built, and it chooses between an update
        // selected by the same three keys and a plain insert.
        boolean hasRecord = MsgExtra.existsByTypeAndParent(getContext(), type,
                parentId, userId);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        if (hasRecord) {
            String[] reg = new String[]{type, parentId, userId};
            ops.add(ContentProviderOperation
                    .newUpdate(NotificationUris.uri)
                    .withValues(cv)
                    .withSelection(
                            "type=? AND parentId=? AND userId=?", reg).build());
        } else {
            ops.add(ContentProviderOperation.newInsert(
                    NotificationUris.uri).withValues(cv).build());
        }

        try {
            ContentResolver contentResolver = getContext()
                    .getContentResolver();
            ContentProviderResult[] results = contentResolver.applyBatch(
                    "cn.soldalix.mforce", ops);
            if (results == null || results.length != ops.size()
                    || !MFProvider.isBatchSuccessful(results)) {
                AppLogger.logWarning(TAG, "saveNotify failed.");
                return;
            }
            // The notified URI follows the row's key. An empty parentId notifies msgTypeUri(type);
            // otherwise parentUri is used, so type "2002" with parentId "p1" notifies
            // .../msgInfoBase/parent/p1. Observers are notified only after a fully successful
            // batch.
            if (StringUtil.isEmpty(parentId)) {
                getContext().getContentResolver().notifyChange(msgTypeUri(type),
                        null);
            } else {
                getContext().getContentResolver().notifyChange(
                        parentUri(parentId), null);
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "saveNotify error.", e);
        } finally {
            ops.clear();
        }
    }

    /**
     * Records the send result for a stored message in one batch. On success, attachments get
     * status 100 and the summary gets localStatus -15; on failure they get -1 and -14. Errors are
     * only logged, and the caller gets no result. This method is not synchronized.
     */
    public final void updateMessageStatus(String msgId, String userId,
                                          boolean isSuccess) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        final int status = isSuccess ? 100 : -1;

        ops.add(ContentProviderOperation
                .newUpdate(MessageAttachmentUris.uri)
                .withValue("status", status)
                .withSelection(
                        "msgId=? AND userId=?",
                        new String[]{msgId, userId}).build());
        ops.add(ContentProviderOperation
                .newUpdate(MessageListContract.uri)
                .withValue("localStatus", isSuccess ? -15 : -14)
                .withSelection(
                        "msgId=? AND userId=?",
                        new String[]{msgId, userId}).build());

        ContentResolver contentResolver = getContext()
                .getContentResolver();
        try {
            ContentProviderResult[] results = contentResolver.applyBatch(
                    "cn.soldalix.mforce", ops);
            if (results == null || results.length != ops.size()
                    || !MFProvider.isBatchSuccessful(results)) {
                AppLogger.logWarning(TAG, "updateMessageStatusToFailed failed.");
                return;
            }

            // Index 1 is the summary update, the second queued operation; a null row count is read
            // as 0.
            ContentProviderResult updateResult = results[1];
            int updated = updateResult.count != null ? updateResult.count
                    : 0;
        } catch (Exception e) {
            AppLogger.logError(TAG, "updateMessageStatusToFailed error.", e);
        } finally {
            ops.clear();
        }
    }

    /**
     * Appends summary, detail and attachment operations for a received list to the caller's ops,
     * applies them all as one batch, and empties ops in the finally block whether or not the batch
     * succeeds. Returns false on an exception, a result array of the wrong length or a failed
     * operation. With null or empty children, nothing is queued for them, but any operations
     * already in ops are still applied.
     */
    public final synchronized boolean saveMessageList(Context context,
                                                      ArrayList<ContentProviderOperation> ops,
                                                      String userId,
                                                      List<? extends MessageInfo> children,
                                                      ContentValues cv) {
        if (children != null && !children.isEmpty()) {
            int size = children.size();

            ArrayList<String> msgIds = new ArrayList<String>();
            for (MessageInfo item : children) {
                if (item == null) {
                    continue;
                }
                String msgId = item.getMsgId();
                if (!AppManager.isDeleteMarker(item
                        .getStatus()) && !msgIds.contains(msgId)) {
                    msgIds.add(msgId);
                }
            }
            ArrayList<String> ids = null;
            if (!msgIds.isEmpty()) {
                String[] array = new String[msgIds.size()];
                array = msgIds.toArray(array);
                // Stored summary ids for these messages; used as in saveMessageInfos to choose
                // between update and insert.
                ids = MsgSummary.listMsgIds(context, array,
                        userId);
                msgIds.clear();
                msgIds = null;
            }
            MsgSummary listContract = new MsgSummary();
            listContract.setUserId(userId);
            boolean contains;
            for (MessageInfo item : children) {
                if (item == null) {
                    continue;
                }
                String id = item.getMsgId();
                if (AppManager.isDeleteMarker(item
                        .getStatus())) {
                    ops.add(ContentProviderOperation
                            .newDelete(MessageListContract.uri)
                            .withSelection(
                                    "msgId=? AND userId=?",
                                    new String[]{id, userId}).build());
                    // Dropping the id means a later item with the same msgId is inserted after
                    // this delete, not updated.
                    if (ids != null) {
                        ids.remove(id);
                    }
                    continue;
                }

                contains = (ids != null) && ids.contains(id);
                // The bean is reused for each item; userId, set once before the loop, is kept
                // because fillMessageValues never sets it.
                fillMessageValues(item, listContract);
                if (cv == null) {
                    cv = new ContentValues();
                } else {
                    cv.clear();
                }
                listContract.fillContentValues(cv);
                if (contains) {
                    ops.add(ContentProviderOperation
                            .newUpdate(MessageListContract.uri)
                            .withValues(cv)
                            .withSelection(
                                    "msgId=? AND userId=?",
                                    new String[]{id, userId}).build());
                } else {
                    ops.add(ContentProviderOperation.newInsert(
                            MessageListContract.uri).withValues(cv)
                            .build());
                    if (ids == null) {
                        ids = new ArrayList<String>();
                    }
                    ids.add(id);
                }
            }
            if (ids != null) {
                ids.clear();
                ids = null;
            }
        }

        // 消息详情
        saveMessageInfos(context, ops, userId, children, cv);
        // 消息附件
        saveAttachmentInfos(context, ops, userId, children, cv);

        // failed is set only by an exception; the failed-result case returns false directly.
        boolean failed = false;
        try {
            ContentResolver contentResolver = getContext()
                    .getContentResolver();
            ContentProviderResult[] results = contentResolver.applyBatch(
                    "cn.soldalix.mforce", ops);
            if (results == null || results.length != ops.size()
                    || !MFProvider.isBatchSuccessful(results)) {
                AppLogger.logWarning(TAG, "MsgListResp save failed.");
                return false;
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "MsgListResp save error.", e);
            failed = true;
        } finally {
            ops.clear();
        }
        return !failed;
    }

    /**
     * Appends updates for the detail, summary and attachment rows stored under groupId for this
     * user, without applying them, and returns true. A null msg or an empty groupId adds nothing.
     * The new values carry msg.getMsgId, so if the message id differs from groupId the rows are
     * re-keyed to it; for example, rows under "g1" take msgId "m9".
     */
    public final synchronized boolean updateMessageRecords(ArrayList<ContentProviderOperation> ops,
                                                           String groupId,
                                                           String userId,
                                                           MessageInfo msg,
                                                           ContentValues cv) {
        if (msg == null || StringUtil.isEmpty(groupId)) {
            return true;
        }
        final String[] reg = new String[]{groupId, userId};
        MsgData messageData = new MsgData();
        messageData.setUserId(userId);
        fillRecipientValues(msg, messageData);
        messageData.fillContentValues(cv);
        ops.add(ContentProviderOperation.newUpdate(MessageDetailUris.uri)
                .withValues(cv).withSelection("msgId=? AND userId=?", reg).build());

        MsgSummary listContract = new MsgSummary();
        listContract.setUserId(userId);
        fillMessageValues(msg, listContract);
        if (cv != null) {
            cv.clear();
        }
        listContract.fillContentValues(cv);
        ops.add(ContentProviderOperation.newUpdate(MessageListContract.uri)
                .withValues(cv).withSelection("msgId=? AND userId=?", reg).build());

        // Only userId and msgId are set on this bean, so the attachment update is aimed at
        // re-keying the row.
        MsgAttachment attachmentBean = new MsgAttachment();
        attachmentBean.setUserId(userId);
        attachmentBean.setMsgId(msg.getMsgId());
        if (cv != null) {
            cv.clear();
        }
        attachmentBean.fillContentValues(cv);
        ops.add(ContentProviderOperation.newUpdate(MessageAttachmentUris.uri)
                .withValues(cv).withSelection("msgId=? AND userId=?", reg).build());

        return true;
    }

    /**
     * Appends a delete of the notification rows matching type, userId and parentId, without
     * applying it. The argument array follows the placeholder order, not the parameter order.
     * Always returns true.
     */
    public final synchronized boolean deleteNotifyRecord(ArrayList<ContentProviderOperation> ops, String parentId,
                                                        String type, String userId) {
        String[] reg = new String[]{type, userId, parentId};
        ops.add(ContentProviderOperation
                .newDelete(NotificationUris.uri)
                .withSelection(
                        "type=? and userId=? and parentId=?", reg).build());
        return true;
    }
}
