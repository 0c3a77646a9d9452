package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.AcUri;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.AmdUri;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.AttaUri;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactBinding;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.MessageRecord;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.data.AppMessage.Media;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class AppMsgManager extends ContextHolder {
    /**
     * Matches only the digits of a "{/n}" token, without the braces. In "{/42}" the match is "42".
     */
    private static final Pattern placeholderPattern = Pattern.compile("(?<=\\{/)\\d+?(?=\\})");

    private static String insertMessage(ArrayList<ContentProviderOperation> opList,
                                        Context context, MqttMessage message, String userId, String oldMsgId, boolean batch) {
        AppMsg appMsg = new AppMsg();
        MessageRecord data = new MessageRecord();
        String appId = message.getAppId();
        appMsg.setAppId(appId);
        appMsg.setParentId(message.getParentId());
        appMsg.setType(message.getType());
        appMsg.setSenderId(userId);
        appMsg.setState(-12);
        appMsg.setUserId(userId);
        // A missing client id is generated and written back into the message. saveAttachments
        // reads the id from the message, so later steps use the same value as the stored rows.
        String msgId = message.getClientMsgId();
        if (msgId == null) {
            msgId = UUID.randomUUID().toString();
        }
        message.setClientMsgId(msgId);
        appMsg.setContent(message.getContent());
        appMsg.setSummary(message.getSummary());
        appMsg.setRemark("");
        appMsg.setMsgId(msgId);
        appMsg.setClientMsgId(msgId);
        String type = message.getSubType();
        // A missing sub type defaults to "1".
        appMsg.setSubType(type == null ? "1" : type);
        appMsg.setCgId(message.getCgId());
        setMediaTypes(appMsg, message);
        appMsg.setFlag(message.getFlag());
        appMsg.setSource(message.getSource());
        appMsg.setLevel(message.getLevel());
        appMsg.setScope(message.getScope());
        appMsg.setExt(message.getExt());

        data.setAppId(appId);
        data.setMsgId(msgId);
        data.setData(message.getData());
        data.setUserId(userId);

        // Keeps create times in order for this user even when the device clock runs behind. If the
        // newest stored time is 1000 and now is 900, the row gets 1001; if now is 1200, it gets
        // 1200.
        long maxTs = AppMsg.getLastModifyTimestamp(context, userId);
        long now = System.currentTimeMillis();
        if (now < maxTs) {
            maxTs += 1;
        } else {
            maxTs = now;
        }
        appMsg.setCreateTime(maxTs);

        long timestamp = appMsg.getCreateTime();
        appMsg.setModifyTime(timestamp);

        String appMsgId = appMsg.getAppId();
        String msgNextId = appMsg.getMsgId();

        // The old message's rows are deleted first. The list is applied in order, so those deletes
        // land before the inserts below.
        if (!StringUtil.isEmpty(oldMsgId)) {
            deleteMessageData(context, opList, oldMsgId, appMsgId, userId, false);
        }

        ContentValues values = new ContentValues();
        data.toValues(values);
        opList.add(ContentProviderOperation.newInsert(AmdUri.uri)
                .withValues(values).build());

        replaceAttachments(context, opList, message, msgNextId, true, userId, values, appMsgId, false);

        // Batch inserts skip the time, recipient and position rows, and instead update the
        // last-read marker at the end.
        if (!batch) {
            buildMsgTimeTransact(context, opList, message, msgNextId, userId, false, values, false);
            saveRecipients(context, opList, message, userId, values);
            saveMsgPositions(context, opList, message, msgNextId, userId, false, values, false);
        }
        writeAddressDates(context, opList, message, msgNextId, userId, false, values, false);

        // The helpers above refill the shared ContentValues, so it is cleared before the AppMsg
        // row is written.
        values.clear();
        appMsg.toValues(values);
        opList.add(ContentProviderOperation.newInsert(AmUris.uri)
                .withValues(values).build());

        saveMembers(context, opList, message, msgNextId, userId, false, values, false, true);
        if (batch) {
            // The parent id fills the appMsgId slot and the app id fills the appId slot, so this
            // targets the parent message's row for this user.
            updateLastRead(context, msgNextId, appMsg.getReplyTime(), appMsg.getParentId(), appMsgId, userId, null, opList, values, false);
        }
        // The returned id is the client id, which is also used as msgId.
        return msgNextId;
    }

    private static ArrayList<ContentProviderOperation> buildAppMsgOperations(Context context,
                                                                             MqttMessage message, String day, String title,
                                                                             ContentValues values, boolean sync) {
        // With sync set, rows are written straight to the database and null is returned. Otherwise
        // nothing is written and the operations come back for the caller to apply.
        SQLiteDatabase db = null;
        ArrayList<ContentProviderOperation> opList = null;
        if (sync) {
            db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
        } else {
            opList = new ArrayList<ContentProviderOperation>();
        }
        String appId = message.getAppId();
        message.getAppId();
        String msgId = UUID.randomUUID().toString();

        AppMsg appMsg = new AppMsg();
        appMsg.setAppId(appId);
        appMsg.setMsgId(msgId);
        appMsg.setSummary(title);
        appMsg.setRemark("");
        appMsg.setSenderId(message.getSenderId());
        appMsg.setSenderName(message.getSenderName());
        appMsg.setSenderAvatar(message.getSenderAvatar());
        appMsg.setUserId(day);
        appMsg.setType(message.getType());
        appMsg.setState(-11);

        MessageRecord data = new MessageRecord();
        data.setAppId(appId);
        data.setMsgId(msgId);
        data.setData(message.getSummaryData());
        // The day string is stored in the userId column of both rows.
        data.setUserId(day);

        String time = message.getCreateTime();
        // Create and modify times are set only when the message carries a create time.
        if (!StringUtil.isEmpty(time)) {
            appMsg.setCreateTime(TimeFormatUtil.getTimeMillis(time));
            appMsg.setModifyTime(TimeFormatUtil.getTimeMillis(time));
        }

        // When a row with the same app, type, owner and summary already exists, it is updated
        // instead of inserting a duplicate. AppMsg is matched by summary, AppMsgData by the id
        // found.
        String otherId = AppMsg.getFirstIdBySummary(context, message.getAppId(), message.getType(), (title != null ? title : ""), day);
        if (otherId != null) {
            String whereClause = "appId=? AND type=? AND userId=? AND summary=?";
            String otherWhereClause = "msgId=? AND appId=? AND userId=?";
            String[] whereArgs = new String[]{appId, message.getType(), day, title};
            String[] otherWhereArgs = new String[]{otherId, appId, day};
            // The caller's ContentValues is reused when given; its earlier contents are cleared.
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
     * Returns null, not an empty list, for null or empty input. The copy is sorted, and the
     * caller's list is left as it was.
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
        appMsg.setMsgId(message.getMsgId());
        appMsg.setAppId(message.getAppId());
        String parentId = message.getParentId();
        // An empty parent id leaves whatever parent the AppMsg already had.
        if (!StringUtil.isEmpty(parentId)) {
            appMsg.setParentId(parentId);
        }
        appMsg.setType(message.getType());
        appMsg.setSenderId(message.getSenderId());
        appMsg.setSenderName(message.getSenderName());
        appMsg.setSenderAvatar(message.getSenderAvatar());
        String historyTime = message.getCreateTime();
        if (historyTime != null) {
            appMsg.setCreateTime(TimeFormatUtil.getTimeMillis(historyTime));
        }
        // Without a modify time, the create time is used. If neither is given, the AppMsg keeps
        // its existing modify time.
        if (message.getModifyTime() != null) {
            appMsg.setModifyTime(TimeFormatUtil.getTimeMillis(message.getModifyTime()));
        } else {
            appMsg.setModifyTime(appMsg.getCreateTime());
        }
        appMsg.setUserId(owner);
        appMsg.setRemark("");
        String title = message.getSummary();
        if (!StringUtil.isEmpty(title)) {
            appMsg.setSummary(fillPlaceholders(title, message.getContacts(), context, owner));
        }
        // Type "3006" content is stored as received. Other types are filled only when they hold
        // both braces.
        if ("3006".equals(message.getType())) {
            appMsg.setContent(message.getContent());
        } else {
            String msgSummary = message.getContent();
            if (!StringUtil.isEmpty(msgSummary)) {
                if (msgSummary.contains("{") && msgSummary.contains("}")) {
                    msgSummary = fillPlaceholders(msgSummary, message.getContacts(), context, owner);
                }
                appMsg.setContent(msgSummary);
            }
        }
        appMsg.setBehaviorId(message.getBehaviorId());
        String type = message.getSubType();
        if (type != null) {
            appMsg.setSubType(type);
        } else {
            appMsg.setSubType("1");
        }
        String unread = message.getUnreadCount();
        // Counts that are not digit strings leave the AppMsg's existing value.
        if (StringUtil.isDigits(unread)) {
            appMsg.setUnreadCount(Integer.parseInt(unread));
        }

        String priaseCount = message.getPraiseCount();
        if (StringUtil.isDigits(priaseCount)) {
            appMsg.setPraiseCount(Integer.parseInt(priaseCount));
        }

        Integer readCount = message.getReadCount();
        // A missing read count is stored as 0.
        appMsg.setReadCount(readCount != null ? readCount.intValue() : 0);
        appMsg.setSource(message.getSource());
        setMediaTypes(appMsg, message);
        appMsg.setClientMsgId(message.getClientMsgId());
        appMsg.setScope(message.getScope());
        appMsg.setFlag(message.getFlag());
        appMsg.setCgId(message.getCgId());
        appMsg.setLevel(message.getLevel());
        appMsg.setExt(message.getExt());

        data.setAppId(message.getAppId());
        data.setMsgId(message.getMsgId());
        // The contact list is swapped for the active-only list just while getData() serialises it,
        // then the full list is put back. getData() must run between the two setContacts calls,
        // and the caller's message keeps every contact.
        List<ContactUser> items = message.getContacts();
        List<ContactUser> tagetItems = filterActiveItems(items);
        message.setContacts(tagetItems);
        data.setData(message.getData());
        message.setContacts(items);
        data.setUserId(owner);
    }


    private static void updateLastRead(Context context, String myLrId, long myLrTs, String appMsgId, String appId,
                                       String day, String otherMsgId, ArrayList<ContentProviderOperation> opList, ContentValues values, boolean sync) {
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
                // Moves the last-read marker forward only: rows whose stored lrTs is later are
                // left alone, and an equal lrTs is overwritten. When otherMsgId is given, a row
                // still pointing at that id is replaced whatever its timestamp.
                selection = "msgId=? AND appId=? AND (lrTs<=? OR lrId=?) AND userId=?";
                args = new String[]{appMsgId, appId, String.valueOf(myLrTs), otherMsgId, day};
            } else {
                selection = "msgId=? AND appId=? AND lrTs<=? AND userId=?";
                args = new String[]{appMsgId, appId, String.valueOf(myLrTs), day};
            }
            DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase()
                    .update("AppMsg", values, selection, args);
        } else {
            // This path passes only the three keys as selection arguments; myLrId and myLrTs are
            // not used here.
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

    private static void updateUserAlias(Context context, String value, String appId) {
        // Prefetches only non-empty values that NetworkUtils2 accepts as a URL, trimmed first.
        if (value != null && value.length() > 0 && NetworkUtils2.isUrl(value)) {
            URLInfoManager.getInstance(context.getApplicationContext()).prefetchUrlInfo(value.trim(), appId);
        }
    }

    private static void clearNotify(Context context, String appMsgId, String appId,
                                    String day, ArrayList<ContentProviderOperation> opList, ContentValues values, boolean sync) {
        SystemClock.uptimeMillis();
        if (sync) {
            // No update is made when no root row is found.
            AppMsg appMsg = AppMsg.findLastModifiedRoot(context, appMsgId, appId, day);
            if (appMsg != null) {
                updateLastRead(context, appMsg.getMsgId(), appMsg.getReplyTime(), appMsgId, appId, day, null, opList, values, sync);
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

    private static void saveRecipients(Context context, ArrayList<ContentProviderOperation> opList, MqttMessage message, String userId,
                                       ContentValues values) {
        String appId = message.getAppId();
        String behaviorId = message.getBehaviorId();
        String cgId = message.getCgId();
        // An empty cgId becomes "0" for both the delete and the new bindings, so they match on the
        // next save.
        if (StringUtil.isEmpty(cgId)) {
            cgId = "0";
        }
        // The earlier bindings of types 1, 2, 3 and 5 for this message are removed before new ones
        // are added. Saving twice replaces them instead of adding more.
        opList.add(ContentProviderOperation.newDelete(AcUri.uri)
                .withSelection(
                        "appId=? AND userId=? AND cgId=? AND behaviorId=? AND contactType IN (?,?,?,?)",
                        new String[]{appId, userId, cgId, behaviorId,
                                String.valueOf(1),
                                String.valueOf(2),
                                String.valueOf(3),
                                String.valueOf(5)})
                .build());
        List<ContactUser> contacts = message.getContacts();
        if (contacts != null && !contacts.isEmpty()) {
            StringBuilder toNames = null;
            StringBuilder ccNames = null;
            StringBuilder noticeNames = null;
            for (ContactUser cu : contacts) {
                String type = cu.getTargetType();
                // Only the target types "to", "cc" and "node" are kept; contacts with any other
                // type are dropped.
                if ("to".equals(type)) {
                    if (toNames == null) {
                        toNames = new StringBuilder();
                    }
                    toNames.append(cu.getContactId());
                    toNames.append(",");
                } else if ("cc".equals(type)) {
                    if (ccNames == null) {
                        ccNames = new StringBuilder();
                    }
                    ccNames.append(cu.getContactId());
                    ccNames.append(",");
                } else if ("node".equals(type)) {
                    if (noticeNames == null) {
                        noticeNames = new StringBuilder();
                    }
                    noticeNames.append(cu.getContactId());
                    noticeNames.append(",");
                }
            }
            ContactBinding binding;
            // Each id was followed by a comma, so the last one is cut. For ids a and b, "a,b,"
            // becomes "a,b". A builder holding only a single comma is skipped.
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
                    // The cc binding type depends only on the first cc contact's stored detail; an
                    // unknown contact gives type 2.
                    Contact c = Contact.getContactDetail(context, names.split(",")[0], userId);
                    if (c != null && (2 == c.getContactType() || 11 == c.getContactType())) {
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

    private static void saveAttachments(Context context, ArrayList<ContentProviderOperation> opList,
                                        MqttMessage message, String userId, ContentValues values, boolean sync) {
        // Attachments are cleared and matched by the message's client id, while inserted or
        // updated rows take the msgId from each media.
        String msgId = message.getClientMsgId();
        String appId = message.getAppId();
        List<Media> medias = message.getMedias();
        if (medias != null && !medias.isEmpty()) {
            // The database is opened only when there is media to write.
            SQLiteDatabase db = null;
            if (sync) {
                db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
            }
            // All type 9 rows for this message are removed before the loop re-adds the "url"
            // media.
            if (sync) {
                db.delete("Attachment", "msgId=? AND appId=? AND userId=?  AND type=?",
                        new String[]{msgId, appId, userId, String.valueOf(9)});
            } else {
                opList.add(ContentProviderOperation.newDelete(AttaUri.uri)
                        .withSelection("msgId=? AND appId=? AND userId=? AND type=?",
                                new String[]{msgId, appId, userId, String.valueOf(9)})
                        .build());
            }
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
                    // Other media never insert a row. A delete marker removes the row with the
                    // same remoteUri; otherwise only the fileId of an existing row is updated, and
                    // only when the media has an id.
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
                        String fileId = media.getId();
                        if (!StringUtil.isEmpty(fileId)) {
                            data.setMsgId(media.getMsgId());
                            data.setFileId(fileId);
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
        // Quoted messages are handled the same way with the same owner, and they are handled even
        // when this message has no media.
        List<MqttMessage> quoteMessages = message.getQuoteMessages();
        if (quoteMessages != null && !quoteMessages.isEmpty()) {
            for (MqttMessage item : quoteMessages) {
                saveAttachments(context, opList, item, userId, values, sync);
            }
        }

    }

}
