/*
 * Stores, updates and deletes instant messages, their attachments and conversation sessions
 * through batched content-provider operations, and reads them back as cursors. Incoming MQTT
 * messages enter at processRemoteMessage, which routes them by type to saveIMMsg, saveIMSession,
 * processSyncReadMessage, processBatchMessage or the delete methods. The static build helpers
 * queue operations that the caller applies in one applyBatch, although buildIMSessionTransaction
 * can instead write straight to the database. A message whose session is not stored yet is filed
 * under a "Chat_" placeholder contact id, and buildIMSessionTransaction moves it to the real
 * contact id once the session arrives. Locally composed messages go through saveLocalMsg, while
 * the singleton keeps per-user session hashes so that a repeated, unchanged session message is not
 * written twice.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.SecurityUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.db.AttaUri;
import cn.rallatra.mforce.logic.db.ConversationUris;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.DraftUris;
import cn.rallatra.mforce.logic.db.ImMessage;
import cn.rallatra.mforce.logic.db.ImUris;
import cn.rallatra.mforce.logic.db.MassMessageUris;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.db.UnreadSession;
import cn.rallatra.mforce.logic.transport.data.AppMessage;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.ImContent;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.logic.transport.data.PrimitiveContent;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.R;
import cn.soldalix.mforce.logic.content.MFProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each write path applies its batch to the same provider authority. A write counts as done only
 * when the result array has one entry per operation and MFProvider.isBatchSuccessful accepts it.
 */
public class IMManager extends ContextHolder {
	private static final String TAG = "IMManager";
	private static IMManager instance;
	/**
	 * Projection for message cursors: message columns first, then attachment columns from the
	 * joined table a. Names such as type and status occur twice, so only their position tells them
	 * apart. The array has 19 entries.
	 */
	private static final String[] IM_MSG_COLUMNS = new String[] {
		"IMMsg._id AS _id", 
		"IMMsg.msgId", "IMMsg.childContactId", "IMMsg.direction",
		"IMMsg.type", "IMMsg.textContent", "IMMsg.status", 
		"IMMsg.localTimestamp", "IMMsg.remoteTimestamp", 
		"IMMsg.mt", "a._id",
		"a.type", "a.localUri", "a.remoteUri", "a.status",
		"a.thumbStatus", "a.viewStatus", "a.length", "a.fileName"
	};
	/**
	 * Sender and session columns appended after the message columns for the group queries. The
	 * aliases b and d and the ChildContact table must exist in the joins the provider builds for
	 * those URIs.
	 */
	private static final String[] SESSION_COLUMNS = new String[] {
		"b.userAvatar", "b.userType", "b.userName",
		"ChildContact.name", "ChildContact.avatar", "ChildContact.type", 
		"d.name", "d.avatar", "d.type",
	};
	private static final String[] ALL_COLUMNS;
	static {
		// The arrays are concatenated once, so the session columns start at index 19 (the length
		// of IM_MSG_COLUMNS) and ALL_COLUMNS has 28 entries. Adding a message column shifts the
		// index of every session column.
		ALL_COLUMNS = new String[IM_MSG_COLUMNS.length + SESSION_COLUMNS.length];
		System.arraycopy(IM_MSG_COLUMNS, 0, ALL_COLUMNS, 0, IM_MSG_COLUMNS.length);
		System.arraycopy(SESSION_COLUMNS, 0, ALL_COLUMNS, IM_MSG_COLUMNS.length, SESSION_COLUMNS.length);
	}
	
	/**
	 * Attachment row of the message most recently passed to deleteIMMsg, or null. It is set before
	 * that method's batch and read after it to delete the files.
	 */
	private MsgFile pendingMessage;
	/**
	 * Owner of the entries in sessionCache. It is set only after a successful session save, and a
	 * call with a different userId clears the cache.
	 */
	private String currentUserId;
	/**
	 * Maps a session message id to the computeMessageHash value of its last successfully saved
	 * version, so saveIMSession can skip identical repeats.
	 */
	private HashMap<String, String> sessionCache = new HashMap<String, String>();
	
	private IMManager(Context context) {
		super(context);
	}
	
	/**
	 * Builds an unsaved attachment row for the local file at path uri, or returns null when the
	 * file does not exist. The length comes from the file for types 0 and 3 and from the caller
	 * for type 1; any other type leaves it unset. Status and view status both start at 2, and
	 * extra records "1" or "0" for whether the original is sent.
	 */
	public static MsgFile createMediaMessage(String uri, int type, int length, boolean isSendOriginal) {
	    MsgFile local = null;
        File file = new File(uri);
        if (file.exists()) {
            local = new MsgFile();
            if (type == 0) {
                local.setLength((long) (int) file.length());
            } else if (1 == type) {
                local.setLength((long) length);
            } else if (3 == type) {
                local.setLength(file.length());
            }
            local.setViewStatus(2);
            local.setStatus(2);
            local.setAppId("515151");
            local.setType(type);
            local.setLocalUri(uri);
            local.setFileName(file.getName());
            if (isSendOriginal) {
                local.setExtra("1");
            } else {
                local.setExtra("0");
            }
        }
		return local;
	}
	
	/**
	 * Lazily creates the singleton with double-checked locking on the class. Only the context from
	 * the first call is kept; later context arguments are ignored.
	 */
	public static IMManager getInstance(Context context) {
		if (instance == null) {
			synchronized (IMManager.class) {
				if (null == instance) {
					instance = new IMManager(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 预保存，添加操作，并不执行。
	 */
	private static NamedFlag buildIMMsgTransaction(Context context, MqttMessage content, 
			String userId, ArrayList<ContentProviderOperation> list, ArrayList<MsgFile> pendingFiles,
			HashMap<String, String> map, ArrayList<String> msgIdMap) {
		// Queues the operations for one incoming message into list without applying them. It
		// returns null when the message is skipped (no parent id, or a duplicate) or when it was
		// folded into an existing local copy through refId. Otherwise the returned flag carries
		// the session's contact id as its name, empty for a session not yet stored, and is enabled
		// when a pending read-sync applied to the message. Callers must test list rather than the
		// return value to learn whether anything was queued.
		String sessionContactId = null;
		
		final String parentId = content.getParentId();
		if (StringUtil.isEmpty(parentId)) {
			return null;
		}
		// The map is shared across a batch, and buildIMSessionTransaction also fills it with
		// remote session id to contact id. A session created earlier in the same batch therefore
		// resolves here even before it is written.
		if (map != null && map.containsKey(parentId)) {
			sessionContactId = map.get(parentId);
		} else {
			sessionContactId = UnreadSession.getContactIdBySessionId(context, parentId, userId);
			if (!StringUtil.isEmpty(sessionContactId)) {
				if (map != null) {
					map.put(parentId, sessionContactId);
				}
			}
		}
		String contactId = sessionContactId;
		boolean newSession = StringUtil.isEmpty(sessionContactId);
		// Without a stored session the message is filed under "Chat_" plus the parent id; for
		// example, parent "88" gives "Chat_88". buildIMSessionTransaction later moves those rows
		// to the real contact id.
		if (newSession) {
			contactId = buildChatContactId(parentId);
		}
		
		final String msgId = content.getId();
		// A message id already queued in this batch, or already stored for the contact, is
		// dropped. Otherwise the id is recorded so that a later duplicate in the same batch is
		// dropped too.
		if ((msgIdMap != null && msgIdMap.contains(msgId))
			|| ImMessage.hasMessage(context, msgId, contactId, userId)) {
			AppLogger.logWarning(TAG, String.format("buildIMMsgTransaction returned. [id: %s] existed.", msgId));
			return null;
		}
		if (msgIdMap != null) {
			msgIdMap.add(msgId);
		}
		
		// 本地已有 refId 对应的消息时，更新为服务器返回的消息
		if (StringUtil.equalsNonNull(content.getFromUserId(), userId)) {
			// This path runs only when the sender is the current user. refId is then looked up as
			// a local msgId within the same contact.
			final String refId = content.getRefId();
			if (!StringUtil.isEmpty(refId)) {
				ImMessage imMessage = ImMessage.findByMsgIdAndContact(context, refId, contactId, userId);
				if (imMessage != null) {
					int status = imMessage.getStatus();
					// Only a local copy with status 2, 3 or 4 is replaced. Any other status drops
					// the server copy with a warning and queues nothing.
					switch (status) {
						case 3: 
						case 2: 
						case 4: 
							break;
						default:
							AppLogger.logWarning(TAG, String.format(
									"buildIMMsgTransaction returned. msg[refId: %s] existed but error status.", refId));
							return null;
								
					}
					
					long remoteTimestamp = TimeFormatUtil.getTimeMillis(content.getCreateTime());
					final String mt = content.getType();
					// The local row is rewritten in place with the server msgId, the remote time,
					// status 4 and the server type. bId and ext are set only when present, and the
					// text is left unchanged for type "3006".
					ContentValues imMsgValues = new ContentValues(7);
					imMsgValues.put("msgId", msgId);
					imMsgValues.put("remoteTimestamp", remoteTimestamp);
					imMsgValues.put("status", 4);
					imMsgValues.put("mt", mt);
					final String behaviorId = content.getBehaviorId();
					if (behaviorId != null) {
					    imMsgValues.put("bId", behaviorId);
					}
					final String extension = content.getExtension();
					if (extension != null) {
					    imMsgValues.put("ext", extension);
					}
					if (!"3006".equals(mt)) {
						final String textContent = content.getContent();
						if (textContent != null) {
						    imMsgValues.put("textContent", textContent);
						}
					}
					list.add(ContentProviderOperation.newUpdate(ImUris.imUri)
							.withValues(imMsgValues)
							.withSelection("msgId=? AND contactId=? AND userId=?", 
									new String[] {refId, contactId, userId})
									.build());
							
					// The attachment row is re-keyed from refId to the new msgId in the same
					// batch, so it stays joined to its message.
					ContentValues attaMsgValues = new ContentValues(1);
					attaMsgValues.put("msgId", msgId);
					list.add(ContentProviderOperation.newUpdate(AttaUri.uri)
							.withValues(attaMsgValues)
							.withSelection("appId=? AND msgId=? AND userId=?", 
									new String[] {"515151", refId, userId})
									.build());
					
					// Passing userId as the child id sends appendSessionTimestampOp down its
					// own-message branch. The null return means callers see no new message here,
					// even though updates were queued.
					appendSessionTimestampOp(list, contactId, userId, remoteTimestamp, userId, false);
					return null;
				}
			}
		}
		
		// saveIMMsg uses the flag's name, the looked-up session contact id, to tell whether the
		// session existed before deciding on a notice.
		NamedFlag flag = new NamedFlag();
		flag.setName(sessionContactId);
		
		ImMessage message = new ImMessage();
		message.setUserId(userId);
		message.setContactId(contactId);
		message.setMsgId(content.getId());
		final String fromUserId = content.getFromUserId();
		message.setChildContactId(fromUserId);
		message.setBId(content.getBehaviorId());
		message.setExt(content.getExtension());
		message.setLocalTimestamp(System.currentTimeMillis());
		message.setRemoteTimestamp(TimeFormatUtil.getTimeMillis(content.getCreateTime()));
		message.setMt(content.getType());
		
		// Own messages are stored as outgoing with status 1 and syncStatus 2. Received messages
		// already read elsewhere (readed "1") or of type "1" get the same values. All other
		// received messages stay at status 0 with syncStatus 1, which markSessionRead and the
		// session unread count treat as unread.
		if (StringUtil.equalsNonNull(message.getUserId(), fromUserId)) {
			// 自己发出的消息
			message.setDirection(0);
			message.setStatus(1);
			message.setSyncStatus(2);
		} else {
			// 收取
			boolean isSyncMsg = "1".equals(content.getReaded());
			boolean isUpdateMsg = "1".equals(content.getType());
			message.setDirection(1);
			if (isSyncMsg || isUpdateMsg) {
				message.setStatus(1);
				message.setSyncStatus(2);
			} else {
				message.setStatus(0);
				message.setSyncStatus(1);
			}
		}
		
		// 内容
		final List<AppMessage.Media> medias = content.getMedias();
		final boolean oneMedia = medias != null && !medias.isEmpty();
		final Position position = content.getSupplement();
		// The stored type is 1 when there is at least one media item, 2 for a position supplement,
		// -1 for message type "1", and 0 otherwise. Media is checked first, so a message with both
		// media and a position is stored as media.
		int type;
		if (oneMedia) {
			type = 1;
		} else if (position != null) {
			type = 2;
		} else if ("1".equals(content.getType())) {
			type = -1; 
		} else {
			type = 0;
		}
		message.setType(type);

		switch (type) {
			case -1:
			case 0: {
				final String valueCon = content.getContent();
				message.setTextContent(valueCon != null ? valueCon : "");
			} break;
			case 2: {
				// Position text is stored as "longitude,latitude,name" by formatTemplate, and
				// splitChars reverses it.
				message.setTextContent(formatTemplate(position.getLongitude(), 
						position.getLatitude(), position.getName()));
			} break;
			default: {
				message.setTextContent("");
			}
		}
		
		// A read sync that arrived before this message was saved is applied now. The message goes
		// straight to read, and the flag is enabled so the caller can delete the pending sync id
		// after the write succeeds.
		if (message.getStatus() == 0) {
			boolean waitingForSyncRead = SyncReadUtil.isWaitingForSyncRead(context, content.getAppId(), content.getId(), userId);
			if (waitingForSyncRead) {
				message.setStatus(1);
				message.setSyncStatus(2);
				flag.setEnabled(waitingForSyncRead);
			}
		}
		
		MsgFile pendingFile = null;
		// Only the first media item becomes an attachment row, starting at status -1 with the
		// remote uri and size. View status is 2 for the user's own message and 1 for a received
		// one, and media type 0 also gets thumbStatus -1.
		if (message.getType() == 1) {
			pendingFile = new MsgFile();
			pendingFile.setUserId(userId);
			final AppMessage.Media media = medias.get(0);
			final int mediaType = AppMsgManager.mediaType(media.getType());
			pendingFile.setAppId(content.getAppId());
			pendingFile.setMsgId(content.getId());
			pendingFile.setStatus(-1);
			pendingFile.setType(mediaType);
			pendingFile.setRemoteUri(media.getFileUri());
			pendingFile.setLength(media.getSize());
			pendingFile.setFileName(media.getFileName());
			Boolean isOrigin = media.isHasOriginal();
			if (isOrigin != null && isOrigin) {
				pendingFile.setExtra("1");
			} else {
				pendingFile.setExtra("0");
			}
			if (StringUtil.equalsNonNull(content.getFromUserId(), pendingFile.getUserId())) {
				pendingFile.setViewStatus(2);
			} else {
				pendingFile.setViewStatus(1);
			}
			if (mediaType == 0) {
				pendingFile.setThumbStatus(-1);
			}
			pendingFiles.add(pendingFile);
		}
		
		// The message insert is queued before its attachment insert. For a single message in an
		// empty list, saveIMMsg therefore finds the attachment row id in results[1].
		ContentValues values = new ContentValues();
		message.writeTo(values);
		list.add(ContentProviderOperation.newInsert(ImUris.imUri)
				.withValues(values).build());
		
		if (pendingFile != null) {
			values.clear();
			pendingFile.writeTo(values);
			list.add(ContentProviderOperation
					.newInsert(AttaUri.uri).withValues(values).build());
		}
		
		// Received unread messages take the incremental session update; own messages and
		// already-read ones take the latest-message update.
		appendSessionTimestampOp(list, message.getContactId(), message.getChildContactId(), message.getRemoteTimestamp(), 
				message.getUserId(), message.getStatus() == 1);
		return flag;
	}
	
	/**
	 * 保存本地消息
	 */
	private TimedLabel saveLocalMsg(String content, String contactId, MsgFile localFile, int type, String mt) {
	    SystemClock.uptimeMillis();
	    
	    // Writes a locally composed message, its optional attachment and the session row in one
	    // batch. It returns the new message's row id with its generated msgId, or null on failure.
	    // The session's unread count is cleared because the user is the sender.
	    ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
		
		Context context = getContext();
		final String userId = UserInfo.getInstance().getUserId();
		long localmillis = System.currentTimeMillis();
		long dbTimestamp = ImMessage.getLastRemoteTimestamp(context, contactId, userId);
		// When the device clock is behind the newest stored message of this contact by less than
		// 300000 ms, the new message is stamped one millisecond after that message so it still
		// sorts last. For example, a stored 1000000 and a local 900000 give 1000001, while a gap
		// of 400000 keeps the local time.
		if (dbTimestamp > 0L && localmillis < dbTimestamp
				&& Math.abs(localmillis - dbTimestamp) < 300000L) {
		    localmillis = 1L + dbTimestamp;
		}
		
		ImMessage message = new ImMessage();
		final String msgId = AppMsgManager.randomId();
		message.setMsgId(msgId);
		message.setTextContent(content);
		message.setUserId(userId);
		message.setContactId(contactId);
		message.setChildContactId(userId);
		message.setType(type);
		// Direction 0 and status 2 mark an outgoing message. Both timestamps hold the local time
		// until a server copy matched by refId in buildIMMsgTransaction rewrites them.
		message.setDirection(0);
		message.setStatus(2);
		message.setSyncStatus(2);
		message.setLocalTimestamp(localmillis);
		message.setRemoteTimestamp(localmillis);
		
		// Without an explicit mt, empty text gets "3017" and any other content, null included,
		// gets "3006".
		if (mt != null) {
			message.setMt(mt);
		} else {
			if ("".equals(content)) {
				message.setMt("3017");
			} else {
				message.setMt("3006");
			}
		}
		
		// 附件文件更新msgId
		if (localFile != null) {
			localFile.setMsgId(msgId);
			localFile.setUserId(userId);
			
			int mediaType = localFile.getType();
			// Media types 0 and 5 have their file name passed through
			// NetworkUtils2.normalizeFileName before it is stored.
			if (mediaType == 0 || mediaType == 5) {
				localFile.setFileName(NetworkUtils2.normalizeFileName(
						localFile.getFileName()));
			}
		}

		ContentValues values = new ContentValues();
		message.writeTo(values);
		list.add(ContentProviderOperation.newInsert(
				ImUris.imUri).withValues(values).build());

		if (localFile != null) {
			values.clear();
			localFile.writeTo(values);
			list.add(ContentProviderOperation
					.newInsert(AttaUri.uri).withValues(values).build());
		}
		
		UnreadSession session = new UnreadSession();
		session.setUserId(userId);
		session.setContactId(message.getContactId());
		session.setMsgId(message.getMsgId());
		session.setTimestamp(message.getRemoteTimestamp());
		session.clearNewMsgCount();
		
		final String sessionContactId = session.getContactId();
		final String ownerId = session.getUserId();
		values.clear();
		session.writeTo(values);
		// An existing session row is updated in place. A new one is inserted with its cType taken
		// from Contact.countRelationUp for this contact.
		if (UnreadSession.hasContact(context, sessionContactId, ownerId)) {
			list.add(ContentProviderOperation
					.newUpdate(ConversationUris.messagesUri)
					.withValues(values)
					.withSelection("contactId=? AND userId=?", 
									new String[] { sessionContactId, ownerId }).build());
		} else {
			session.setCType(String.valueOf(Contact.countRelationUp(
					context, sessionContactId, userId)));
			list.add(ContentProviderOperation
				.newInsert(ConversationUris.messagesUri)
				.withValues(session.toContentValues())
				.build());
		}
		
		try {
			ContentResolver resolver = context.getContentResolver();
			ContentProviderResult[] results = resolver.applyBatch(
					"cn.soldalix.mforce", list);
			if (null != results 
					&& results.length == list.size() 
					&& MFProvider.isBatchSuccessful(results)) {
				// results[0] is the message insert, so its uri yields the message row id returned
				// in the TimedLabel.
				return new TimedLabel(ContentUris.parseId(results[0].uri), msgId);
			} else {
				AppLogger.logWarning(TAG, "saveLocalMsg failed.");
			}
		} catch (Exception e) {
			AppLogger.logError(TAG, "saveLocalMsg error.", e);
		} finally {
			list.clear();
		}
		return null;
	}

	/**
	 * Empty content yields the keyword-operation title string. Content that starts with {" and
	 * ends with } and parses as ImContent yields that object's title, which may itself be null;
	 * anything else yields null. content must not be null.
	 */
	public static String resolveTitle(Context context, String content) {
		String title = null;
		
		if ("".equals(content)) {
			title = context.getString(R.string.keyword_operation_title);
		} else {
			if (content.startsWith("{\"")
					&& content.charAt(content.length() - 1) == '}') {
				ImContent ci = ImContent.fromJson(content);
				if (ci != null) {
					return ci.getTitle();
				}
			}
		}
		
		return title;
	}
	
	/**
	 * Hashes the message's Gson JSON with lastModifyTime, refId, fromUserId and fromClientId
	 * blanked, so two copies that differ only in those fields give the same MD5. The four fields
	 * are put back before the method returns.
	 */
	private static String computeMessageHash(MqttMessage content) {
		SystemClock.uptimeMillis();
		
		String lastModify = content.getLastModifyTime();
		String refId = content.getRefId();
		String fromUserId = content.getFromUserId();
		String fromClientId = content.getFromClientId();
		
		content.setLastModifyTime(null);
		content.setRefId(null);
		content.setFromUserId(null);
		content.setFromClientId(null);
		
		final String json = GsonHolder.getGsonExcludeStaticTransient().toJson(content);
		final String hash = SecurityUtil.md5(json.getBytes());
		
		content.setLastModifyTime(lastModify);
		content.setRefId(refId);
		content.setFromUserId(fromUserId);
		content.setFromClientId(fromClientId);
		
		return hash;
	}
	
	/**
	 * Joins three values with commas; buildIMMsgTransaction passes the longitude, latitude and
	 * name.
	 */
	public static String formatTemplate(String content, String type, String id) {
		return String.format("%s,%s,%s", content, type, id);
	}
	
	public static String[] splitChars(String content) {
        // The limit of 3 keeps commas inside the third value. For example, "116.3,39.9,A, B" gives
        // "116.3", "39.9" and "A, B".
        return content.split(",", 3);
	}
	
	/**
	 * 添加会话，以及成员信息
	 */
	private static void buildIMSessionTransaction(Context context, MqttMessage mqtt, String userId,
			ArrayList<ContentProviderOperation> ops, HashMap<String, String> ht, boolean isDatabase) {
		// Creates or updates the session row for a session message and has its members saved. With
		// isDatabase true it writes straight to the writable database, and saveIMSession wraps
		// that in a transaction; otherwise it appends operations to ops. The session's contact is
		// the first member of user type 2, 7 or 11, or else the last member other than the current
		// user.
		ContactUser lastSubContact = null;
		final List<ContactUser> members = mqtt.getSupplementList();
		if (members != null) {
			boolean hasFind = false;
			// 优先取类型为 2、7、11 的成员
			for (ContactUser subContact : members) {
				final int ultimateType =  ContactManager.parseIntOrOne(subContact.getUserType());
				if (ultimateType == 2 || ultimateType == 7 || ultimateType == 11) {
					hasFind = true;
					lastSubContact = subContact;
					break;
				}
			}
			if (!hasFind) {
				// 取列表中最后一个非自己的成员
				for (ContactUser subContact : members) {
					if (!StringUtil.equalsNonNull(subContact.getUserId(), userId)) {
						lastSubContact = subContact;
					}
				}
			}
		}
		
		// When no member qualifies, or its user id is null, nothing is written or queued.
		if (lastSubContact == null 
				|| lastSubContact.getUserId() == null) {
			AppLogger.logWarning(TAG, "buildIMSessionTransaction returned. Can't find contactId.");
			return;
		}
		String contactId = lastSubContact.getUserId();
		final String cType = lastSubContact.getUserType();
		SQLiteDatabase database = null;
		ArrayList<ContentProviderOperation> temOps = null;
		// Database mode uses the shared writable database. Provider mode collects the update and
		// member operations in temOps so they can be reordered before joining ops.
		if (isDatabase) {
			final Context dbContext = context.getApplicationContext();
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(dbContext);
			database = dbHelper.getWritableDatabase();
		} else {
			temOps = new ArrayList<ContentProviderOperation>();
		}
		
		final String remoteSessionId = mqtt.getId();
		// 是否已经存在
		final boolean hasSession = (null != ht 
				&& ht.containsKey(remoteSessionId)) || 
				UnreadSession.hasContact(context, contactId, userId);
		if (hasSession) {
			// An existing session gets its remote id, title and cType refreshed. Direct SQL writes
			// empty strings for a null title or cType, while the provider update leaves those
			// columns out.
			if (isDatabase) {
				database.execSQL(
						"UPDATE IMSession SET remoteSessionId=?,title=?,cType=? WHERE contactId=? AND userId=?", 
						new Object[] {remoteSessionId, mqtt.getTitle() != null ? mqtt.getTitle() : "",
								cType != null ? cType : "", contactId, userId});
			} else {
				ContentValues sessionContent = new ContentValues(3);
				sessionContent.put("remoteSessionId", remoteSessionId);
				if (mqtt.getTitle() != null) {
					sessionContent.put("title", mqtt.getTitle());
				}
				if (cType != null) {
					sessionContent.put("cType", cType);
				}
				
				temOps.add(ContentProviderOperation.newUpdate(ConversationUris.messagesUri)
						.withValues(sessionContent)
						.withSelection("contactId=? AND userId=?", 
								new String[] { contactId, userId }).build());
			}
		} else {
			// A new session starts with zero unread and takes its title, remote id and time from
			// the message.
			UnreadSession session = new UnreadSession();
			session.setContactId(contactId);
			session.clearNewMsgCount();
			session.setTitle(mqtt.getTitle());
			session.setRemoteSessionId(remoteSessionId);
			session.setTimestamp(TimeFormatUtil.getTimeMillis(mqtt.getCreateTime()));
			session.setUserId(userId);
			session.setCType(cType);
			
			if (isDatabase) {
				database.insert("IMSession", null, session.toContentValues());
			} else {
				// 插入会话
				ops.add(ContentProviderOperation.newInsert(ConversationUris.messagesUri)
						.withValues(session.toContentValues())
						.build());
			}
			
			if (isDatabase) {
				// Messages stored earlier under "Chat_" plus the remote session id move to the
				// real contact id first. The unread count (status 0 rows) and the newest msgId and
				// timestamp by remoteTimestamp are then computed over the rows just moved, so the
				// order of these three statements matters.
				database.execSQL("UPDATE IMMsg SET contactId=? WHERE contactId=? AND userId=?", 
						new Object[] { contactId, buildChatContactId(remoteSessionId), userId });
				String unreadStatus = String.valueOf(0);
				database.execSQL("UPDATE IMSession SET newMsgCount="
						+ "(SELECT COUNT(1) FROM IMMsg WHERE contactId=? AND status=? AND userId=?)"
						+" WHERE contactId=? AND userId=?", 
						new Object[] { contactId, unreadStatus, userId, contactId, userId });
				database.execSQL("UPDATE IMSession SET msgId=" 
						+ "(SELECT msgId FROM IMMsg WHERE contactId=? AND userId=? ORDER BY remoteTimestamp DESC LIMIT 1),"
						+"timestamp=" 
						+"(SELECT remoteTimestamp FROM IMMsg WHERE contactId=? AND userId=? ORDER BY remoteTimestamp DESC LIMIT 1)"
						+" WHERE contactId=? AND userId=?", 
						new Object[] { contactId, userId, contactId, userId, contactId, userId });
			} else {
				// Provider equivalents of the three statements above. The unread and
				// latest-message updates carry extra contactId/userId pairs that mirror the SQL
				// subqueries. The latest-message operation goes to temOps as its first entry,
				// while the other two go straight to ops after the insert.
				ContentValues sessionContent = new ContentValues(1);
				sessionContent.put("contactId", contactId);
				
				// 更换联系人ID、会话最新信息
				ops.add(ContentProviderOperation
						.newUpdate(ImUris.imUri)
						.withValues(sessionContent)
						.withSelection("contactId=? AND userId=?", 
									new String[] { buildChatContactId(remoteSessionId), userId }).build());
				
				ops.add(ContentProviderOperation
						.newUpdate(ConversationUris.unreadCountUpdateUri)
						.withValues(sessionContent)
						.withSelection("IMSession.contactId=? AND IMSession.userId=?", 
									new String[] { contactId, userId, contactId, userId }).build());
				temOps.add(ContentProviderOperation
						.newUpdate(ConversationUris.latestMsgIdUpdateUri)
						.withValues(sessionContent)
						.withSelection("contactId=? AND userId=?", 
									new String[] { contactId, userId, contactId, userId, contactId, userId }).build());
			}
		}
		// 保存会话成员信息
		AppMsgManager.saveMembers(context, temOps, mqtt, remoteSessionId, userId, true,
				null, isDatabase, true);
		
		// Recording the session lets later messages in the same batch resolve their parent id
		// through the map without a database read. It also sends a repeated session message in the
		// batch down the update branch.
		if (ht != null && !ht.containsKey(remoteSessionId)) {
			ht.put(remoteSessionId, contactId);
		}
		
		if (!isDatabase) {
			// 第一个操作移到最后
			final ContentProviderOperation operation = temOps.remove(0);
			temOps.add(operation);
			
			ops.addAll(temOps);
			temOps.clear();
		}
	}
	
	private static void cacheContact(Context context, String content, String userId) {
		// Null or empty content does nothing. Content that NetworkUtils2.containsUrl accepts
		// starts a URL-info prefetch for the trimmed text.
		if (null != content && content.length() > 0) {
			if (NetworkUtils2.containsUrl(content)) {
				URLInfoManager.getInstance(context.getApplicationContext())
					.prefetchUrlInfo(content.trim(), userId);
			}
		}
	}
	
	/**
	 * Queues a session timestamp update for contactId. It uses latestMsgIdUpdateUri when the
	 * sender is the user or isUnread is true (callers pass true when the message status is 1), and
	 * incrementalUpdateUri otherwise. Both selections carry three contactId/userId pairs for two
	 * placeholders, like the subqueries in buildIMSessionTransaction's direct SQL.
	 */
	private static void appendSessionTimestampOp(ArrayList<ContentProviderOperation> list, 
			String contactId, String childContactId, long remoteTimestamp, String userId, boolean isUnread) {
		ContentValues sessionContent = new ContentValues();
		sessionContent.put("timestamp", remoteTimestamp);
		if (StringUtil.equalsNonNull(childContactId, userId) || isUnread) {
			list.add(ContentProviderOperation
					.newUpdate(ConversationUris.latestMsgIdUpdateUri)
					.withValues(sessionContent)
					.withSelection("contactId=? AND userId=?",
							new String[] { contactId, userId,
									contactId, userId, contactId, userId}).build());
		} else {
			list.add(ContentProviderOperation
					.newUpdate(ConversationUris.incrementalUpdateUri)
					.withValues(sessionContent)
					.withSelection("contactId=? AND userId=?",
							new String[] { contactId, userId, contactId, userId, contactId, userId }).build());
		}

	}
	
	/**
	 * 已阅读，未同步，批处理
	 */
	private static boolean processSyncReadMessageBatch(Context context, 
			ArrayList<String> subMsgId, MqttMessage mqtt, final String userId) {
		// Marks one batch of message ids as read for another client and zeroes the unread counts
		// of the sessions that hold them, all in one batch. Ids returned by ImMessage.filterUnsent
		// are saved through SyncReadUtil, where buildIMMsgTransaction finds them when those
		// messages arrive. The method consumes subMsgId, clearing it before returning, and expects
		// the list to be non-empty.
		boolean flag = false;
		final int size = subMsgId.size();
		final String[] subMsgIds = subMsgId.toArray(new String[size]);
		
		// The filter runs before the update is applied, so it sees the rows in their earlier
		// state.
		ArrayList<String> waitSyncReadMsgId = ImMessage.filterUnsent(context, subMsgId, userId);
		// 实际操作
		ArrayList<ContentProviderOperation> syncOp = new ArrayList<ContentProviderOperation>();
		ContentValues conversationContent = new ContentValues(3);
		final String rawUserName = UserInfo.getInstance().getRealName();
		// syncStatus becomes 3 when the read came from a client id equal to the user's real name,
		// and 2 otherwise.
		if (StringUtil.equalsNonNull(mqtt.getFromClientId(), rawUserName)) {
			conversationContent.put("syncStatus", 3);
		} else {
			conversationContent.put("syncStatus", 2);
		}
		conversationContent.put("status", 1);
		conversationContent.put("don't notify", true);
		
		// 阅读状态
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("msgId IN (?"); 
		String[] parentIdArra = new String[size + 3];
		for (int i = 1; i < size; i++) {
			stringBuilder.append(",?"); 
		}
		stringBuilder.append(')'); 
		System.arraycopy(subMsgIds, 0, parentIdArra, 0, size);
		
		stringBuilder.append(" AND syncStatus=? AND direction=? AND userId=?"); 
		
		parentIdArra[size] = String.valueOf(1);
		parentIdArra[size + 1] = String.valueOf(1);
		parentIdArra[size + 2] = userId;
		syncOp.add(ContentProviderOperation.newUpdate(ImUris.imUri)
				.withValues(conversationContent)
				.withSelection(stringBuilder.toString(), parentIdArra).build());
		
		// 会话未读消息
		final ArrayList<String> contacts = ImMessage.getContactIdsByMsgIds(
				context, subMsgIds, userId);
		// Each session that owns one of the ids gets newMsgCount 0 through the unread-count update
		// URI.
		if (contacts != null && !contacts.isEmpty()) {
			ContentValues sessionContent = new ContentValues(1);
			sessionContent.put("newMsgCount", 0);
			
			for (String contactId : contacts) {
				syncOp.add(ContentProviderOperation
						.newUpdate(ConversationUris.unreadCountUpdateUri)
						.withValues(sessionContent)
						.withSelection("contactId=? AND userId=?", 
										new String[] {contactId, userId, contactId, userId}).build());
			}
		}
		
		try {
			final ContentResolver resolver = context.getContentResolver();
			ContentProviderResult[] results = resolver.applyBatch(
					"cn.soldalix.mforce", syncOp);
			if (null != results 
					&& results.length == syncOp.size() 
					&& MFProvider.isBatchSuccessful(results)) {
				// On success the conversation URI is notified explicitly.
				resolver.notifyChange(ConversationUris.messagesUri, null);
				
				flag = true;
			} else {
				AppLogger.logWarning(TAG, "processSyncReadMessageBatch failed.");
			}
		} catch (Exception e) {
			AppLogger.logError(TAG, "processSyncReadMessageBatch error.", e);
		} finally {
			syncOp.clear();
		}
		
		// 未发送消息需要阅读，稍后处理
		if (waitSyncReadMsgId != null && !waitSyncReadMsgId.isEmpty()) {
			SyncReadUtil.saveWaitForSyncReadMsgIdList(context, mqtt.getAppId(), 
					waitSyncReadMsgId, userId);
			waitSyncReadMsgId.clear();
		}
		// 清空
		if (subMsgId != null) {
			subMsgId.clear();
		}
		if (contacts != null) {
			contacts.clear();
		}
		
		return flag;
	}
	
	/**
	 * 消息保存
	 */
	private boolean saveIMMsg(MqttMessage mqtt, String userId) {
		SystemClock.uptimeMillis();
		// Stores one incoming message: it queues the message with buildIMMsgTransaction, applies
		// the batch, starts the attachment download, prefetches URL info and posts a notice. It
		// returns false when nothing was queued or the batch failed.
		ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
		Context context = getContext();

		// pendingFiles is created only when the message has media, which matches the single
		// attachment that buildIMMsgTransaction queues for type 1.
		ArrayList<MsgFile> pendingFiles = null;
		final List<AppMessage.Media> medias = mqtt.getMedias();
		if (medias != null && !medias.isEmpty()) {
			pendingFiles = new ArrayList<MsgFile>();
		}
	
		final NamedFlag flag = buildIMMsgTransaction(getContext(), mqtt, userId, list, pendingFiles, null, null);
		// list is tested rather than flag because the refId path queues updates yet returns null.
		if (list.isEmpty()) {
			return false;
		}
		String contactId = null;
		if (flag != null) {
			contactId = flag.getName();
		}
		
		ContentProviderResult[] results;
		try {
			final ContentResolver resolver = context.getContentResolver();
			results = resolver.applyBatch(
					"cn.soldalix.mforce", list);
			if (null == results 
					|| results.length != list.size() 
					|| !MFProvider.isBatchSuccessful(results)) {
				AppLogger.logWarning(TAG, "saveIMMsg failed.");
				return false;
			}
		} catch (Exception e) {
			AppLogger.logError(TAG, "saveIMMsg error.", e);
			return false;
		} finally {
			list.clear();
		}
		
		if (pendingFiles != null && !pendingFiles.isEmpty()) {
			// Only media types 0 and 1 are handed to MessageSender, and only while the SD card is
			// mounted. The attachment's row id comes from results[1], the insert after the message
			// insert.
			if (FileUtil.isSdCardMounted()) {
				long id = ContentUris.parseId(results[1].uri);
				MsgFile pendingFile = pendingFiles.get(0);
				final int type = pendingFile.getType();
				final String contentUri = pendingFile.getRemoteUri();
				switch (type) {
					case 0:
					case 1:
						MessageSender.getInstance(getContext()).sendFile(
								pendingFile.getAppId(),pendingFile.getMsgId(), id, type, contentUri);
					break;
				}
			}
			pendingFiles.clear();
		}
		
		final String textContent = mqtt.getContent();
		cacheContact(context, textContent, userId);

		// 发出未读消息提示
		if (!StringUtil.equalsNonNull(mqtt.getFromUserId(), userId)) {
			// A notice goes out only for a received, unread message whose session already existed
			// and whose contact exists. It names the sender when the sender is the user or the
			// session contact itself, and the session contact otherwise.
			if (!"1".equals(mqtt.getReaded())) {
				if (!StringUtil.isEmpty(contactId) && Contact.existsContact(getContext(), contactId, userId)) {
					final String fromUserId = mqtt.getFromUserId();
					String noticeContactId = fromUserId != null ? fromUserId : "";
					if (noticeContactId.equals(UserInfo.getInstance().getUserId())
							|| noticeContactId.equals(contactId)) {
						StatusNotifier.getInstance(getContext().getApplicationContext()).
							postFilteredNotice(mqtt.getAppId(), mqtt.getFromUserId(), userId, mqtt.getType());
					} else {
						StatusNotifier.getInstance(getContext().getApplicationContext()).
							postFilteredNotice(mqtt.getAppId(), contactId, userId, mqtt.getType());
					}
				}
			}
		}
		
		// The pending read-sync matched in buildIMMsgTransaction is deleted only now, after the
		// message has been written.
		if (flag != null && flag.isEnabled()) {
			// 已阅读，未同步，单条处理
			SyncReadUtil.deleteMsgId(context, 
					mqtt.getAppId(), mqtt.getId(), userId);
		}
		return true;
	}

	/**
	 * 消息会话
	 */
	private boolean saveIMSession(MqttMessage content, String userId) {
		// A message without an id returns true without writing anything. A cached hash equal to
		// this message's, together with an existing remote session, also skips the write; a change
		// of user clears the cache before that check.
		final String contentId = content.getId();
		if (StringUtil.isEmpty(contentId)) {
			AppLogger.logWarning(TAG, "saveIMSession failed, id is Null.");
			return true;
		}
		
		String newHash = null;
		if (!StringUtil.equalsNonNull(userId, currentUserId)) {
			if (sessionCache != null) {
				sessionCache.clear();
			}
		} else if (null != sessionCache && sessionCache.containsKey(contentId)) {
			newHash = computeMessageHash(content);
			if (StringUtil.equalsNonNull(newHash, sessionCache.get(contentId))
					&& UnreadSession.hasRemoteSession(getContext(), contentId, userId)) {
				// 已创建，且缓存一致
				return true;
			}
		}
		
		ArrayList<ContentProviderOperation> list = null;
		// MForceApp.isEnabled() chooses between direct SQL in one transaction and a provider
		// batch. Database mode notifies the conversation URI itself because no provider call is
		// made.
		boolean isDatabase = MForceApp.isEnabled();
		boolean flag = false;
		
		if (isDatabase) {
			SystemClock.uptimeMillis();
			Context context = getContext();
			final Context contextBuffer = context;
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			try {
				database.beginTransaction();
				buildIMSessionTransaction(contextBuffer, content, userId, null, null, isDatabase);
				database.setTransactionSuccessful();
				flag = true;
			} catch (Exception e) {
				AppLogger.logError(TAG, "saveIMSession error.", e);
			} finally {
				database.endTransaction();
			}
			if (flag) {
				context.getContentResolver().notifyChange(ConversationUris.messagesUri, null);
			}
		} else {
			SystemClock.uptimeMillis();
			Context context = getContext();
			list = new ArrayList<ContentProviderOperation>();
			final Context contextBuffer = context;
			buildIMSessionTransaction(contextBuffer, content, userId, list, null, isDatabase);
			if (list.isEmpty()) {
				return false;
			}
			
			try {
				final ContentResolver resolver = context.getContentResolver();
				ContentProviderResult[] results = resolver.applyBatch(
						"cn.soldalix.mforce", list);
				if (null != results
						&& results.length == list.size() 
						&& MFProvider.isBatchSuccessful(results)) {
					flag = true;
				} else {
					AppLogger.logWarning(TAG, "saveIMSession failed.");
				}
			} catch (Exception e) {
				AppLogger.logError(TAG, "saveIMSession error.", e);
			} finally {
				list.clear();
			}
		}
		
		// Only a successful save records the hash and the cache owner, and a hash already computed
		// for the cache check is reused.
		if (flag) {
			if (newHash == null) {
				newHash = computeMessageHash(content);
			}
			sessionCache.put(contentId, newHash);
			currentUserId = userId;
		}
		return flag;
	}
	
	/**
	 * 处理批量消息
	 */
	private boolean processBatchMessage(MqttMessage content, String userId) {
		// Handles a container message whose sub-messages may be messages or sessions, queuing them
		// all into one batch. Sub-messages with another app id are skipped, as are those without
		// an id unless their type is "3010". It returns true for an empty container or one with
		// nothing to handle. It returns false when sub-messages were handled but none produced an
		// operation (for example, all duplicates) or when the batch failed.
		boolean success = false;
		
		final List<MqttMessage> subContents = content.getMfAndroidContentMessageList();
		if (subContents == null || subContents.isEmpty()) {
			return true;
		}
		
		Context context = getContext();
		SystemClock.uptimeMillis();
		ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
		ArrayList<MsgFile> pendingFiles = new ArrayList<MsgFile>();
		
		// ht and handledMsgIds are shared by every sub-message, so sessions created earlier in the
		// batch and duplicate ids are seen before anything is written.
		HashMap<String, String> ht = new HashMap<String, String>();
		final ArrayList<String> handledMsgIds = new ArrayList<String>();
		ArrayList<String> subMsgId = null;
		boolean isImportant = false;
		boolean hasOperations = false;
		
		for (MqttMessage subContent : subContents) {
			NamedFlag flag = null;
			
			final String appId = subContent.getAppId();
			
			if (!"515151".equals(appId)) {
				continue;
			}
			
			final String type = subContent.getType();
			final String id = subContent.getId();
			if (StringUtil.isEmpty(id) && !"3010".equals(type)) {
				AppLogger.logWarning(TAG, String.format("processBatchMessage msgId is Null. type: %s", type));
				continue;
			}

			// A received unread message of type "3006" or "3017" makes the batch post one notice
			// after the write.
			if ("3006".equals(type)
					|| "1".equals(type)
					|| "3017".equals(type)) {
				if (("3006".equals(type) 
						|| "3017".equals(type)) 
						&& !"1".equals(subContent.getReaded())
						&& !StringUtil.equalsNonNull(subContent.getFromUserId(), userId)) {
					isImportant = true;
				}
				flag = buildIMMsgTransaction(context, subContent, userId, list, pendingFiles, ht, handledMsgIds);
				// A message matched to a pending read-sync is remembered so its pending id can be
				// deleted after success; hasOperations is set before the continue.
				if (flag != null && flag.isEnabled()) {
					if (subMsgId == null) {
						subMsgId = new ArrayList<String>();
					}
					subMsgId.add(id);
					hasOperations = true;
					continue;
				}
			} else if ("3001".equals(type)) {
				buildIMSessionTransaction(context, subContent, userId, list, ht, false);
			}
			hasOperations = true;
		}
		
		// 不存在需处理的消息
		if (!hasOperations) {
			return true;
		}
		
		if (!list.isEmpty()) {
			try {
				final ContentResolver resolver = context.getContentResolver();
				final ContentProviderResult[] results = resolver.applyBatch(
						"cn.soldalix.mforce", list);
				if (null != results 
						&& results.length == list.size() 
						&& MFProvider.isBatchSuccessful(results)) {
					if (isImportant) {
						StatusNotifier.getInstance(getContext().getApplicationContext()).postFilteredNotice(
								content.getAppId(), content.getFromUserId(), userId, content.getType());
					}

					// 批量文件
					final MessageSender messageMgr = MessageSender.getInstance(getContext());
					if (!pendingFiles.isEmpty()) {
						if (FileUtil.isSdCardMounted()) {
							int index = 0;
							long id = 0;

							// Attachment inserts are recognised by a result uri whose path
							// contains the attachment table path, and they are paired with
							// pendingFiles by position. Both follow the order of the sub-messages.
							// Update results carry no uri and are passed over.
							for (ContentProviderResult result : results) {
								Uri uri = result.uri;
								if (uri != null) {
									final String path = uri.getPath();
									if (!StringUtil.isEmpty(path)) {
										if (path.contains(AttaUri.uri.getPath())) {
											// 文件表
											id = ContentUris.parseId(uri);
											MsgFile pendingFile = pendingFiles.get(index);
											if (pendingFile != null) {
												final int mediaType = pendingFile.getType();
												final String remoteUri = pendingFile.getRemoteUri();
												messageMgr.sendFile(pendingFile.getAppId(), pendingFile.getMsgId(), id, mediaType, remoteUri);
												index = index + 1;
											}
										}
									}
								}
							}
						}
						// 清空
						pendingFiles.clear();
					}
					success = true;
				} else {
					AppLogger.logWarning(TAG, "processBatchMessage IM failed.");
					success = false;
				}
			} catch (Exception e) {
				AppLogger.logError(TAG, "processBatchMessage IM error.", e);
				success = false;
			} finally {
				list.clear();
			}
			
			// URL prefetch covers only sub-messages of type "3006" with this app id.
			if (success) {
				for (MqttMessage subContent : subContents) {
					final String appId = subContent.getAppId();
					final String type = subContent.getType();
					if ("515151".equals(appId) && "3006".equals(type)) {
						cacheContact(context, subContent.getContent(), userId);
					}
				}
				
				// 已阅读，未同步
				if (subMsgId != null && !subMsgId.isEmpty()) {
					SyncReadUtil.deleteMsgIdList(context, 
							"515151", subMsgId, userId);
				}
			}
		} else {
			success = false;
		}
		// 清空
		if (subMsgId != null) {
			subMsgId.clear();
		}
		
		return success;
	}
	
	/**
	 * Collects read message ids from the primitive list and, for PrimitiveContent, from the child
	 * list, merged into the first list when both exist. Ids are normalised through Double, so
	 * "1.7E12" becomes "1700000000000" and "42.0" becomes "42"; unparsable ids are logged and
	 * skipped. The method always returns true.
	 */
	private boolean processSyncReadMessage(MqttMessage content, String userId) {
		// 载体
		final List subMsgId = content.getMfAndroidContentPrimitiveList();
		List subMsgIdNew;
		
		if (content instanceof PrimitiveContent) {
			subMsgIdNew = ((PrimitiveContent) content)
					.getMfAndroidContentPrimitiveChildList();
			if (subMsgIdNew != null && !subMsgIdNew.isEmpty()) {
				// addAll extends the list held by content itself.
				if (subMsgId != null) {
					// 合并
					subMsgId.addAll(subMsgIdNew);
					subMsgIdNew = subMsgId;
				}
			} else {
				subMsgIdNew = subMsgId;
			}
		} else {
			subMsgIdNew = subMsgId;
		}
		
		if (subMsgIdNew != null && !subMsgIdNew.isEmpty()) {
			Context context = getContext();
			subMsgIdNew.size();
			ArrayList<String> subMsgId1 = new ArrayList<String>();
			boolean valueNotFalse = false;
			int i = 0;
			for (Object msgId : subMsgIdNew) {
				try {
					subMsgId1.add(String.valueOf((long) Double
							.parseDouble(String.valueOf(msgId))));
					++i;
				} catch (NumberFormatException e) {
					AppLogger.logError(TAG, String.format("processSyncReadMessage error, msgId:%s", msgId), e);
				}
				// 每 900 条处理一批
				if (i == 900) {
					final boolean result = processSyncReadMessageBatch(context, 
							subMsgId1, content, userId);
					valueNotFalse = valueNotFalse || result;
					
					i = 0;
					subMsgId1 = new ArrayList<String>();
				}
			}
			
			if (!subMsgId1.isEmpty()) {
				final boolean result = processSyncReadMessageBatch(context, 
						subMsgId1, content, userId);
				valueNotFalse = valueNotFalse || result;
			}
			
			// 提示已阅读
			if (valueNotFalse) {
				StatusNotifier.getInstance(context).postNotice(content
						.getAppId(), userId, content.getFromUserId());
			}
		}
		
		return true;
	}
	
	/**
	 * Returns true for the empty string and for text that starts with {" and ends with } and
	 * parses as ImContent, and false otherwise. The input must not be null.
	 */
	public static boolean isCiJson(String fullValue) {
		boolean result = true;
		if (!"".equals(fullValue)) {
			if (fullValue.startsWith("{\"")
					&& fullValue.charAt(fullValue.length() - 1) == '}') {
				if (ImContent.fromJson(fullValue) == null) {
					result = false;
				}
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Placeholder contact id for messages whose session is not stored yet; for example, "88" gives
	 * "Chat_88". buildIMSessionTransaction matches the same form when it re-keys those rows.
	 */
	private static String buildChatContactId(String contactId) {
		return String.format("Chat_%s", contactId);
	}
	
	/**
	 * Clears the session's unread count, skipping rows already at zero, and moves the contact's
	 * status-0 messages to status 1 in one batch. It returns the row count of the second
	 * operation, the number of messages changed, or 0 on an exception.
	 */
	public final int markSessionRead(String contactId) {
	    ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
		final String userId = UserInfo.getInstance().getUserId();
		
		ContentValues unreadContent = new ContentValues();
		unreadContent.put("newMsgCount", 0);
		list.add(ContentProviderOperation
				.newUpdate(ConversationUris.messagesUri)
				.withValues(unreadContent)
				.withSelection("contactId=? AND userId=? AND newMsgCount!=0", 
						new String[] { contactId, userId }).build());
		
		ContentValues readContent = new ContentValues();
		readContent.put("status", 1);
		list.add(ContentProviderOperation
				.newUpdate(ImUris.imUri)
				.withValues(readContent)
				.withSelection("contactId=? AND userId=? AND status=0", 
						new String[] { contactId, userId }).build());
		
		try {
			final Context context = getContext();
			final ContentResolver resolver = context.getContentResolver();
			final ContentProviderResult[] results = resolver.applyBatch(
					"cn.soldalix.mforce", list);
			
			if (null == results 
					|| results.length != list.size() 
					|| !MFProvider.isBatchSuccessful(results)) {
				AppLogger.logWarning(TAG, "updateIMSession failed.");
			}
			return results[1].count;
		} catch (Exception e) {
			AppLogger.logError(TAG, "updateIMSession error.", e);
			return 0;
		} finally {
			list.clear();
		}
	}
	
	public final Cursor queryLatestMsgs(final String contactId, long remoteTimestamp) {
		// The timestamp travels as the last URI path segment, and the selection arguments supply
		// only the contact and user ids. Rows come back oldest first.
		return getContext().getContentResolver().query(
				Uri.withAppendedPath(ImUris.imLscUri, String.valueOf(remoteTimestamp)), IM_MSG_COLUMNS, 
				null, 
				new String[] { contactId, UserInfo.getInstance().getUserId() }, 
				"IMMsg.remoteTimestamp ASC");
	}
	
	/**
	 * 接收、发送消息
	 */
	public final boolean processRemoteMessage(MqttMessage content, final String userId) {

		// Routes an incoming message by type, and the result tells the caller whether it was
		// handled. Only types "3010" and "1000" may lack an id; any other id-less message is
		// logged and reported as handled. Unknown types return false.
		boolean flag = true;
		
		final String type = content.getType();
		
		if (StringUtil.isEmpty(content.getId()) 
				&& !"3010".equals(type)
				&& !"1000".equals(type)) {
			AppLogger.logWarning(TAG, String.format("processRemoteMessage msgId is Null. type: %s", type));
		} else if ("3001".equals(type)) {
			flag = saveIMSession(content, userId);
		} else if ("3006".equals(type) 
				|| "1".equals(type)
				|| "3017".equals(type)) {
			flag = saveIMMsg(content, userId);
		} else if ("3002".equals(type)) {
			// For "3002", a value accepted by AppManager.isDeleteValue or isZeroValue deletes the
			// message with that id. When no message matches, it deletes the session whose remote
			// id it is; any other value returns false.
			flag = false;
			final String apiValue = content.getValue();
			if (AppManager.isDeleteValue(apiValue) || AppManager.isZeroValue(apiValue)) {
				final Context context = getContext();
				final String contentId = content.getId();
				
				final String contactId = ImMessage.getContactIdByMsgId(context, contentId, userId);
				if (contactId != null) {
					flag = deleteIMMsg(contactId, contentId);
				} else {
					final String sessionContactId = 
							UnreadSession.getContactIdBySessionId(context, contentId, userId);
					if (!StringUtil.isEmpty(sessionContactId)) {
						flag = deleteIMSession(sessionContactId);
					}
				}
			}
		} else if ("1000".equals(type)) {
			flag = processSyncReadMessage(content, userId);
		} else if ("3010".equals(type)) {
			flag = processBatchMessage(content, userId);
		} else {
			flag = false;
		}
		
		return flag;
				
	}
	
	/**
	 * 保存待发送消息
	 */
	public final TimedLabel saveLocalMsgWithMedia(String content, String contactId, MsgFile localFile, int type) {
	    // A null mt lets saveLocalMsg choose "3017" for empty text and "3006" otherwise.
	    return saveLocalMsg(content, contactId, localFile, type, null);
	}
	
	/**
	 * Copies a stored message of the user into a new local message for contactId under a fresh
	 * msgId, keeping its type and mt. Only types 0 and 1 are copied; other types, or a missing
	 * message, return null. A media copy re-reads the local file through createMediaMessage with
	 * the original flag off.
	 */
	public final TimedLabel sendIMMsg(String contactId, final String msgId) {
		TimedLabel timed = null;
		Context context = getContext();
		
		UserInfo userInfo = UserInfo.getInstance();
		final String userId = userInfo.getUserId();
		ImMessage message = ImMessage.findWithContactByMsgId(context, userId, msgId);
		if (message != null) {
			final int type = message.getType();
			switch (type) {
				case 1: {
					MsgFile localFile = MsgFile.findOne(context, "515151", msgId, userId);
					if (localFile != null) {
						// If the local file no longer exists, createMediaMessage returns null and
						// the copy is saved without an attachment.
						MsgFile file = createMediaMessage(localFile.getLocalUri(), localFile.getType(), (int) localFile.getLength(), false);
						timed = saveLocalMsg(null, contactId, file, message.getType(), message.getMt());
					}
				} break;
				case 0: {
					timed = saveLocalMsg(message.getTextContent(), contactId, null, message.getType(), message.getMt());
				} break;
			}
		}
		
		return timed;
	}
	
	/**
	 * In one batch, sets this app's attachments for the message that are still at status 1 or 2 to
	 * status -1 with thumbStatus -1, and sets the message itself to status 5. Failures are only
	 * logged.
	 */
	public final void updateMsgStatus(String msgId, final String userId) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		
		// 附件状态
		operations.add(ContentProviderOperation.newUpdate(AttaUri.uri)
				.withValue("status", -1)
				.withValue("thumbStatus", -1)
				.withSelection("appId=? AND msgId=? AND userId=? AND status IN (?,?)", 
						new String[] { "515151", msgId, userId, 
								String.valueOf(2),
								String.valueOf(1)}).build());
		// 消息状态
		operations.add(ContentProviderOperation.newUpdate(ImUris.imUri)
				.withValue("status", 5)
				.withSelection("msgId=? AND userId=?", new String[] { msgId, userId}).build());

		try {
			final ContentResolver resolver = getContext().getContentResolver();
			final ContentProviderResult[] results = resolver.applyBatch(
					"cn.soldalix.mforce", operations);
			if (null == results
					|| results.length != operations.size() 
					|| !MFProvider.isBatchSuccessful(results)) {
				AppLogger.logWarning(TAG, "updateIMMsgStatus failed.");
			}
		} catch (Exception e) {
			AppLogger.logError(TAG, "updateIMMsgStatus error.", e);
		} finally {
			operations.clear();
		}
	}
	
	public final void removeMessages(final String[] ims, final String userId) {
		// Delegates to ImMessage.markSynced for the given ids.
		ImMessage.markSynced(getContext(), userId, ims);
	}

	public final Cursor queryMsgsByContact(final String contactId, long remoteTimestamp) {
		final UserInfo userInfo = UserInfo.getInstance();
		final ContentResolver resolver = getContext().getContentResolver();
		
		// The selection arguments are the contact id, timestamp and user id in that order, filling
		// the placeholders of the provider's query for this URI.
		return resolver.query(ImUris.imLsgUri, IM_MSG_COLUMNS, 
				null, 
				new String[] { contactId, String.valueOf(remoteTimestamp), 
						userInfo.getUserId()}, 
				"IMMsg.remoteTimestamp ASC");
	}

	public final Cursor queryMsgsByChatRef(final String contactId, long remoteTimestamp) {
		final UserInfo userInfo = UserInfo.getInstance();
		final ContentResolver resolver = getContext().getContentResolver();
		
		// Uses ALL_COLUMNS, so each row also carries sender and session columns. The timestamp is
		// the last path segment.
		return resolver.query(Uri.withAppendedPath(ImUris.imLimitContactUri, String.valueOf(remoteTimestamp)), ALL_COLUMNS, 
				null, 
				new String[] { contactId, userInfo.getUserId()}, 
				"IMMsg.remoteTimestamp ASC");
	}
	
	public final Cursor queryMsgsByEntry(final String contactId, long remoteTimestamp) {
		final UserInfo userInfo = UserInfo.getInstance();
		final ContentResolver resolver = getContext().getContentResolver();

		// Same projection as queryMsgsByChatRef, but the timestamp is the second selection
		// argument.
		return resolver.query(ImUris.imLimitGroupUri, ALL_COLUMNS, 
				null, 
				new String[] { contactId, String.valueOf(remoteTimestamp), userInfo.getUserId() }, 
				"IMMsg.remoteTimestamp ASC");
	}
	
	/**
	 * Removes every trace of a session for the current user in one batch: attachments, messages,
	 * mass-message rows keyed by the session's remote id, the session row and its draft. The
	 * attachment list is read first because the rows are gone afterwards. On success
	 * ListCleanupThread receives the list; otherwise it is cleared.
	 */
	public final boolean deleteIMSession(final String contactId) {
		boolean flag = false;
		final UserInfo userInfo = UserInfo.getInstance();
		final String userId = userInfo.getUserId();
		final Context context = getContext();
		// 删除文件
		final ArrayList<MsgFile> messages = MsgFile.findByContact(context, "515151", contactId, userId);
		
		// Order matters: the attachment and mass-message deletes select through subqueries on
		// IMMsg and IMSession, so they must run before those rows are deleted.
		ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
		// 文件表
		list.add(ContentProviderOperation.newDelete(AttaUri.uri)
				.withSelection("msgId IN (SELECT msgId FROM IMMsg WHERE contactId=? AND userId=?) AND appId=? AND userId=?", 
						new String[] { contactId, userId, "515151", userId}).build());
		// 消息表
		list.add(ContentProviderOperation.newDelete(ImUris.imUri)
				.withSelection("contactId=? AND userId=?", 
						new String[] { contactId, userId }).build());
        // 应用消息表
        list.add(ContentProviderOperation
        		.newDelete(MassMessageUris.uri)
        		.withSelection(
        				"msgId IN (SELECT remoteSessionId FROM IMSession WHERE contactId=? AND userId=?) AND appId=? AND userId=?", 
        				new String[] { contactId, userId, "515151", userId }).build());
		// 删除会话
		list.add(ContentProviderOperation.newDelete(ConversationUris.messagesUri)
				.withSelection("contactId=? AND userId=?", 
						new String[] { contactId, userId }).build());
		// 删除草稿
		final String refBusinessId = ConversationStore.buildKey(contactId);
		// Drafts are keyed by ConversationStore.buildKey(contactId), not by the raw contact id.
		list.add(ContentProviderOperation.newDelete(DraftUris.draftUri)
				.withSelection("refBusinessId=? AND userId=?", 
						new String[] { refBusinessId, userId }).build());
		try {
			// 删除
			final ContentResolver resolver = context.getContentResolver();
			final ContentProviderResult[] results = resolver.applyBatch(
					"cn.soldalix.mforce", list);
			if (null != results && results.length == list.size()
					&& MFProvider.isBatchSuccessful(results)) {
				new ListCleanupThread(this, messages).start();
				flag = true;
			} else {
				AppLogger.logWarning(TAG, "deleteIMSession failed.");
				if (messages != null) {
					messages.clear();
				}
			}
		} catch (Exception e) {
			if (messages != null) {
				messages.clear();
			}
			AppLogger.logError(TAG, "deleteIMSession error.", e);
		} finally {
			list.clear();
		}
		
		return flag;
	}
	
	/**
	 * Deletes one message and its attachment row, then recomputes the session's msgId and
	 * timestamp from the messages that remain. The attachment row is read into pendingMessage
	 * before the batch so its files can be deleted after success; a failed batch leaves the files
	 * in place.
	 */
	public final boolean deleteIMMsg(final String contactId, final String msgId) {
		boolean flag = false;
		
		pendingMessage = MsgFile.findOne(getContext(), 
				"515151", msgId, UserInfo.getInstance().getUserId());
		
		ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
		// 删除文件表，保留会话行（更新）
		final String userId = UserInfo.getInstance().getUserId();
		list.add(ContentProviderOperation.newDelete(AttaUri.uri)
				.withSelection("msgId=? AND appId=? AND userId=?", 
						new String[] { msgId, "515151", userId}).build());
		// 删除消息表，更新会话行
		list.add(ContentProviderOperation.newDelete(ImUris.imUri)
				.withSelection("msgId=? AND contactId=? AND userId=?", 
						new String[] { msgId, contactId, userId}).build());
		// An UnreadSession with only the contact id set supplies the values. The two update URIs
		// take extra contactId/userId pairs, like the subqueries in buildIMSessionTransaction's
		// direct SQL.
		final UnreadSession session = new UnreadSession();
		session.setContactId(contactId);
		final ContentValues values = session.toContentValues();
		list.add(ContentProviderOperation
				.newUpdate(ConversationUris.msgIdUpdateUri)
				.withValues(values)
				.withSelection("contactId=? AND userId=?",
						new String[] { contactId, userId,
								contactId, userId }).build());
		list.add(ContentProviderOperation
				.newUpdate(ConversationUris.timestampUpdateUri)
				.withValues(values)
				.withSelection("contactId=? AND userId=?",
						new String[] { contactId, userId,
								contactId, userId, contactId, userId }).build());
		
		try {
			final Context context = getContext();
			final ContentResolver resolver = context.getContentResolver();
			final ContentProviderResult[] results = resolver.applyBatch(
					"cn.soldalix.mforce", list);
			if (null != results && results.length == list.size()
					&& MFProvider.isBatchSuccessful(results)) {
				if (pendingMessage != null) {
					AppMsgManager.deleteFiles(pendingMessage);
				}
				flag = true;
			} else {
				AppLogger.logWarning(TAG, "deleteIMMsg failed.");
			}
		} catch (Exception e) {
			AppLogger.logError(TAG, "deleteIMMsg error.", e);
		} finally {
			list.clear();
		}
		
		return flag;
	}

	// ---- names the chat screen uses, joined to the members that do the work ----

	/**
	 * The latest count messages of a group session (organisation, group, class), with the
	 * sender columns ChatFragment reads for each message.
	 */
	public final Cursor loadMessages(String contactId, int count) {
		// count is passed where queryMsgsByChatRef expects its remote timestamp, which becomes the
		// URI path segment.
		return queryMsgsByChatRef(contactId, count);
	}

	/**
	 * The messages of a group session received since the given remote time.
	 */
	public final Cursor loadMessagesSince(String contactId, long remoteTimestamp) {
		// Passes the time as the second selection argument through queryMsgsByEntry.
		return queryMsgsByEntry(contactId, remoteTimestamp);
	}

	/**
	 * The latest count messages with one contact, whose sender the chat screen knows.
	 */
	public final Cursor loadSessionMessages(String contactId, int count) {
		// count is passed as queryLatestMsgs' timestamp, which becomes the URI path segment.
		return queryLatestMsgs(contactId, count);
	}

	/**
	 * The messages with one contact received since the given remote time.
	 */
	public final Cursor loadSessionMessagesSince(String contactId, long remoteTimestamp) {
		return queryMsgsByContact(contactId, remoteTimestamp);
	}

	public final int clearUnread(String contactId) {
		// Returns the number of messages moved from status 0 to 1.
		return markSessionRead(contactId);
	}

	public final boolean deleteMessage(String contactId, String msgId) {
		return deleteIMMsg(contactId, msgId);
	}

	/**
	 * Marks the message and its unsent attachments failed.
	 */
	public final void markSendFailed(String msgId, String userId) {
		updateMsgStatus(msgId, userId);
	}

	/**
	 * A copy of the message msgId for the contact, saved locally and ready to send.
	 */
	public final TimedLabel forwardMessage(String contactId, String msgId) {
		// Creates a new local copy with a fresh msgId and leaves the original row untouched.
		return sendIMMsg(contactId, msgId);
	}

	/**
	 * Puts a failed message (status 5) of the current user back to sending (status 2). Returns
	 * false when no such message was found.
	 */
	public final boolean prepareResend(String msgId) {
		// A single provider update: a row count above zero means a message matched msgId, the
		// current user and status 5.
		ContentValues values = new ContentValues(1);
		values.put("status", 2);
		return getContext().getContentResolver().update(ImUris.imUri, values,
				"msgId=? AND userId=? AND status=?",
				new String[] { msgId, UserInfo.getInstance().getUserId(), String.valueOf(5) }) > 0;
	}
}
