package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.SecurityUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.AmtUris;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.Inventory;
import cn.rallatra.mforce.logic.db.InviteUris;
import cn.rallatra.mforce.logic.db.MessageTemplateUris;
import cn.rallatra.mforce.logic.db.MessageTime;
import cn.rallatra.mforce.logic.db.MsgDataRecord;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.db.ProviderUris;
import cn.rallatra.mforce.logic.transport.data.AppMessage.Media;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.InventoryData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.TimeFormatUtil;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppMsgManager  extends ContextHolder {

	private static final Uri appMsgNotifyUri = Uri.parse(ProviderUris.baseUri + "/appMsgNotify");
	
	/**
	 * For example, user u1 gives <base>/appMsgNotify/newMsgNotify/u1. withAppendedPath treats the
	 * text as an already encoded path, so the slashes stay separators.
	 */
	public static Uri getNewMsgNotifyUri(String userId) {
		return Uri.withAppendedPath(appMsgNotifyUri, String.format("newMsgNotify/%s", userId));	
	}
	
	public static Uri getSingleMsgNotifyUri(String msgId, String userId) {
		return Uri.withAppendedPath(appMsgNotifyUri, String.format("single/%s/%s", msgId, userId));	
	}	
	
	/**
	 * The reference id and sender client id are blanked before serializing, so two copies of the
	 * same request hash alike however they were routed. Both fields are put back before returning.
	 * The lock is on the class, so only other callers of this method are kept from seeing the
	 * blanked fields.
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
	 * Keeps items whose type is not 1, 2, 12 or 13 and whose status is neither "0" nor "d".
	 * Returns null, not an empty list, when nothing qualifies or the input is null or empty.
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
		
		// When the current user sent a message that refers to an earlier one, all rows of the
		// referenced message are dropped first. With syncProvider the writes go straight to the
		// database; otherwise they are queued in ops for a later batch.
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
					// Existing table ids decide between update and insert.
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
					object.setData(table.toJson31());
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
			
			List<String> dataList = table.getData();
			if (dataList != null && !dataList.isEmpty()) {				
				ArrayList<InventoryData> objects = new ArrayList<InventoryData>();
				ArrayList<String> existingIds2Query = new ArrayList<String>();
				
				Gson gson = GsonHolder.getGsonExcludeStatic();
				InventoryData object;
				for (String data : dataList) {
					try {
						object = gson.fromJson(data, InventoryData.class);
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
							// Ids are deduplicated so each is queried only once.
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
				
				// This one object is refilled for every item. Each field is set on every pass so
				// nothing carries over from the item before.
				Inventory invObject = new Inventory();
				invObject.setAppId(msg.getAppId());				
				invObject.setUserId(userId);
				
				// 同步写库且库中尚无记录时，新插入的编号不必再记入已存在列表。
				boolean emptyExistingIdsList = syncProvider && (existingIds == null || existingIds.isEmpty());
				
				String value;
				for (InventoryData inventory : objects) {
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
							// The item's own message id wins when present. The update and delete
							// selections below still use the msgId argument.
							invObject.setMsgId(oMsgId);
						} else {
							invObject.setMsgId(msgId);
						}
						
						boolean exists = existingIds != null && existingIds.contains(inventoryId);
											
						invObject.setInventoryId(inventory.getId());
						invObject.setMsgTimeId(inventory.getSetTimeId());
						invObject.setProductId(inventory.getProductId());
						invObject.setProductName(inventory.getProductName());
						
						// A missing amount or price is stored as -1. A value that is not numeric
						// makes parseLong or parseFloat throw out of this method.
						value = inventory.getPreviousAmount();
						if (value != null) {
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
						
						// The shared ContentValues is cleared before each fill so keys from the
						// previous row don't leak into this one.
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
							
							// Recording the new id makes a later item with the same id in this
							// batch become an update instead of a second insert.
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
	
	private static void buildMsgTimeTransact(Context context,
			ArrayList<ContentProviderOperation> ops, MqttMessage msg, String msgId, String userId, 
			boolean optimize, ContentValues cv, boolean syncProvider) {
		SystemClock.uptimeMillis();
		List<ScheduleItem> times = msg.getTimes();		
		// With optimize set, a message without schedule items leaves MsgTime alone, including the
		// refId deletes below.
		if (times == null && optimize) {
			return;
		}
		
		// Replies of type "3006" that carry schedule items are ignored.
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
			
			// Only optimize looks up existing ids. Without it every live item starts as an insert,
			// and items with an empty id are processed too.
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
						
						// A missing create time is stored as 0, and a missing set time as -1.
						String createTime = time.getCreateTime();
						if (createTime != null) {
							object.setCreateTimestamp(TimeFormatUtil.getTimeMillis(createTime));
						} else {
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
							// Only new rows get the default status "1". An update keeps a null
							// status as it came.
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
							
							// Inserted ids are added so repeats later in the same list become
							// updates.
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
	 * Result in m1: its own media minus any that m2 also carries, plus m2's remaining media marked
	 * "d". For example, m1 {A,B} and m2 {B,C} give m1 {A, C(d)}. m2's list is changed in place.
	 */
	private static void mergeMedia(MqttMessage m1, MqttMessage m2) {
		List<Media> medias2 = m2.getMedias();
		
		List<Media> medias1 = m1.getMedias();
		// Filtering only runs when both sides have media. If m1 has none, every m2 item is
		// appended, including those already at "0" or "d".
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
						// A match needs both id and file name equal.
						if (StringUtil.equalsNonNull(id, m1Media.getId())
								&& StringUtil.equalsNonNull(fileName, m1Media.getFileName())) {
							medias1.remove(m1Media);
							remove = true;
							// Leaving the loop right after removing from medias1 keeps the
							// for-each from going on over a list it just changed.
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
	
	private void syncMessages(String msgId, String[] appIds, String userId) {		
		// Files are resent only while the SD card is mounted. A message id limits this to that
		// message's unfinished files; without one, pending files of all given apps are taken.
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
					// Only these file types are handed to the sender.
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
	 * Level "1" always replies and level "2" never does. Any other level replies only when the
	 * user is the creator or a "to" member.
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
	
}
