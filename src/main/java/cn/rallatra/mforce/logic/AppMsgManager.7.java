package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.db.AdContract;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.MessageAddressDao;
import cn.rallatra.mforce.logic.db.ProviderUris;
import cn.rallatra.mforce.logic.transport.data.AddressSchedule;
import cn.rallatra.mforce.logic.transport.data.AppMessage;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.PrimitiveContent;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.logic.content.MFProvider;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class AppMsgManager extends ContextHolder {
	
	/**
	 * Matches only the digits between "{/" and "}", with the braces left out of the match; "{/12}"
	 * yields "12". The lazy quantifier still takes every digit, because the lookahead needs the
	 * closing brace.
	 */
	private static final Pattern placeholderPattern = Pattern.compile("(?<=\\{/)\\d+?(?=\\})");
	
	private MessageSender2 helper;
	
	private static final Uri appMsgNotifyUri = Uri.parse(ProviderUris.baseUri + "/appMsgNotify");
	
	private static final String[] LEVEL_PROJECTION = {
		"msgId",
		"level"
    };
	
	/**
	 * A message already stored is routed to the update path. A delete action for a message that
	 * was never stored needs no work and counts as success.
	 */
	private boolean processCreateOrReplyMessage(MqttMessage message, String ownerId, int flag, MqttMessage sentMsg) {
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
			// Two write paths: direct SQLite writes inside one transaction, or a
			// ContentProviderOperation batch applied through the provider.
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
					opBatch = buildTransact(message, true, true, ownerId, sentMsg, values, true);
					db.setTransactionSuccessful();
					success = true;
				} catch (Exception e) {
					AppLogger.logError("AppMsgManager", "processCreateOrReplyMessage error.", e);
					success = false;
				} finally {
					db.endTransaction();
				}
				
				// Pending status and notifications follow only a committed transaction. Writes
				// made through SQLiteDatabase raise no ContentResolver notifications themselves,
				// so AmUris.uri is notified here.
				if (success) {
					updatePendingStatus(opBatch, ownerId);
					context.getContentResolver().notifyChange(AmUris.uri, null);
				}
			} else {
				String oldType = null;
				if (sentMsg != null) {
					oldType = sentMsg.getType();
				}
				opBatch = buildTransact(message, true, true, ownerId, sentMsg, values, false);
				ArrayList<ContentProviderOperation> ops = opBatch.getOperations();
				// An empty batch means nothing to write; the result is then the batch-mode flag,
				// not a failure.
				if (ops == null || ops.isEmpty()) {
					updatePendingStatus(opBatch, ownerId);
					return opBatch.isBatchMode();
				}
				success = false;
				try {
					ContentResolver cr = context.getContentResolver(); 
					ContentProviderResult[] results = cr.applyBatch("cn.soldalix.mforce", ops);
					// Success requires one result per operation and the provider's own check of
					// the results.
					if (results != null && results.length == ops.size() && MFProvider.isBatchSuccessful(results)) {
						success = true;
					} else {
						AppLogger.logWarning("AppMsgManager", "processCreateOrReplyMessage failed.");
					}
				} catch (Exception e) {
					AppLogger.logError("AppMsgManager", "processCreateOrReplyMessage error.", e);
					success = false;
				} finally {
					// The operation list is emptied whether or not the batch applied.
					ops.clear();
				}
				
				if (success) {
					updatePendingStatus(opBatch, ownerId);
				}
			}
	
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
				// For local status -15, watchers of the referenced message are notified through
				// the "sent/appId/refId" uri.
				if (msg != null && msg.getLocalStatus() == -15) {
					String refId = message.getRefId();
					cr.notifyChange(Uri.withAppendedPath(appMsgNotifyUri, String.format("sent/%s/%s", appId, refId)), null);
				}
				String[] msgIds = new String[] {msgId};
				syncMessages(appId, msgIds, ownerId);

                boolean updateStatus = false;
                String from = message.getFromUserId();
				// Status is updated only for unread messages from someone else. Type "3001" needs
				// no parent and "3006" needs one; other types never update.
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
				
				// The flag on the batch means a queued sync-read id for this message is dropped.
				if (opBatch != null && opBatch.getFlag()) {
					SyncReadUtil.deleteMsgId(context, message.getAppId(), msgId, ownerId);
				}
			}
		}
		
		return success;
	}
    
    public static Uri newShareCountUri(String appId) {
        return Uri.withAppendedPath(appMsgNotifyUri, String.format("newShareCountNotify/%s", appId));
        
    }
    
    public static Uri msgTimeUri(String appId, String msgId) {
        return Uri.withAppendedPath(appMsgNotifyUri, String.format("msgTime/%s/%s", appId, msgId));
        
    }
	
	/**
	 * With a transaction, writes go straight to the database; otherwise they are queued on ops,
	 * which must then be non-null. Runs when address dates are present, or whenever useMsgId is
	 * false, so the refId cleanup below can run with no new dates.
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
			// A message this user sent that carries a refId has its rows under refId removed
			// before the new rows are written.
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
                
                // Only distinct, non-empty, non-deleted ids are looked up, so existing rows are
                // updated and the rest inserted.
                if (useMsgId) {
                    ArrayList<String> ids = new ArrayList<String>();
                    for (AddressSchedule ad : addressDates) {
                        if (ad != null) {
                            String id = ad.getId();
                            if (!StringUtil.isEmpty(id) && !MsgStatus.isDeleteMarker(ad.getStatus())) {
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
                        // With useMsgId, an entry without an id cannot be matched to a row and is
                        // skipped.
                        if (useMsgId && StringUtil.isEmpty(addrId)) {
                            continue;
                        }
						if (MsgStatus.isDeleteMarker(ads.getStatus())) {
                            if (useTxn) {
                                db.delete("AddressDate", "msgId=? AND appId=? AND addressId=? AND userId=?",
                                        new String[]{msgId, appId, addrId, ownerId});
                            } else {
                               ops.add(ContentProviderOperation.newDelete(AdContract.uri)
                                   .withSelection("msgId=? AND appId=? AND addressId=? AND userId=?",
                                        new String[]{msgId, appId, addrId, ownerId}).build());
                            }
						} else {
                            // The row is stored under the entry's own msgId when it has one; the
                            // selections still use the message's id.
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
                                // A missing create time is stored as -1.
                                dao.setCreateTimestamp(TimeFormatUtil.getTimeMillis(ct));
                            } else {
                                dao.setCreateTimestamp(-1L);
                            }
                            // One ContentValues is reused for every row and cleared first, so no
                            // column carries over from the previous entry.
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
                                // Remembering the id makes a repeat of the same id later in this
                                // list go to the update branch instead of a second insert.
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
     * A reply also notifies the top-level list, since both lists may show it.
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
	 * Folds the previously sent schedule into the incoming one. Sent items with status "0" or "d"
	 * are dropped. Sent items whose setTime also appears in the incoming list are dropped from
	 * both lists. What is left of the sent list is appended with status "d". Example: sent [A, B],
	 * incoming [B, C] gives [C, A(d)]. Both lists are mutated in place.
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
						// Removing through the list rather than it2 is tolerated only because of
						// the break right after it.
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
     * Child ids are appended to the primitive id list, which is mutated. An empty result is
     * treated as done. A missing appId fails.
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
                    // Ids pass through double to long, so "1200.0" or "1.2E3" both become "1200";
                    // a fractional part is truncated. Unparseable ids become "" but keep their
                    // slot in the array.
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
            // Mode 3 when the sending client matches this user's real name, otherwise mode 2.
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
            if (!msgIds0.isEmpty()) {
                total += updateMessagesAndNotify(context, msgIds0, message, mode, userId);
            }
            
            // A notice is posted only if at least one message changed.
            if (total > 0) {
                StatusNotifier.getInstance(context).postNotice(appId, userId, message.getFromUserId());
            }
        }
        
        return true;
    }
	
	/**
	 * Children are flattened and saved as a list, with this message first. Without children the
	 * message is updated alone.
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
			// Children are cleared before the message joins the list so they are not written
			// twice.
			message.setChildren(null);
	        msgList.add(0, message);
	        MqttMessage message2 = copyHeader(message);
	        message2.setMfAndroidContentMessageList(msgList);
	        success = saveListMessages(message2, ownerId, false, false, true, false, sentMsg);
		} else {
            boolean useTxn = MForceApp.isEnabled();
            // For mode 5, the transaction path is used only when a supplement list is present.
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
                		// Only unread messages in local status -11 or -10 raise a notice. The user
                		// must be a recipient, or a reply must apply to them.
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
	
    public static Uri listContentChangeUri(String appId) {
        return Uri.withAppendedPath(appMsgNotifyUri, String.format("listContentChange/%s", appId));
    }
    
	/**
	 * Empty lists are replaced by null, so later checks for null also cover empty.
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
}
