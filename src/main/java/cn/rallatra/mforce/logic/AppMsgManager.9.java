package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.AdContract;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.AmdUri;
import cn.rallatra.mforce.logic.db.AmeUri;
import cn.rallatra.mforce.logic.db.AmtUris;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.AttaUri;
import cn.rallatra.mforce.logic.db.InviteUris;
import cn.rallatra.mforce.logic.db.MassMessageUris;
import cn.rallatra.mforce.logic.db.MessageCount;
import cn.rallatra.mforce.logic.db.MessagePoolUris;
import cn.rallatra.mforce.logic.db.MessageUnreadCountUris;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.db.ProviderUris;
import cn.rallatra.mforce.logic.db.Template;
import cn.rallatra.mforce.logic.transport.data.AppConfigResp;
import cn.rallatra.mforce.logic.transport.data.AppMessage.Media;
import cn.rallatra.mforce.logic.transport.data.EventReddot;
import cn.rallatra.mforce.logic.transport.data.MenuItem2;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.logic.content.MFProvider;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Applies incoming and local message changes to the content provider under authority
 * "cn.soldalix.mforce", mostly as single batches, and then notifies the observer uris of the
 * affected lists and messages.
 */
public class AppMsgManager extends ContextHolder {

    private static final String TAG = "AppMsgManager";

    // digits inside a "{/...}" placeholder
    private static final Pattern INDEX_PLACEHOLDER_PATTERN = Pattern.compile("(?<=\\{/)\\d+?(?=\\})");

    private final static Uri appMsgNotifyUri = Uri.parse(ProviderUris.baseUri
            + "/appMsgNotify");

    private static final String[] LEVEL_PROJECTION = { "msgId", "level" };

    private MessageSender2 helper;
    
    /**
     * Sends a 3005 receipt with the template id as appId. Every receipt gets a fresh random
     * clientMsgId. helper stays null until setSender is called.
     */
    private void sendReceipt(String templateId, String msgId) {
        MqttMessage msg = new MqttMessage();
        NetworkUtils2.fillCommonFields(msg);
        msg.setAppId(templateId);
        msg.setMsgId(msgId);
        msg.setType("3005");
        msg.getAppId();
        msg.setClientMsgId(UUID.randomUUID().toString());

        helper.sendMessageFromJson(msg.toJson());
    }

    private void notifyMessageChanged(String appId, String msgId, String userId) {
        // Nothing is notified when the message is no longer stored.
        AppMsg msg = AppMsg.query(getContext(), appId, msgId, userId);
        if (msg != null) {
            String type = msg.getType();
            String parentId = msg.getParentId();
            ContentResolver resolver = getContext().getContentResolver();
            resolver.notifyChange(getListUri(appId, parentId), null);
            
            resolver.notifyChange(listContentChangeUri(appId), null);
            // For a 3006 reply, the list one level above its parent is also refreshed, instead of
            // the single-message uri.
            if ("3006".equals(type)) {
                parentId = AppMsg.queryParentId(getContext(), appId, parentId, userId);
                resolver.notifyChange(getListUri(appId, parentId), null);
            } else {
                resolver.notifyChange(getSingleMsgNotifyUri(appId, msgId), null);
            }
        }
    }

    private boolean deleteMessage(MqttMessage msg, String userId) {
        String appId = msg.getAppId();
        String msgId = msg.getMsgId();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        Context context = getContext();
        deleteMessageData(context, operationList, msgId, appId, userId, false);

        String type = msg.getType();
        // This branch runs for an empty type as well as 3006, because the stored row's type is
        // what decides it.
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
            // The batch counts as failed unless there is one result per operation and MFProvider
            // reports success. Observers are notified only after that check.
            if (results == null || results.length != operationList.size()
                    || !MFProvider.isBatchSuccessful(results)) {
                AppLogger.warn(TAG, "processDeleteMessage failed.");
                return false;
            }

            // After a delete, the top-level list is notified, then the parent's list when there is
            // a real parent, then the single-message uri.
            resolver.notifyChange(getListUri(appId, null), null);
            String parentId = msg.getParentId();
            if (!StringUtil.isEmpty(parentId) && !"0".equals(parentId)) {
                resolver.notifyChange(getListUri(appId, parentId), null);
            }
            resolver.notifyChange(getSingleMsgNotifyUri(appId, msgId), null);
        } catch (Exception e) {
            AppLogger.error(TAG, "processDeleteMessage error.", e);
            return false;
        } finally {
            operationList.clear();
        }
        return true;
    }
    
    /**
     * Synchronized together with processRemoteMessage, so a local save and an incoming message are
     * never applied at the same time on one instance. Observers are told only when a msgId came
     * back.
     */
    public synchronized final String saveMessage(MqttMessage msg) {
    	String msgId = saveLocalMessage(msg, UserInfo.getInstance().getUserId(), false);
		if (!StringUtil.isEmpty(msgId)) {
			notifyAppMsgChange(msg);
		}

		return msgId;
    }

    /**
     * Returns the new msgId, or null when the batch fails or throws.
     */
    public final String saveEditedMessage(MqttMessage msg, String parentId) {
        String appId = msg.getAppId();
        String userId = UserInfo.getInstance().getUserId();

        // The attachments of the edited message are read before the batch rewrites the message.
        // After a successful save, any old file whose uri still appears in the new medias is kept
        // and the rest are deleted. With no new medias, every old file is deleted. If the batch
        // fails, no file is touched.
        ArrayList<MsgFile> oldList = MsgFile.queryByParent(getContext(), appId, parentId, userId);
        
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        String msgId = addMessageOperations(operationList, getContext(), msg, userId, parentId, false);
        try {
            ContentResolver resolver = getContext().getContentResolver();
            ContentProviderResult[] results = resolver.applyBatch("cn.soldalix.mforce",
                    operationList);
            if (results == null || results.length != operationList.size()
                    || !MFProvider.isBatchSuccessful(results)) {
                AppLogger.warn(TAG, "saveEditMessage failed.");
                return null;
            }

            List<Media> medias = msg.getMedias();
            if (oldList != null && !oldList.isEmpty()) { 
                if (medias != null && !medias.isEmpty()) {
                    boolean find = false;
                    // Entries still referenced by a new media are removed through the iterator, so
                    // that only files that are no longer used remain for deleteFilesOf.
                    for (Iterator<MsgFile> iterator = oldList.iterator(); iterator.hasNext(); ) {
                        MsgFile file = iterator.next();
                        String fileUri = file.getFileUri();
                        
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
            AppLogger.error(TAG, "saveEditMessage error.", e);
            return null;
        } finally {
            operationList.clear();
            if (oldList != null) {
                oldList.clear();
            }
        }
        return msgId;
    }

    
    public final void setSender(MessageSender2 sender) {
        this.helper = sender;
    }

    public final void markSendFailed(String appId, String msgId, String userId) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        // Attachments of the message in status 2 or 1 are set to -1. Attachments in any other
        // status are left alone.
        operationList.add(ContentProviderOperation.newUpdate(AttaUri.uri)
                .withValue("status", -1)
                .withSelection(
                        "msgId=? AND appId=? AND userId=? AND status IN (?,?)",
                        new String[] { msgId, appId, userId,
                                String.valueOf(2),
                                String.valueOf(1), })
                .build());

        // Only messages whose localStatus is -12 or -13 move to -14. A message in any other local
        // status keeps it, and the count in results[1] is then 0.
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
                AppLogger.warn(TAG, "updateMessageStatusToFailed failed.");
                return;
            }
            resolver.notifyChange(Uri.withAppendedPath(appMsgNotifyUri,
                    String.format("sendFailed/%s/%s", appId, msgId)), null);
            resolver.notifyChange(Uri.withAppendedPath(appMsgNotifyUri,
                    String.format("sendFailed/%s", appId)), null);
            
            // results[1] is the localStatus update on the message table, the second operation in
            // the batch. The message is re-read and its lists refreshed only when that update
            // changed a row, that is, when the message was still in -12 or -13.
            ContentProviderResult result = results[1];
            if (result.count != null && result.count > 0) {
            	notifyMessageChanged(appId, msgId, userId);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "updateMessageStatusToFailed error.", e);
        } finally {
            operationList.clear();
        }
    }
    
    public final void markAsRead(String appId, String[] msgIds, String userId) {
    	AppMsg.markAsRead(getContext(), appId, userId, msgIds);
    }
    
    public final boolean saveUnreadCount(Context context, MqttMessage msg, String userId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        String id = msg.getAppId();
        String array = msg.getContent();
        // Empty content, or content that parses to a null or empty list, counts as success with
        // nothing written.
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
        // Collects the distinct non-empty msgIds so one query can find which already have a count
        // row.
        ArrayList<String> deletedArray = new ArrayList<String>();
        for (EventReddot count : counts) {
            if (count != null) {
                String tag = count.getMsgId();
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

        // msgTime is the time of the wrapping message for every entry, or 0 when it has none. An
        // empty lastTime or readTime is stored as 0.
        long itemutc = 0;
        long utc = StringUtil.isEmpty(msg.getTime()) ? 0 : TimeFormatUtil
                .parseTime(msg.getTime());
        // One MessageCount and one ContentValues are reused for every entry. The values are
        // cleared before fillValues so nothing from the previous entry is carried over.
        MessageCount messageCount = new MessageCount();
        messageCount.setAppId(id);
        messageCount.setUserId(userId);
        messageCount.setMsgTime(utc);
        ContentValues values = null;
        for (EventReddot count : counts) {
            String tag = count.getMsgId();
            messageCount.setMsgId(count.getMsgId());
            messageCount.setUnreadCount(count.getUnreadCount());
            messageCount.setNewCount(count.getNewCount());
            String val = count.getLastTime();
            if (!StringUtil.isEmpty(val)) {
                itemutc = TimeFormatUtil.parseTime(val);
                messageCount.setLastTime(itemutc);
            } else {
                messageCount.setLastTime(0L);
            }

            val = count.getReadTime();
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

            // msgIds that already have a count row are updated in place. Others are inserted, so
            // each stored msgId keeps a single row.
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
                AppLogger.warn(TAG, "saveMsgUnreadCount failed.");
                return false;
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "saveMsgUnreadCount error.", e);
            return false;
        } finally {
            operations.clear();
        }

        return true;
    }
    
    public synchronized final boolean processRemoteMessage(MqttMessage msg,
            String userId, boolean isNoPushMsg, int flag, MqttMessage parent) {

        String msgId = msg.getMsgId();
        String type = msg.getType();
        boolean ret = true;
        // A msgId is required except for batch types 3004, 3008, 3009, 3010 and for 1000 and 6. A
        // missing one is only logged, and the method still returns true.
        if (StringUtil.isEmpty(msgId) 
        		&& !"3004".equals(type) && !"3008".equals(type) && !"3009".equals(type)
        		&& !"1000".equals(type)
        		&& !"3010".equals(type)
        		&& !"6".equals(type)) {
            AppLogger.warn(TAG, String.format(
                    "processRemoteMessage msgId is Null. type: %s, topic: %s",
                    type, msg.getTopic() != null ? msg.getTopic() : ""));
        } else {
            String parentId = msg.getParentId();
            // A parentId of "0" is normalised to "" so later code sees no parent.
            if ("0".equals(parentId)) {
                msg.setParentId("");
            }

            String appId = msg.getAppId();
            // appId may also be missing for 12, 13 and 14. A missing appId for any other type is
            // logged and ret stays true.
            if (StringUtil.isEmpty(appId)
            		&& !"12".equals(type) && !"13".equals(type) && !"14".equals(type)
            		&& !"3004".equals(type) && !"3008".equals(type) && !"3009".equals(type)
        			&& !"3010".equals(type)
            		&& !"6".equals(type)) {
                AppLogger.warn(
                        TAG,
                        String.format(
                                "processRemoteMessage appId is Null. type: %s, topic: %s",
                                type, msg.getTopic() != null ? msg.getTopic() : ""));
            } else {
                ret = true;

                removeEmptyLists(msg);

                if ("3001".equals(type) || "1".equals(type)
                		|| "12".equals(type) || "13".equals(type) || "14".equals(type)) {
                    ret = processCreateMessage(msg, userId, flag, parent);
                } else if ("3002".equals(type)) {
                    ret = processUpdateMessage(msg, userId, flag, parent);
                } else if ("3003".equals(type)) {
                    ret = deleteMessage(msg, userId);
                } else if ("3006".equals(type) || "8".equals(type) 
                		|| "3017".equals(type)) {
                    String fromUserId = msg.getFromUserId();
                    // A reply without a sender is rejected before anything is written.
                    if (StringUtil.isEmpty(fromUserId)) {
                        AppLogger.warn(
                                TAG,
                                String.format(
                                        "processReplyMessage failed. fromUserId is Null. msgId: %s",
                                        msg.getMsgId()));
                        ret = false;
                    } else {
                        ret = processCreateOrReplyMessage(msg, userId, flag,
                                null);
                    }
                    // After a stored reply, the top-level list is notified when there is a parent,
                    // and the list for msg's parentId is always notified. The sender alias is
                    // refreshed only for 3006.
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
                	// A batch with no list does nothing and returns true. saveListMessages runs
                	// only when processBatchMessage succeeded.
                	List<MqttMessage> msgList = msg.getMsgList();
                	if (msgList != null && !msgList.isEmpty()) {
                		ret = processBatchMessage(msg);
                		if (ret) {
                			ret = saveListMessages(msg, userId, false, false, false, false, parent);
                		}
                	}
                    
                } else if ("9".equals(type)) {
                    ret = processNewMsgNotifyMessage(msg, userId);
                } else if ("626262_1".equals(type) || "626262_2".equals(type)) {
                	if (AppMsg.exists(getContext(), msg.getMsgId(), msg.getAppId(), userId)) {
                        ret = processUpdateMessage(msg, userId, flag, parent);
                	} else {
                        ret = processCreateMessage(msg, userId, flag, parent);
                	}
                } else if ("717171_1".equals(type)) {
                    ret = processShareCountMessage(msg, userId);
                } else if ("1000".equals(type)) {
                    ret = processSyncReadMessage(msg, userId);
                } else if ("3010".equals(type)) {
	            	List<MqttMessage> msgList = msg.getMsgList();
	            	if (msgList != null && !msgList.isEmpty()) {
	            		ret = processBatchMessage(msg);
	            		if (ret) {
	            			// Same as the batch types above, but with the first two flags true and
	            			// isNoPushMsg passed through.
	            			ret = saveListMessages(msg, userId, true, true, false, isNoPushMsg, parent);
	            		}
	            	}
                } else {
                	// For type 6, only items with category "1000" and action "3" are used. Each
                	// menu item of type "c" with a non-empty id names an app whose rows for this
                	// user are deleted from every table below, all in one batch. The id "505050"
                	// instead adds the rows from ContactManager.deleteUserRows and collects no
                	// files.
                	if ("6".equals(type)) {
                	List<MqttMessage> msgList = msg.getItems();
                	if (msgList != null && !msgList.isEmpty()) {
                        ArrayList<String> recommendCategoryIdList = new ArrayList<String>();
                        Gson gson = GsonHolder.getGsonExcludeStatic();
                        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
                        for (MqttMessage itemMsg : msgList) {
                            String categoryId = itemMsg.getAppId();
                            String action = itemMsg.getType();
                            if ("1000".equals(categoryId) && "3".equals(action)) {                                
                                String json = itemMsg.getContent();
                                if (!StringUtil.isEmpty(json)) {
                                	AppConfigResp resp = gson.fromJson(json, AppConfigResp.class);
                                	List<MenuItem2> linkList = resp.getMenuItems();
                                    if (linkList != null && !linkList.isEmpty()) {
                                        for (MenuItem2 linkItem : linkList) {
                                            String linkId = linkItem.getId();
                                            String t = linkItem.getType();
                                            if ("c".equals(t) && !StringUtil.isEmpty(linkId)) {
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
                                                                    .newDelete(Template.uri)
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
                        
                        // The file list is read before the deletes are applied. The files
                        // themselves are removed on a separate thread, and only after the whole
                        // batch succeeds.
                        ArrayList<MsgFile> oldFileList = null;
                        if (!recommendCategoryIdList.isEmpty()) {
                        	oldFileList = MsgFile.queryByAppIds(getContext(),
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
                                AppLogger.warn(TAG, "processKickOutMessage failed.");
                            } else {
                                AppLogger.info(TAG, "processKickOutMessage success");
                                if (oldFileList != null && !oldFileList.isEmpty()) {
                                    // delete file
                                    new Thread(new CategoryClearTask(this, oldFileList)).start();
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.error(TAG, "processKickOutMessage error.", e);
                        } finally {
                            // The lists are cleared whether the batch succeeded, failed or threw.
                            operationList.clear();
                            recommendCategoryIdList.clear();
                        }
                	}
                	}
                    // Type 6 and every unrecognised type end here with ret false, whatever the
                    // batch did.
                    ret = false;
                }
            }
        }

        return ret;
    }

    public final boolean updateLocalStatus(String appId, String msgId,
            String parentId, String userId) {

        // Notifications fire, and true is returned, only when at least one row was updated. With a
        // parent, both its list and the top-level list are refreshed.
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
}
