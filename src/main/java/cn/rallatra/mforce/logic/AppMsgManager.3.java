package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.AdContract;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.AmdUri;
import cn.rallatra.mforce.logic.db.AmeUri;
import cn.rallatra.mforce.logic.db.AmtUris;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.AttaUri;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.InviteUris;
import cn.rallatra.mforce.logic.db.MassMessageUris;
import cn.rallatra.mforce.logic.db.MessageLocation;
import cn.rallatra.mforce.logic.db.MessagePoolUris;
import cn.rallatra.mforce.logic.db.MessageTemplateUris;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.transport.data.AppMessage.Media;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 应用消息管理
 * 
 */
public class AppMsgManager extends ContextHolder {
	/**
	 * Brings the attachment rows for each media item of msg, and recursively of its children, in
	 * line with the message. Rows are written straight to the database when runDirectly is set;
	 * otherwise they are queued in ops. Media ids are deduplicated and looked up in one query
	 * before the loop.
	 */
	private static void saveAttachments(Context context, ArrayList<ContentProviderOperation> ops, MqttMessage msg, String msgId, String appId,
			ContentValues v, boolean runDirectly) {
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
					if (!StringUtil.isEmpty(aid) && !aids.contains(aid)) {
						aids.add(aid);
					}
				}
			}
			// ids of the attachments that are already stored locally
			ArrayList<String> mAids = (!aids.isEmpty()) ? MsgFile.findAIds(context, aids.toArray(new String[aids.size()]), appMsgId, msgId, appId) : aids;
			for (Media media : medias) {
				if (media != null) {
					String aid = media.getId();
					if (!StringUtil.isEmpty(aid)) {
						String status = media.getStatus();
						// An invalid or removed attachment is deleted and nothing else is written
						// for it.
						if (StringStatus.isInvalid(status) || StringStatus.isRemoved(status)) {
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
							// New attachment rows start with status 2 and thumbStatus 2. Existing
							// rows keep whatever msgFile supplies.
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
							// A newly inserted aid is recorded so that a second media entry with
							// the same id in this list is written as an update, not a duplicate
							// insert.
							if (!StringUtil.isEmpty(aid) && !mAids.contains(aid)) {
								mAids.add(aid);
							}
						}
					}
				}
			}
			// When aids was empty, mAids is the same list object as aids, so this also empties
			// aids.
			if (mAids != null) {
				mAids.clear();
			}
			List<MqttMessage> childMsgs = msg.getChildren();
			if (childMsgs != null && !childMsgs.isEmpty()) {
				for (MqttMessage child : childMsgs) {
					// Children are stored under the parent's msgId and appId, but with their own
					// getAppId(). Reassigning v inside the call does not reach the caller, because
					// Java passes references by value.
					saveAttachments(context, ops, child, msgId, appId, v, runDirectly);
				}
			}
		}
	}

	/**
	 * Stores the message's single position, either directly or as a queued operation. A position
	 * with a deleted status is removed. Otherwise the row is updated when it already exists and
	 * inserted when it does not.
	 */
	private static void saveMsgPositions(Context context, ArrayList<ContentProviderOperation> ops, MqttMessage msg, String msgId, String appId, boolean isStartedTrip,
			ContentValues v, boolean runDirectly) {
		Position position = msg.getSupplement();
		// Without a position, work is done only when this is not a started trip, and then only the
		// reference cleanup below can run.
		if (position != null || !isStartedTrip) {
			String appMsgId = msg.getAppId();
			String targetMsgId = msg.getRefId();
			SQLiteDatabase odb = null;
			if (runDirectly) {
				odb = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
			}
			// If this message refers to another one and was sent by appId, all positions of the
			// referenced message are dropped before the new ones are written.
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
				// On a started trip, a position without an id is ignored.
				if (isStartedTrip && StringUtil.isEmpty(pId)) {
				} else {
					String status = position.getStatus();
					if (StringStatus.isDeleted(status)) {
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
						// An empty pId never counts as existing, so such a position is always
						// inserted.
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
							if (mLocation.getStatus() == null) {
								// A new position row defaults its status to "1" when the position
								// carried none.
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
	 * Stores the member list of a message and keeps the AppMsg creator and target columns in step.
	 * Deleted members are removed, and the others are updated or inserted.
	 */
	public static void saveMembers(Context context, ArrayList<ContentProviderOperation> ops, MqttMessage msg, String msgId, String appId, boolean isStartedTrip,
			ContentValues v, boolean runDirectly, boolean silent) {
		SystemClock.uptimeMillis();
		List<ContactUser> members = msg.getSupplementList();
		// Without members, only the reference cleanup below can run, and only when this is not a
		// started trip.
		if (members != null || !isStartedTrip) {
			String appMsgId = msg.getAppId();
			String targetMsgId = msg.getRefId();
			SQLiteDatabase odb = null;
			if (runDirectly) {
				odb = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
			}
			// Same rule as for positions: a message from appId that refers to another message
			// first removes every member row of the referenced message.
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
				// Existing member ids are looked up only for started trips. Otherwise localInvMems
				// starts as null, and the first occurrence of every member is inserted.
				if (isStartedTrip) {
					ArrayList<String> uis = new ArrayList<String>();
					for (ContactUser memberUser : members) {
						if (memberUser != null) {
							String uI = memberUser.getId();
							if (!StringUtil.isEmpty(uI) && !StringStatus.isDeleted(memberUser.getStatus()) && !uis.contains(uI)) {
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
				// When writing directly and no members were found locally, inserted ids are not
				// tracked. Otherwise each inserted id is added to localInvMems, so a repeated
				// member id later in the same list becomes an update instead of a second insert.
				boolean isMsgByMySelf = runDirectly && (localInvMems == null || localInvMems.isEmpty());
				boolean isTripMsg = "515151".equals(appMsgId);
				for (ContactUser mmr : members) {
					if (mmr != null) {
						String uId = mmr.getId();
						if (isStartedTrip && StringUtil.isEmpty(uId)) {
							continue;
						}
						String status = mmr.getStatus();
						String memberMsgId = null;
						if (StringStatus.isDeleted(status)) {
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
										// The "don't notify" value is put only into provider
										// operations, and only when silent is set. Direct database
										// writes never carry it.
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
									// A new member row defaults its status to "1" when the member
									// carried none.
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
						// Only for member records whose userId equals appId and whose type is
						// "creator" or "to", and never when isTripMsg is set, the member's id is
						// mirrored into the c or t column of the AppMsg row. A null member id is
						// written as "0".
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
								if (StringStatus.isInvalid(status) || StringStatus.isRemoved(status)) {
									// An invalid or removed creator/target clears the column, but
									// only when it still holds this member's id. A later member's
									// id in that column is kept.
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
									// The column is overwritten only when it is empty or its
									// integer value is not above uId. For example, c="5" with uId
									// "7" becomes "7", but c="9" is left alone. Because CAST gives
									// INTEGER affinity, the bound uId is compared as a number.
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
				if (localInvMems != null) {
					localInvMems.clear();
				}
			}
		}
	}

	/**
	 * Replaces all attachments of the message referenced by msg with its current media, then does
	 * the same for each child.
	 */
	private static void replaceAttachments(Context context, ArrayList<ContentProviderOperation> ops, MqttMessage msg, String msgId, boolean isRemoteMessage, String appId,
			ContentValues v, String appMsgId, boolean runDirectly) {
		String sourceMsgId = msg.getRefId();
		// A null refId is matched as "". The argument order follows the "appId, msgId, userId"
		// selection below.
		String[] selectionArgs = new String[] { appMsgId, sourceMsgId != null ? sourceMsgId : "", appId };
		List<cn.rallatra.mforce.logic.transport.data.AppMessage.Media> medias = msg.getMedias();
		if (medias != null && !medias.isEmpty()) {
			SQLiteDatabase odb = null;
			if (runDirectly) {
				odb = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
			}
			if (runDirectly) {
				// Every attachment of the referenced message is removed first, and each media
				// entry is then inserted fresh. No existence check is made.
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
				// For a remote message the file uri is stored as the local uri; otherwise it is
				// stored as the remote uri.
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
				// Type 9 gets status and thumbStatus 100. All other types get 2.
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
		// Children are processed even when this message has no media. They reuse the parent's
		// msgId and appMsgId.
		List<MqttMessage> childMsgs = msg.getChildren();
		if (childMsgs != null && !childMsgs.isEmpty()) {
			for (MqttMessage child : childMsgs) {
				replaceAttachments(context, ops, child, msgId, isRemoteMessage, appId, v, appMsgId, runDirectly);
			}
		}
	}

	/**
	 * Removes every row of one message from all of its tables, either directly or as queued
	 * deletes. The AppMsg row is removed last in both paths.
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
	 * Captures the digits between "{/" and "}", without the braces. For example, "{/12}" yields
	 * "12".
	 */
	private final static Pattern placeholderPattern = Pattern.compile("(?<=\\{/)\\d+?(?=\\})");
	private MessageSender2 helper;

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
					// Duplicates are found by substring search in what has been built so far.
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
}
