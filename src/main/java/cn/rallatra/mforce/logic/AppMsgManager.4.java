package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.AdContract;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.AmdUri;
import cn.rallatra.mforce.logic.db.AmeUri;
import cn.rallatra.mforce.logic.db.AmtUris;
import cn.rallatra.mforce.logic.db.AppMsgDao;
import cn.rallatra.mforce.logic.db.AttaUri;
import cn.rallatra.mforce.logic.db.InviteUris;
import cn.rallatra.mforce.logic.db.MassMessageUris;
import cn.rallatra.mforce.logic.db.MessagePoolUris;
import cn.rallatra.mforce.logic.db.MessageTemplateUris;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.transport.data.AppMessage;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.logic.content.MFProvider;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class AppMsgManager extends ContextHolder {

    private static final Pattern placeholderPattern = Pattern.compile("(?<=\\{/)\\d+?(?=\\})");

    private static final String[] LEVEL_PROJECTION = {
            "msgId",
            "level"
    };

    private MessageSender2 helper;

    public static void deleteSingleFile(MsgFile attachment) {

        String localUri = attachment.getLocalUri();
        int type = attachment.getType();

        // Only types 0 and 5 have a cached remote copy and a ".thumb" file to remove.
        if (type == 0 || type == 5) {
            if (!StringUtil.isEmpty(attachment.getRemoteUri())) {
                FileUtil.deleteFile(CachePaths.externalCachePath(attachment.getRemoteUri()));
            }

            if (!StringUtil.isEmpty(localUri)) {
                FileUtil.deleteFile(String.format("%s.thumb", localUri));
            }
        }

        // For types 2 and 3 the local file is kept; only the cache copy and the thumbnail are
        // removed.
        if (!StringUtil.isEmpty(localUri) && type != 3 && type != 2) {
            FileUtil.deleteFile(localUri);
        }
    }

    private static void applyMedia(MsgFile attachment, AppMessage.Media media) {

        String aid = media.getId();
        if (!StringUtil.isEmpty(aid)) {
            attachment.setAId(aid);
        }

        String fileUri = media.getFileUri();
        if (!StringUtil.isEmpty(fileUri)) {
            attachment.setRemoteUri(fileUri);
        }

        // A size of zero or less keeps the length already stored.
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

        // Unlike the other fields, the local URI is always overwritten, even when getExtendUri()
        // is empty or null.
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

    private void updatePendingStatus(OperationBatch batch, String idOfMessageSent) {
        if (batch != null) {
            String appId = batch.getGroupId();
            String userId = batch.getUserId();

            // Both values are set only by saveFieldValue; a batch that never went through it sends
            // nothing.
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
        if (supplementList != null && !supplementList.isEmpty() && datasSource != null && !datasSource.isEmpty()) {
            String memberUserId, memberType;
            for (Iterator<ContactUser> each_super = supplementList.iterator(); each_super.hasNext();) {
                ContactUser user = each_super.next();
                String status = user.getStatus();
                if ("0".equals(status) || "d".equals(status)) {
                    each_super.remove();
                    continue;
                }
                memberUserId = user.getMemberUserId();
                memberType = user.getMemberType();
                boolean replace = false;
                for (Iterator<ContactUser> each = datasSource.iterator(); each.hasNext();) {
                    ContactUser source = each.next();
                    if (StringUtil.equalsNonNull(source.getMemberUserId(), memberUserId) &&
                            StringUtil.equalsNonNull(source.getMemberType(), memberType)) {
                        // Removing through the list rather than the iterator is only safe because
                        // the loop breaks right after.
                        datasSource.remove(source);
                        replace = true;
                        break;
                    }
                }
                // A matched entry is dropped from both lists, so it is not re-added below; only
                // unmatched, non-deleted exception members are appended.
                if (replace) {
                    each_super.remove();
                }
            }
        }

        // When toUsers has no members, the filtering above is skipped, so every exception entry is
        // appended, including those with status "0" or "d".
        if (supplementList != null && !supplementList.isEmpty()) {
            if (datasSource == null) {
                datasSource = new ArrayList<ContactUser>();
            }
            for (ContactUser user : supplementList) {
                user.setStatus("0");
                datasSource.add(user);
            }
        }

        // The merged list is written back through setToUsers; the exception's own list has also
        // been changed in place.
        toUsers.setToUsers(datasSource);
    }

    private void saveFieldValue(MqttMessage msg, String fieldValue, String accountId, OperationBatch batch) {
        // An empty value or "0" never triggers a receipt, and neither does a message that is
        // already stored locally.
        if (!StringUtil.isEmpty(fieldValue) && !"0".equals(fieldValue)) {
            String appId = msg.getAppId();
            if (!AppMsgDao.hasMessage(getContext(), fieldValue, appId, accountId)) {
                if (batch == null) {
                    WaitFor3005Store.add(getContext(), appId, fieldValue, accountId);
                    sendReceipt(appId, fieldValue);
                } else {
                    // Only one pending receipt fits in a batch; a later call replaces the userId
                    // and groupId set by an earlier one.
                    batch.setUserId(appId);
                    batch.setGroupId(fieldValue);
                }
            }
        }
    }

    public static void fillRecord(ContactUser user, MsgMember2 middle) {
        middle.setMemberId(user.getId());
        middle.setMemberType(user.getMemberType());
        middle.setMemberUserId(user.getMemberUserId());
        middle.setUserName(user.getUserName());
        middle.setReaded(user.getReaded());

        String utype = user.getUserType();
        try {
            // A null or non-numeric user type is stored as -1.
            middle.setUserType(utype != null ? Integer.parseInt(utype) : -1);
        } catch (NumberFormatException ex) {
            middle.setUserType(-1); // error
        }

        middle.setUserAvatar(user.getUserAvatar());
        middle.setStatus(user.getStatus());

        String timeString = user.getCreateTime();
        // A missing time string clears the stored text and sets the timestamp to 0.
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
        middle.setPy(user.getPy());
        middle.setPmId(user.getPmId());
    }

    public static void deleteFilesOf(ArrayList<MsgFile> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            return;
        }

        for (MsgFile attachment : fileList) {
            int type = attachment.getType();
            // Other types keep their files. Here only type 0 has its cache copy and thumbnail
            // removed, whereas deleteSingleFile also removes them for type 5.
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

    public static void addDeleteOperations(ArrayList<ContentProviderOperation> batch, String[] msgId,
            String appId, String userId) {
        if (msgId == null || msgId.length <= 0)
            return;

        final int SQLITE_LIMIT_TO_BOTH = 900;
        final int count = msgId.length;

        // SQLite caps the number of bound parameters per statement, and each delete binds count +
        // 2 of them, so at most 902 per chunk. For 2000 ids, split = ceil(2000 / 900.0) = 3, and
        // the chunks are 900, 900 and 2000 - 2 * 900 = 200.
        if (count > SQLITE_LIMIT_TO_BOTH) {
            // split into chunks of at most SQLITE_LIMIT_TO_BOTH ids
            int split = (int) Math.ceil(count / (SQLITE_LIMIT_TO_BOTH * 1.0f));
            for (int each = 0; each < split; each++) {
                int actualCount = each == split - 1 ? count - each
                        * SQLITE_LIMIT_TO_BOTH : SQLITE_LIMIT_TO_BOTH;
                String[] part = new String[actualCount];
                System.arraycopy(msgId, each * SQLITE_LIMIT_TO_BOTH, part,
                        0, actualCount);

                // Each chunk is at most 900 long, so this recursion always lands in the else
                // branch and never goes deeper than one level.
                addDeleteOperations(batch, part, appId, userId);
            }
        } else {
            StringBuilder where = new StringBuilder();
            where.append("msgId IN (?");
            String[] args = new String[count + 2];
            // Starts at 1 because the first "?" is already in the clause, so exactly count
            // placeholders are written.
            for (int i = 1; i < count; i ++) {
                where.append(",?");
            }
            where.append(")");
            where.append(" AND appId=? AND userId=?");

            String selection = where.toString();

            System.arraycopy(msgId, 0, args, 0, count);
            args[count] = appId;
            args[count + 1] = userId;

            // All ten deletes share one selection and argument array, so each table is matched on
            // msgId, appId and userId alike.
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

        // The result is depth-first: each message comes before its own descendants. Children are
        // detached first, so no entry in tempList still holds nested children.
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

    public static boolean updateGfprTime(Context context, String msgId, String appId, String userId) {
        ContentValues values = new ContentValues(2);
        values.put("gfpr", Long.valueOf(System.currentTimeMillis()));
        values.put("don't notify", Boolean.valueOf(true));
        // True when at least one matching row was updated.
        return context.getContentResolver()
                .update(AmUris.uri, values, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId}) > 0;
    }

    public static boolean batchDeleteAppMsgByParentMsgId(Context context, String appId, String parentMsgId,
            String userId, boolean deleteFiles) {
        AppLogger.logDebug("AppMsgManager",
                String.format("batchDeleteAppMsgByParentMsgId(%s,%s)", appId, parentMsgId));
        ArrayList<String> childMsgIds = AppMsgDao.queryChildMsgIds(context, appId, parentMsgId, userId);
        boolean success;
        if (childMsgIds != null && !childMsgIds.isEmpty()) {
            ArrayList<MsgFile> files;
            // Attachments are looked up before the batch runs, because the rows that describe them
            // are gone afterwards.
            if (deleteFiles) {
                files = MsgFile.queryByMsgIds(context, appId,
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
                // Files are removed from disk only when every operation in the batch reports
                // success.
                if (results != null && results.length == operations.size() && MFProvider.allSucceeded(results)) {
                    success = true;
                    contentResolver.notifyChange(getListUri(appId, null), null);
                    contentResolver.notifyChange(listContentChangeUri(appId), null);
                    deleteFilesOf(files);
                } else {
                    AppLogger.logWarning("AppMsgManager", "batchDeleteAppMsgByParentMsgId failed.");
                    success = false;
                }
            } catch (Exception e) {
                AppLogger.logDebug("AppMsgManager", "batchDeleteAppMsgByParentMsgId error.", e);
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
            // Descendants with no sender take the parent's fromUserId, not accountId.
            flattenMessages(children, messages, userId);
        }
        // The parent is put first, ahead of its flattened descendants, and saved together with
        // them as one list.
        if (messages != null && !messages.isEmpty()) {
            msg.setChildren(null);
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
            // A null refId is turned into "" so the checks below never see null.
            if (userWatch == null) {
                userWatch = "";
            }

            if ("10000".equals(appId) && !StringUtil.isEmpty(userWatch)
                    && !"system".equalsIgnoreCase(userWatch)) {
                saveFieldValue(msg, userWatch, accountId, null);
            }

            final ContentResolver resolver = getContext().getContentResolver();

            String parentId = msg.getParentId();
            // A reply also refreshes the top-level list, not only its parent's list.
            if (!StringUtil.isEmpty(parentId)) {
                resolver.notifyChange(getListUri(appId, null), null);
            }

            resolver.notifyChange(getListUri(appId, parentId), null);

            if (!StringUtil.isEmpty(userWatch)) {
                resolver.notifyChange(getSingleMsgNotifyUri(appId, userWatch), null);
            }

            // When refId and msgId are the same, this skips a second notification for the same
            // single-message URI.
            if (!StringUtil.equalsNonNull(msgId, userWatch)) {
                resolver.notifyChange(getSingleMsgNotifyUri(appId, msgId), null);
            }

            dispatchNotify(appId, userWatch, accountId);
        }

        return success;

    }

}
