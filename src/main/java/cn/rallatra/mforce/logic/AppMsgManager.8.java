package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.AmdUri;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.MessageRecord;
import cn.rallatra.mforce.logic.db.ProviderUris;
import cn.rallatra.mforce.logic.transport.data.AddressSchedule;
import cn.rallatra.mforce.logic.transport.data.AppMessage;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.logic.content.MFProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class AppMsgManager extends ContextHolder {
	/**
	 * Matches the digits between "{/" and "}" without the braces, e.g. "{/12}" gives "12". The
	 * lazy quantifier still takes all digits because the lookahead needs "}".
	 */
	private static final Pattern placeholderPattern = Pattern
			.compile("(?<=\\{/)\\d+?(?=\\})");
	private static final Uri appMsgNotifyUri = Uri.parse(ProviderUris.baseUri
			+ "/appMsgNotify");
	private static final String[] LEVEL_PROJECTION = new String[] { "msgId", "level" };

	private MessageSender2 helper;

	/**
	 * Copies every non-null field of origin onto target; a null field leaves the target value as
	 * it is. Lists are merged by element id. Returns true when anything may have changed, not only
	 * when a value actually differed.
	 */
	private static boolean mergeMessage(MqttMessage target, MqttMessage origin) {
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
		s = origin.getData();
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
		List<ContactUser> contacts2 = origin.getContacts();
		if (contacts2 != null && !contacts2.isEmpty()) {
			List<ContactUser> contacts1 = target.getContacts();
			// The list is copied before any edit, so the target's original list object is never
			// structurally changed. The contained elements are still updated in place.
			if (contacts1 == null) {
				contacts1 = new ArrayList<ContactUser>();
			} else {
				contacts1 = new ArrayList<ContactUser>(
						contacts1);
			}
			target.setContacts(contacts1);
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
						if ("d".equals(status) || "0".equals(status)) {
							// Removing from the list being iterated is only valid because the loop
							// breaks right after. Continuing the for-each past a remove would
							// throw ConcurrentModificationException. The same applies to every
							// remove-then-break below.
							contacts1.remove(c);
							updated = true;
							break;
						}
						// An existing contact whose stored user type is 1, 2, 12 or 13 is dropped
						// whatever the incoming fields say. New contacts of those types are never
						// added either (see below).
						String userType = c.getUserType();
						if(strUSER_TYPE_TEACHER.equals(userType) || strUSER_TYPE_PRINCIPAL.equals(userType) 
								|| strUSER_TYPE_ADMIN.equals(userType) || strUSER_TYPE_TEACHING_ADMIN.equals(userType)) {
							contacts1.remove(c);
							updated = true;
							break;
						}
						String s2 = contact2.getName();
						if (s2 != null) {
							c.setName(s2);
						}
						s2 = contact2.getContactType();
						if (s2 != null) {
							c.setContactType(s2);
						}
						s2 = contact2.getContactUserId();
						if (s2 != null) {
							c.setContactUserId(s2);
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
		List<ScheduleItem> items2 = origin.getScheduleItems();
		if (items2 != null && !items2.isEmpty()) {
			List<ScheduleItem> items1 = target.getScheduleItems();
			if (items1 == null) {
				items1 = new ArrayList<ScheduleItem>();
			} else {
				items1 = new ArrayList<ScheduleItem>(
						items1);
			}
			target.setScheduleItems(items1);
			// Schedule items and address schedules are removed only on status "d". Contacts and
			// medias also treat "0" as a delete.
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
			// Set for any non-empty incoming list, even if every item was skipped for an empty id.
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
						// A size of 0 or less counts as "not sent" and keeps the stored size.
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
		List<AddressSchedule> schedules2 = origin.getAddressSchedules();
		if (schedules2 != null && !schedules2.isEmpty()) {
			List<AddressSchedule> schedules1 = target.getAddressSchedules();
			if (schedules1 == null) {
				schedules1 = new ArrayList<AddressSchedule>();

			} else {
				schedules1 = new ArrayList<AddressSchedule>(
						schedules1);

			}
			target.setAddressSchedules(schedules1);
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
		// The table is replaced as a whole, and only when it has at least one row. A null or empty
		// table keeps the old one.
		if (table != null && table.getRows() != null && !table.getRows().isEmpty()) {
			updated = true;
			target.setTable(table);
		}

		Position position2 = origin.getPosition();
		// A position without an id is ignored completely. Status "d" clears it; otherwise it is
		// set when absent, or merged field by field.
		if (position2 != null && position2.getId() != null) {
			if("d".equals(position2.getStatus())) {
				updated = true;
				target.setPosition((Position)null); 
			} else {
				Position position1 = target.getPosition();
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
	
	private static boolean isRecipient(MqttMessage message, String userId) {
		String appType = message.getAppType();
		// App types "1" and "2" count every user as a recipient. Otherwise the user must match a
		// non-deleted contact of type "to" or "creator".
		if("1".equals(appType) || "2".equals(appType)) {
			return true;
		}
		boolean isRecipient = false;
		List<ContactUser> contacts = message.getContacts();
	    if (contacts != null && !contacts.isEmpty()) {
	    	for (ContactUser contact : contacts) {
	            if (!AppManager.isDeleted(contact.getStatus())) { 
	            	String contactType = contact.getContactType();
	            	if("to".equals(contactType) || "creator".equals(contactType)) {//只筛选收件人
	            		String contactUserId = contact.getContactUserId();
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
	 
	/**
	 * Builds e.g. ".../appMsgNotify/attachmentStatus/42" for id "42".
	 */
	public static Uri attachmentStatusUri(String id) {
		return Uri.withAppendedPath(appMsgNotifyUri,
				String.format("attachmentStatus/%s", id));
	}

	private void updateStatus(MqttMessage message, String userId) {
		StatusNotifier.getInstance(getContext()).postFilteredNotice(message.getAppId(),
				message.getFromUserId(), userId, message.getType());
	}

	private static boolean processBatchMessage(MqttMessage message) {
		List<MqttMessage> messages = message.getBatchMessages();
		// Every message is validated before any is changed, so a rejected batch comes back
		// unmodified. Types 3001 and 3006 must carry a fromUserId.
		for (MqttMessage m : messages) {
			String s = m.getFromUserId();
			String t = m.getType();
			if (("3001".equals(t) || "3006".equals(t))
					&& StringUtil.isEmpty(s)) {
				AppLogger.logWarning(
						"AppMsgManager",
						String.format(
								"processBatchMessage failed. fromUserId is Null. msgId: %s",
								m.getMsgId()));
				return false;
			}
		}
		List<MqttMessage> output = new ArrayList<MqttMessage>();
		for (MqttMessage m : messages) {
			String s = m.getFromUserId();
			// Sub-messages are read before removeEmptyLists runs on the parent. Each parent is
			// output before its flattened children, and its own sub-list is cleared so children
			// are not kept twice. The parent's fromUserId is passed down to them.
			List<MqttMessage> submsgs = m.getSubMessages();
			removeEmptyLists(m);
			output.add(m);
			if (submsgs != null && !submsgs.isEmpty()) {
				m.setSubMessages((List<MqttMessage>) null);
				flattenMessages(submsgs, output, s);
			}
		}
		message.setBatchMessages(output);
		return true;
	}

	/**
	 * Maps a media type name to its stored code. Null and any unlisted name give 3.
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
	 * Only appId and targetId are carried over; every other field of the copy is left at its
	 * default.
	 */
	private static MqttMessage copyHeader(MqttMessage src) {
		MqttMessage dst = new MqttMessage();
		dst.setAppId(src.getAppId());
		dst.setTargetId(src.getTargetId());
		return dst;
	}

	private boolean processShareCountMessage(MqttMessage message,
			String messageId) {
		boolean success = false;
		// Requires a sender, and a JSON object body with a userId; otherwise returns false without
		// writing.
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
		ArrayList<ContentProviderOperation> operations = buildShareCountOperations(
				getContext(), message, messageId, userId, null, false);
		ContentResolver resolver = getContext().getContentResolver();
		try {
			ContentProviderResult[] results = resolver.applyBatch(
					"cn.soldalix.mforce", operations);
			// The batch counts as done only when there is one result per operation and the
			// provider reports all of them successful. Listeners are notified only in that case.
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
			// The operation list is cleared in every case, whether the batch succeeded, failed or
			// threw.
			operations.clear();
		}
		if (success) {
			resolver.notifyChange(newShareCountUri(appId), null);
		}
		return success;
	}

	/**
	 * Returns null for an empty body, a body that is not a JSON object, or one without userId.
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
	
	private void dispatchNotify(String targetId, String errCode, String messageId) {
		// Nothing is dequeued when no sender helper is attached.
		if(helper != null) {
			helper.removeQueuedMessage(targetId, errCode, messageId);
		}
	}

	private boolean processNewMsgNotifyMessage(MqttMessage message,
			String userId) {
		// Starts as true so the early return for the user's own message reports success without
		// writing.
		boolean success = true;
		String appId = message.getAppId();
		String messageId = message.getMsgId();
		AppMsg appMsg = new AppMsg();
		appMsg.setAppId(appId);
		// A message without an id gets a random UUID, so it is never stored with an empty msgId.
		if (StringUtil.isEmpty(messageId)) {
			messageId = UUID.randomUUID().toString();
		}
		appMsg.setMsgId(messageId);
		appMsg.setUserId(userId); // userid

		appMsg.setType(message.getType()); // type

		appMsg.setFromUserId(message.getFromUserId()); // fromUserId
		appMsg.setFromUserName(message.getFromUserName()); // fromUserName
		appMsg.setFromUserAvatar(message.getFromUserAvatar()); // fromUserAvatar

		appMsg.setStatus(-10); // status
		String token = "";
		appMsg.setToken(token);
		MessageRecord msgRecord = new MessageRecord();
		msgRecord.setAppId(appId);
		msgRecord.setMsgId(messageId);
		
		List<ContactUser> val = message.getContacts();
		// the role level is taken while only the filtered contacts are set
		List<ContactUser> contacts = filterActiveItems(val);
		message.setContacts(contacts);
		
		msgRecord.setRoleLevel(message.getRoleLevel());
		message.setContacts(val);
		msgRecord.setUserId(userId);
		String time = message.getTime();
		if (!StringUtil.isEmpty(time)) {
			appMsg.setCreateTime(TimeFormatUtil.parseTime(time));
			appMsg.setUpdateTime(TimeFormatUtil.parseTime(time));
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
			// The new read count is the incoming content plus the stored count. An unparsable
			// value counts as 0: stored "5" plus content "3" gives "8", and stored "5" plus
			// content "x" gives "5".
			int afterReaded = 0;
			if (nowReaded != null && nowReaded.length() > 0) {
				try {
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

			appMsg.toContentValues(values);

			ContentProviderOperation operation = ContentProviderOperation
					.newUpdate(AmUris.uri).withValues(values)
					.withSelection(selection, appSelectionArgs).build();
			operations.add(operation);

			// The record row is selected by the msgId of the previous notification, not the new
			// one.
			String latestId = oldAppMsg.getMsgId();
			selection = "msgId=? AND appId=? AND userId=?";
			String[] recordSelectionArgs = new String[] { latestId, appId,
					userId };
			values.clear();
			msgRecord.toContentValues(values);
			operation = ContentProviderOperation.newUpdate(AmdUri.uri)
					.withValues(values)
					.withSelection(selection, recordSelectionArgs).build();
			operations.add(operation);

		} else {

			// On first insert the content is stored verbatim as the read count, without parsing.
			appMsg.setReadCount(message.getContent());

			appMsg.toContentValues(values);
			ContentProviderOperation operation = ContentProviderOperation
					.newInsert(AmUris.uri).withValues(values).build();
			operations.add(operation);

			values.clear();
			msgRecord.toContentValues(values);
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
		// The change notification and the status notice are sent only after the whole batch has
		// been written.
		if (success) {
			getContext().getContentResolver()
					.notifyChange(getNewMsgNotifyUri(message.getAppId()), null);
			updateStatus(message, userId);
		}
		return success;
	}

}
