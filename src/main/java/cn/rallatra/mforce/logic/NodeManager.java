/*
 * Keeps the local store of nodes, node relations, node metadata and app–node relations in step
 * with server data, and sends node requests through a dispatcher created on first use. Server
 * lists reach the store either from an MQTT message via batchSaveContacts and saveNodes, or from a
 * finished request via onResult. Both paths go through saveNodeGroup, which writes the nodes and
 * then hands each of the other three lists to its own helper. Each helper first looks up which ids
 * already exist for the user, then deletes, updates or inserts row by row. It writes either
 * straight into SQLite inside the caller's transaction or as ContentProvider operations that the
 * caller applies in one batch.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.db.AnrUri;
import cn.rallatra.mforce.logic.db.AreaRelation;
import cn.rallatra.mforce.logic.db.ContactNode;
import cn.rallatra.mforce.logic.db.ContactProperty2;
import cn.rallatra.mforce.logic.db.ContactRelation2;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.NotificationPushUris;
import cn.rallatra.mforce.logic.db.NotificationReadUris;
import cn.rallatra.mforce.logic.db.NotificationDetailUris;
import cn.rallatra.mforce.logic.transport.data.AppNodeRelation;
import cn.rallatra.mforce.logic.transport.data.NodeMetaData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Node;
import cn.rallatra.mforce.logic.transport.data.NodeInfo;
import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;
import cn.rallatra.mforce.logic.transport.data.NodeRelation;
import cn.rallatra.mforce.logic.transport.data.NodeResp;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.logic.content.MFProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人对象管理。
 * 
 */
public final class NodeManager extends ContactManager implements ResultCallback {

	/** The request dispatcher. */
	private ErrorCodeMapperB dispatcher;

	/**
	 * 构造器。
	 * 
	 * @param context
	 *            The context.
	 */
	public NodeManager(Context context) {
		// Only forwards the context to ContactManager; no dispatcher exists until the first
		// request is sent.
		super(context);
	}

	/**
	 * 把用户提供的回调函数包装起来。
	 * 
	 * @param callback
	 *            用户提供的回调函数。
	 * @return 包装过的回调函数。
	 */
	private ResultCallback wrapCallback(ResultCallback callback) {
		// The chained callback is built from this manager and the caller's callback, so each
		// request carries both; this manager's onResult is what stores node responses for request
		// ids 1536 to 1539.
		return new ChainedResultCallback(this, callback);
	}

	/**
	 * 把实例转换为 ID 数据。
	 * 
	 * @param contacts
	 *            联系人实例列表。
	 * @return ID 列表。
	 */
	public static ArrayList<String> extractIds(List<ContactNode> contacts) {
		ArrayList<String> ids;
		// A null list gives null rather than an empty list, and an empty list gives an empty one.
		// Ids keep the input order and duplicates are kept: contacts with ids a, b, a give [a, b,
		// a].
		if (contacts == null) {
			ids = null;
		} else {
			ids = new ArrayList<String>();
			for (ContactNode contact : contacts) {
				ids.add(contact.getContactId());
			}
		}
		return ids;
	}

	/**
	 * 执行内容写库操作。
	 *
	 * @param ctx The context.
	 * @param operations The write operations.
	 * @param userId 当前用户的 ID。
	 * @param relations The server data object list.
	 * @param values The container.
	 * @param direct indicates whether direct SQL operation is used.
	 * @param batch indicates whether apply DB operation in batch.
	 */
	private static void applyContactBatch(Context ctx,
			ArrayList<ContentProviderOperation> operations,
			String userId,
			List<? extends NodeRelation> relations,
			ContentValues values,
			boolean direct,
			boolean batch) {
		// For a null or empty list nothing happens: no database is opened and operations is left
		// untouched.
		if (relations != null && !relations.isEmpty()) {
			SQLiteDatabase db = null;
			final int total = relations.size();
			if (direct) {
				// In direct mode this is the helper's shared writable database; saveNodes opens a
				// transaction on it before calling in, so these writes commit or roll back
				// together.
				db = DatabaseHelper.getInstance(ctx.getApplicationContext()).getWritableDatabase();
			}
			ArrayList<String> ids = new ArrayList<String>();
			// First pass: collect the distinct non-empty ids of rows that are not delete markers,
			// so that one query can find which of them are already stored for this user.
			for (NodeRelation relation : relations) {
				if (relation != null) {
					String id = relation.getId();
					if (!StringUtil.isEmpty(id)) {
						final String status = relation.getStatus();
						// Delete-marked rows are left out here because they are removed later
						// without checking whether they exist.
						if (!AppManager.isDeleteMarker(status)) {
							if (!ids.contains(id)) {
								ids.add(id);
							}
						}
					}
				}
			}
			ArrayList<String> existIds = null;
			if (!ids.isEmpty()) {
				// existIds holds the ids already stored for userId. It stays null when every row
				// is a delete or has no id, and then every kept row is treated as new.
				existIds = ContactRelation2.queryRelationIds(ctx, ids.toArray(new String[ids.size()]), userId);
				ids.clear();
			}

			// One bean is reused for every row, and its fields are set again for each row before
			// fillValues copies them into values.
			ContactRelation2 bean = new ContactRelation2();
			bean.setUserId(userId);
			// The row id is bound as a selection argument, while userId is quoted with
			// sqlEscapeString and built into the text, so one where string serves every row of
			// this list.
			final String where = "relationId=? AND userId=" + DatabaseUtils.sqlEscapeString(String.valueOf(userId));
			int index = 0;
			// Yielding happens only for direct writes with batch set and at least 150 rows; see
			// isBatchSized.
			final boolean batching = direct && isBatchSized(batch, total);
			for (NodeRelation relation : relations) {
				boolean insert = false;
				if (relation != null) {
					final String id = relation.getId();
					if (!StringUtil.isEmpty(id)) {
						final String status = relation.getStatus();
						// Delete-marked rows are removed whether or not they exist locally. The id
						// also leaves existIds, so a later row with the same id in this list is
						// inserted afresh.
						if (AppManager.isDeleteMarker(status)) {
							if (direct) {
								db.delete("NodeRelation", where, new String[] { id });
							} else {
								operations.add(ContentProviderOperation.newDelete(NotificationReadUris.uri).withSelection(where, new String[] { id }).build());
							}
							if (existIds != null) {
								existIds.remove(id);
							}
						} else {
							final boolean exist = (existIds != null && existIds.contains(id));
							if (!exist) {
								// A row that is not stored locally and has status "3" is logged
								// and skipped. The continue also skips the index count below, so
								// skipped rows don't count toward the 150-row yield step.
								if ("3".equals(status)) {
									AppLogger.logWarning("NodeManager", "Server update appInfoNodeRelation but [id:" + id + "] not exist.");
									continue;
								}
								insert = true;
							}

							bean.setRelationId(relation.getId());
							bean.setContactId(relation.getAid());
							bean.setParentContactId(relation.getBid());
							bean.setInfo(relation.getInfo());
							bean.setRelation(relation.getRole());
							bean.setStatus(relation.getStatus());
							bean.setRelationType(relation.getType());

							// A null container is replaced by a local one. Otherwise it is cleared
							// so that no column from the previous row is left in it.
							if (values == null) {
								values = new ContentValues();
							} else {
								values.clear();
							}
							bean.fillValues(values);

							if (exist) {
								if (direct) {
									db.update("NodeRelation", values, where, new String[] { id });
								} else {
									operations.add(ContentProviderOperation.newUpdate(NotificationReadUris.uri)
											.withValues(values).withSelection(where, new String[] { id }).build());
								}
							} else {
								if (direct) {
									db.insert("NodeRelation", null, values);
								} else {
									operations.add(ContentProviderOperation.newInsert(NotificationReadUris.uri)
											.withValues(values).build());
								}
							}
							// After an insert the id joins existIds, so a duplicate later in the
							// same list becomes an update. With id "7" listed twice and not yet
							// stored, the first row inserts and the second updates.
							if (insert) {
								if (existIds == null) {
									existIds = new ArrayList<String>();
								}
								existIds.add(id);
							}
						}
						index++;
						// Every 150 counted rows the database may yield to other threads waiting
						// on it; a 500-row list yields after rows 150, 300 and 450.
						if (batching && index % 150 == 0) {
							db.yieldIfContendedSafely();
						}
					}
				}
			}
			if (existIds != null) {
				existIds.clear();
			}
		}
	}

	/**
	 * 执行内容写库操作。
	 * 
	 * @param ctx
	 *            The context.
	 * @param operations
	 *            The write operations.
	 * @param userId
	 *            当前用户的 ID。
	 * @param nodes
	 *            节点对象。
	 * @param nodeRelations
	 *            The node relations.
	 * @param metaDatas
	 *            The metaDatas.
	 * @param appInfoAreaRelations
	 *            The area relations.
	 * @param values
	 *            The container.
	 * @param direct
	 *            如果值为真，则使用直接 SQL 操作，而不是 Provider 操作。
	 * @param batch
	 *            Indicates whether apply DB operation in batch.
	 */
	private static void saveNodeGroup(Context ctx, ArrayList<ContentProviderOperation> operations, 
			String userId,
			List<? extends Node> nodes,
			List<? extends NodeRelation> nodeRelations,
			List<? extends NodeMetaData> metaDatas,
			List<? extends AppNodeRelation> appInfoAreaRelations,
			ContentValues values,
			boolean direct, 
			boolean batch) {
		// Nodes are written first, then relations, metadata and app–node relations. The three
		// helpers below run even when the node list is null or empty.
		if (nodes != null && !nodes.isEmpty()) {
			final int total = nodes.size();
			SQLiteDatabase db = null;
			if (direct) {
				db = DatabaseHelper.getInstance(ctx.getApplicationContext()).getWritableDatabase();
			}

			// For more than 150 nodes the existence check uses one id range instead of a list of
			// ids: nodes 42, 5 and 900 give the range 5 to 900. The range may cover stored ids
			// that aren't in this list, which is harmless because existIds is only read with
			// contains and changed one id at a time.
			final boolean rangeMode = (total > 150);
			ArrayList<String> ids = null;
			if (!rangeMode) {
				ids = new ArrayList<String>();
			}
			long startId = Long.MIN_VALUE;
			long endId = Long.MIN_VALUE;
			for (Node node : nodes) {
				if (node != null) {
					Long nodeId = node.getNodeId();
					if (nodeId != null) {
						final String strId = String.valueOf(nodeId);
						final String status = node.getStatus();
						if (!AppManager.isDeleteMarker(status)) {
							if (!rangeMode) {
								if (!ids.contains(strId)) {
									ids.add(strId);
								}
							} else {
								// Long.MIN_VALUE in both bounds means no id has been seen yet, so
								// the first id sets both.
								if (startId == Long.MIN_VALUE && endId == Long.MIN_VALUE) {
									startId = nodeId;
									endId = nodeId;
								} else {
									if (nodeId < startId) {
										startId = nodeId;
									}
									if (nodeId > endId) {
										endId = nodeId;
									}
								}
							}
						}
					}
				}
			}
			ArrayList<String> existIds = null;
			if (!rangeMode) {
				if (!ids.isEmpty()) {
					// With up to 150 nodes, existence is checked against the exact distinct ids
					// collected above.
					existIds = ContactNode.queryContactIdsByIds(ctx, ids.toArray(new String[ids.size()]), userId);
					ids.clear();
				}
			} else if (startId != Long.MIN_VALUE && endId != Long.MIN_VALUE) {
				existIds = ContactNode.queryContactIds(ctx, String.valueOf(startId), String.valueOf(endId), userId);
			}

			ContactNode bean = new ContactNode();
			bean.setUserId(userId);
			final String where = "contactId=? AND userId=" + DatabaseUtils.sqlEscapeString(String.valueOf(userId));
			int index = 0;
			final boolean batching = direct && isBatchSized(batch, total);
			for (Node node : nodes) {
				boolean insert = false;
				if (node != null) {
					Long nodeId = node.getNodeId();
					if (nodeId != null) {
						final String strId = String.valueOf(nodeId);
						final String status = node.getStatus();
						if (AppManager.isDeleteMarker(status)) {
							if (direct) {
								db.delete("Node", where, new String[] { strId });
							} else {
								operations.add(ContentProviderOperation.newDelete(NotificationDetailUris.uri).withSelection(where, new String[] { strId }).build());
							}
							if (existIds != null) {
								existIds.remove(strId);
							}
						} else {
							final boolean exist = (existIds != null && existIds.contains(strId));
							if (!exist) {
								// A node that is unknown locally and has status "3" is logged and
								// skipped, the same rule as in the other helpers.
								if ("3".equals(status)) {
									AppLogger.logWarning("NodeManager", "Server update node but [id:" + strId + "] not exist.");
									continue;
								}
								insert = true;
							}

							bean.setContactId(String.valueOf(node.getNodeId()));
							bean.setName(node.getName());
							bean.setType(node.getType());
							Long pid = node.getParentId();
							// Parent and org ids are stored as text, and a null id stays null
							// rather than becoming the string "null".
							bean.setCompanyId((pid != null) ? String.valueOf(pid) : null);
							Long oid = node.getOrgId(); 
							bean.setOrgId((oid != null) ? String.valueOf(oid) : null);
							bean.setRelation(node.getRelation());
							bean.setStatus(node.getStatus());
							final String priority = node.getPriority();
							// A missing or non-numeric priority is stored as Integer.MIN_VALUE:
							// "12" gives 12, while "abc" or null gives Integer.MIN_VALUE.
							int order = Integer.MIN_VALUE;
							if (priority != null) {
								try {
									order = Integer.parseInt(priority);
								} catch (NumberFormatException e) {
								}
							}
							bean.setPriority(order);
							
							// Timestamps present on the node are converted to milliseconds by
							// TimeFormatUtil; missing ones are stored as 0.
							final String modTime = node.getLastModifyTime();
							if (modTime != null) {
								bean.setLastModifyTime(TimeFormatUtil.getTimeMillis(modTime));
							} else {
								bean.setLastModifyTime(0L);
							}
							
							final String creTime = node.getCreateTime();
							if (creTime != null) {
								bean.setCreateTime(TimeFormatUtil.getTimeMillis(creTime));
							} else {
								bean.setCreateTime(0L);
							}

							if (values == null) {
								values = new ContentValues();
							} else {
								values.clear();
							}
							bean.fillValues(values);

							if (exist) {
								if (direct) {
									db.update("Node", values, where, new String[] { strId });
								} else {
									operations.add(ContentProviderOperation.newUpdate(NotificationDetailUris.uri)
											.withValues(values).withSelection(where, new String[] { strId }).build());
								}
							} else {
								if (direct) {
									db.insert("Node", null, values);
								} else {
									operations.add(ContentProviderOperation.newInsert(NotificationDetailUris.uri)
											.withValues(values).build());
								}
							}
							if (insert) {
								if (existIds == null) {
									existIds = new ArrayList<String>();
								}
								existIds.add(strId);
							}
						}
						index++;
						if (batching && index % 150 == 0) {
							db.yieldIfContendedSafely();
						}
					}
				}
			}

			if (existIds != null) {
				existIds.clear();
			}
		}

		// === Apply write operations. ===

		applyContactBatch(ctx, operations, userId, nodeRelations, values, direct, batch);

		// Every helper gets the same operations list and values container. In provider mode their
		// operations are appended after the node operations, so one applyBatch runs them in this
		// order.
		applyRelationOperations(ctx, operations, userId, metaDatas, values, direct, batch);

		saveAppNodeRelations(ctx, operations, userId, appInfoAreaRelations, values, direct, batch);
	}

	/**
	 * 发出请求。
	 * 
	 * @param messageId
	 *            The message ID.
	 * @param data
	 *            The payload.
	 * @param cb
	 *            The callback.
	 * @return true if send request successfully, false otherwise.
	 */
	private boolean sendRequest(int messageId, Object data, ResultCallback cb) {
		// The dispatcher is created on first use and then reused for every later request from this
		// instance.
		if (dispatcher == null) {
			dispatcher = new ErrorCodeMapperB();
		}
		ErrorCodeMapperB executor = dispatcher;
		Request req = new Request();
		req.setId(messageId);
		req.setData(data);
		req.setCallback(cb);
		// Any non-negative value from executeAsyncForId counts as a started request; a negative
		// value gives false.
		return (executor.executeAsyncForId(req) >= 0);
	}

	/**
	 * 保存节点信息。
	 * 
	 * @param resp
	 *            The response object.
	 * @param userId
	 *            当前用户的 ID。
	 * @param batch
	 *            Indicates whether apply DB operation in batch.
	 * @return 如果成功则返回真，否则为假。
	 */
	private synchronized boolean saveNodes(NodeResp resp, String userId, boolean batch) {
		// A null response counts as success, and so does a response whose four lists are all null
		// or empty; nothing is written in either case.
		boolean result;
		if (resp == null) {
			result = true;
		} else {
			SystemClock.uptimeMillis();
			Context ctx = getContext();
			List<Node> nodes = resp.getNodes();
			List<NodeRelation> nodeRelations = resp.getNodeRelations();
			List<NodeMetaData> metaDatas = resp.getMetaDatas();
			List<AppNodeRelation> appNodeRelations = resp.getAppNodeRelations();
			if ((nodes == null || nodes.isEmpty()) 
					&& (nodeRelations == null || nodeRelations.isEmpty()) 
					&& (metaDatas == null || metaDatas.isEmpty()) 
					&& (appNodeRelations == null || appNodeRelations.isEmpty())) {
				AppLogger.logVerbose("NodeManager", "saveNodes all list is empty.");
				result = true;
			} else {
				// MForceApp.isEnabled selects direct SQLite writes inside one transaction.
				// Otherwise all operations are collected and applied through the content resolver
				// in one batch.
				final boolean direct = MForceApp.isEnabled();
				ContentValues values = new ContentValues();
				if (direct) {
					SQLiteDatabase db = DatabaseHelper.getInstance(ctx.getApplicationContext()).getWritableDatabase();
					boolean success = false;
					try {
						// Any exception from the writes skips setTransactionSuccessful, so
						// endTransaction rolls back every row of all four kinds and false is
						// returned.
						db.beginTransaction();
						// No operations list is passed because the direct path writes to the
						// database and never adds operations.
						saveNodeGroup(ctx, null, userId, nodes, nodeRelations, metaDatas, appNodeRelations, values, direct, batch);
						db.setTransactionSuccessful();
						success = true;
					} catch (Exception e) {
						AppLogger.logError("NodeManager", "saveNodes error.", e);
					} finally {
						db.endTransaction();
					}
					result = success;
				} else {
					ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
					boolean success = false;
					saveNodeGroup(ctx, operations, userId, nodes, nodeRelations, metaDatas, appNodeRelations, values, direct, batch);
					try {
						SystemClock.uptimeMillis();
						ContentResolver resolver = ctx.getContentResolver();
						// The batch counts as successful only when the provider returns one result
						// per operation and MFProvider.isBatchSuccessful accepts them. An
						// exception is logged and gives false.
						ContentProviderResult[] results = resolver.applyBatch("cn.soldalix.mforce", operations);
						if (results != null && results.length == operations.size() && MFProvider.isBatchSuccessful(results)) {
							success = true;
						} else {
							AppLogger.logWarning("NodeManager", "saveNodes failed.");
						}
					} catch (Exception e) {
						AppLogger.logError("NodeManager", "saveNodes error.", e);
					} finally {
						// The built operations are dropped in finally, whatever the outcome.
						operations.clear();
					}
					result = success;
				}
				if (result) {
					ContentResolver resolver = ctx.getContentResolver();
					// Direct SQLite writes bypass the content resolver, so in direct mode change
					// notices are sent here, one per non-empty list, and only after the
					// transaction succeeded.
					if (direct) {
						if (nodes != null && !nodes.isEmpty()) {
							resolver.notifyChange(NotificationDetailUris.uri, null);
						}
						if (nodeRelations != null && !nodeRelations.isEmpty()) {
							resolver.notifyChange(NotificationReadUris.uri, null);
						}
						if (metaDatas != null && !metaDatas.isEmpty()) {
							resolver.notifyChange(NotificationPushUris.uri, null);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 批量模式检测。
	 * 
	 * @param batch
	 *            Indicates whether apply DB operation in batch.
	 * @param size
	 *            Total count.
	 * @return true if enabled, false otherwise.
	 */
	private static boolean isBatchSized(boolean batch, int size) {
		// With batch true, 150 rows give true and 149 rows give false; with batch false the result
		// is always false.
		return batch && size >= 150;
	}

	/**
	 * 执行标签数据写库操作。
	 *
	 * @param ctx The context.
	 * @param operations The write operations.
	 * @param userId 当前用户的 ID。
	 * @param metaDatas The server data object list.
	 * @param values The container.
	 * @param direct indicates whether direct SQL operation is used.
	 * @param batch indicates whether apply DB operation in batch.
	 */
	private static void applyRelationOperations(Context ctx, ArrayList<ContentProviderOperation> operations, 
			String userId,
			List<? extends NodeMetaData> metaDatas,
			ContentValues values,
			boolean direct,
			boolean batch) {
		// Uses the same two-pass pattern as applyContactBatch. Here a row is a delete when its
		// status passes either isDeleteValue or isZeroValue, and the id is String.valueOf of the
		// metadata id.
		if (metaDatas != null && !metaDatas.isEmpty()) {
			SQLiteDatabase db = null;
			final int total = metaDatas.size();
			if (direct) {
				db = DatabaseHelper.getInstance(ctx.getApplicationContext()).getWritableDatabase();
			}
			ArrayList<String> ids = new ArrayList<String>();
			for (NodeMetaData metaData : metaDatas) {
				if (metaData != null) {
					final String metaId = String.valueOf(metaData.getId());
					if (!StringUtil.isEmpty(metaId)) {
						final String status = metaData.getStatus();
						if (!AppManager.isDeleteValue(status) && !AppManager.isZeroValue(status)) {
							if (!ids.contains(metaId)) {
								ids.add(metaId);
							}
						}
					}
				}
			}
			ArrayList<String> existIds = null;
			if (!ids.isEmpty()) {
				existIds = ContactProperty2.queryNodePropertyIds(ctx, ids.toArray(new String[ids.size()]), userId);
				ids.clear();
			}

			ContactProperty2 property = new ContactProperty2();
			property.setUserId(userId);
			final String where = "propertyId=? AND userId=" + DatabaseUtils.sqlEscapeString(String.valueOf(userId));
			int index = 0;
			final boolean batching = direct && isBatchSized(batch, total);
			for (NodeMetaData metaData : metaDatas) {
				boolean insert = false;
				if (metaData != null) {
					final String metaId = String.valueOf(metaData.getId());
					if (!StringUtil.isEmpty(metaId)) {
						final String status = metaData.getStatus();
						// This delete check must match the one in the first pass, or deleted ids
						// would be queried as live ones.
						if (AppManager.isDeleteValue(status) || AppManager.isZeroValue(status)) {
							if (direct) {
								db.delete("NodeProperty", where, new String[] { metaId });
							} else {
								operations.add(ContentProviderOperation.newDelete(NotificationPushUris.uri).withSelection(where, new String[] { metaId }).build());
							}
							if (existIds != null) {
								existIds.remove(metaId);
							}
						} else {
							final boolean exist = (existIds != null && existIds.contains(metaId));
							if (!exist) {
								if ("3".equals(status)) {
									AppLogger.logWarning("NodeManager", "Server update appInfoNodeProperty but [id:" + metaId + "] not exist.");
									continue;
								}
								insert = true;
							}

							// The server's metaType becomes the property key, its key the sub-key
							// and its obj the value; the owner id becomes the contact id.
							property.setPropertyId(String.valueOf(metaData.getId()));
							if (metaData.getOwnerId() != null) {
								property.setContactId(String.valueOf(metaData.getOwnerId()));
							}
							property.setKey(metaData.getMetaType());
							property.setValue(metaData.getObj());
							property.setSubKey(metaData.getKey());
							final String modTime = metaData.getLastModifyTime();
							if (modTime != null) {
								property.setLastModifyTime(TimeFormatUtil.getTimeMillis(modTime));
							} else {
								property.setLastModifyTime(0L);
							}

							if (values == null) {
								values = new ContentValues();
							} else {
								values.clear();
							}
							property.fillValues(values);

							if (exist) {
								if (direct) {
									db.update("NodeProperty", values, where, new String[] { metaId });
								} else {
									operations.add(ContentProviderOperation.newUpdate(NotificationPushUris.uri)
											.withValues(values).withSelection(where, new String[] { metaId }).build());
								}
							} else {
								if (direct) {
									db.insert("NodeProperty", null, values);
								} else {
									operations.add(ContentProviderOperation.newInsert(NotificationPushUris.uri)
											.withValues(values).build());
								}
							}
							if (insert) {
								if (existIds == null) {
									existIds = new ArrayList<String>();
								}
								existIds.add(metaId);
							}
						}
						index++;
						if (batching && index % 150 == 0) {
							db.yieldIfContendedSafely();
						}
					}
				}
			}
			if (existIds != null) {
				existIds.clear();
			}
		}
	}

	/**
	 * 查询联系人查询状态。
	 * 
	 * @param ctx
	 *            The context.
	 * @param userId
	 *            当前用户的 ID。
	 * @param id
	 *            节点 ID。
	 * @return 0、1 或 2。
	 */
	public static int queryNodeState(Context ctx, String userId, String id) {
		int type;
		// The checks run in order. A company user gives 2 without any relation lookup; otherwise
		// an existing relation of type "2" between the user and id gives 1, and anything else
		// gives 0.
		if (UserManager.isCompanyUser(ctx, userId)) {
			type = 2;
		} else if (ContactRelation2.existsRelation(ctx, userId, "2", id)) {
			type = 1;
		} else {
			type = 0;
		}
		return type;
	}

	/**
	 * 执行节点与应用关系写操作。
	 *
	 * @param ctx The context.
	 * @param operations The write operations.
	 * @param userId 当前用户的 ID。
	 * @param appInfoAreaRelations The server data object list.
	 * @param values The container.
	 * @param direct indicates whether direct SQL operation is used.
	 * @param batch indicates whether apply DB operation in batch.
	 */
	private static void saveAppNodeRelations(Context ctx, ArrayList<ContentProviderOperation> operations,
			String userId,
			List<? extends AppNodeRelation> appInfoAreaRelations,
			ContentValues values,
			boolean direct,
			boolean batch) {
		// Uses the same pattern as applyContactBatch, writing to the AppNodeRelation table or
		// through AnrUri. The relation's aid becomes the app id and its bid the area id.
		if (appInfoAreaRelations != null && !appInfoAreaRelations.isEmpty()) {
			SQLiteDatabase db = null;
			final int total = appInfoAreaRelations.size();
			if (direct) {
				db = DatabaseHelper.getInstance(ctx.getApplicationContext()).getWritableDatabase();
			}
			ArrayList<String> ids = new ArrayList<String>();
			for (AppNodeRelation appInfoRelation : appInfoAreaRelations) {
				if (appInfoRelation != null) {
					final String id = appInfoRelation.getId();
					if (!StringUtil.isEmpty(id)) {
						final String status = appInfoRelation.getStatus();
						if (!AppManager.isDeleteMarker(status)) {
							if (!ids.contains(id)) {
								ids.add(id);
							}
						}
					}
				}
			}
			ArrayList<String> existIds = null;
			if (!ids.isEmpty()) {
				existIds = AreaRelation.findRelationIds(ctx, ids.toArray(new String[ids.size()]), userId);
				ids.clear();
			}

			AreaRelation bean = new AreaRelation();
			bean.setUserId(userId);
			final String where = "relationId=? AND userId=" + DatabaseUtils.sqlEscapeString(String.valueOf(userId));
			int index = 0;
			final boolean batching = direct && isBatchSized(batch, total);
			for (AppNodeRelation appInfoRelation : appInfoAreaRelations) {
				boolean insert = false;
				if (appInfoRelation != null) {
					final String id = appInfoRelation.getId();
					if (!StringUtil.isEmpty(id)) {
						final String status = appInfoRelation.getStatus();
						if (AppManager.isDeleteMarker(status)) {
							if (direct) {
								db.delete("AppNodeRelation", where, new String[] { id });
							} else {
								operations.add(ContentProviderOperation.newDelete(AnrUri.uri).withSelection(where, new String[] { id }).build());
							}
							if (existIds != null) {
								existIds.remove(id);
							}
						} else {
							final boolean exist = (existIds != null && existIds.contains(id));
							if (!exist) {
								if ("3".equals(status)) {
									AppLogger.logWarning("NodeManager", "Server update appInfoAreaRelation but [id:" + id + "] not exist.");
									continue;
								}
								insert = true;
							}

							bean.setRelationId(appInfoRelation.getId());
							bean.setAppId(appInfoRelation.getAid());
							bean.setAreaId(appInfoRelation.getBid());
							bean.setStatus(appInfoRelation.getStatus());
							// A missing create time is stored as 0; a present one is converted to
							// milliseconds.
							final String creTime = appInfoRelation.getCreateTime();
							if (creTime != null) {
								bean.setCreateTime(TimeFormatUtil.getTimeMillis(creTime));
							} else {
								bean.setCreateTime(0L);
							}

							if (values == null) {
								values = new ContentValues();
							} else {
								values.clear();
							}
							bean.fillValues(values);

							if (exist) {
								if (direct) {
									db.update("AppNodeRelation", values, where, new String[] { id });
								} else {
									operations.add(ContentProviderOperation.newUpdate(AnrUri.uri)
											.withValues(values).withSelection(where, new String[] { id }).build());
								}
							} else {
								if (direct) {
									db.insert("AppNodeRelation", null, values);
								} else {
									operations.add(ContentProviderOperation.newInsert(AnrUri.uri)
											.withValues(values).build());
								}
							}
							if (insert) {
								if (existIds == null) {
									existIds = new ArrayList<String>();
								}
								existIds.add(id);
							}
						}
						index++;
						if (batching && index % 150 == 0) {
							db.yieldIfContendedSafely();
						}
					}
				}
			}
			if (existIds != null) {
				existIds.clear();
			}
		}
	}

	/**
	 * 接收请求结果的回调，保存返回的节点数据。
	 */
	@Override
	public final void onResult(Result result) {
		// Only request ids 1536 to 1539 are handled. Of those, only responses with code 1 whose
		// node info has at least one non-empty list are stored; every other result is left as it
		// is.
		Request request = result.getRequest();
		final int requestId = request.getId();
		switch (requestId) {
		case 1536:
		case 1537:
		case 1538:
		case 1539: {
			NodeResp resp = (NodeResp) result.getData();
			if (resp != null) {
				final int code = resp.getCode();
				if (code == 1) {
					NodeInfo nodeInfo = resp.getNodeInfo();
					if (nodeInfo != null) {
						List<Node> nodes = nodeInfo.getNodes();
						List<NodeRelation> nodeRelations = nodeInfo.getNodeRelations();
						List<NodeMetaData> metaDatas = nodeInfo.getNodeMetaDatas();
						List<AppNodeRelation> appNodeRelations = nodeInfo.getAppNodeRelations();
						if ((nodes == null || nodes.isEmpty()) 
								&& (nodeRelations == null || nodeRelations.isEmpty()) 
								&& (metaDatas == null || metaDatas.isEmpty()) 
								&& (appNodeRelations == null || appNodeRelations.isEmpty())) {
							AppLogger.logWarning("NodeManager", "AppInfoNodeResp nodes and relations and metaDatas and areaRelations is Null.");
						} else {
							ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
							ContentValues values = new ContentValues();
							Object data = request.getData();
							// The user id for the save is taken from the request payload: a
							// ResponseHolder's request id, a NamePair's first name (the user id), or an empty
							// string for any other payload.
							String requestId1 = "";
							if (data instanceof ResponseHolder) {
								requestId1 = ((ResponseHolder) data).getRequestId();
							}
							String userId = requestId1;
							if (data instanceof NamePair) {
								userId = ((NamePair) data).getNodeId();
							}
							// These writes always go through provider operations without batching,
							// whatever MForceApp.isEnabled returns, and one applyBatch call then
							// runs them.
							saveNodeGroup(getContext(), operations, userId, nodes, nodeRelations, metaDatas, appNodeRelations, values, false, false);
							try {
								ContentResolver resolver = getContext().getContentResolver();
								ContentProviderResult[] results = resolver.applyBatch("cn.soldalix.mforce", operations);
								if (results != null && results.length == operations.size() && MFProvider.isBatchSuccessful(results)) {
									// Error code 1 is set only after the whole batch succeeded. On
									// failure or exception the result's error code is not changed
									// here.
									result.setErrorCode(1);
								} else {
									AppLogger.logWarning("NodeManager", "AddContactInfoResp saveContact failed.");
								}
							} catch (Exception e) {
								AppLogger.logError("NodeManager", "AddContactInfoResp saveContact error.", e);
							} finally {
								operations.clear();
							}
						}
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 保存联系人。
	 * 
	 * @param appInfoNode
	 *            联系人节点对象。
	 * @param requestId
	 *            The request ID.
	 * @param wrapper
	 *            用户提供的回调函数。
	 * @return 如果启动了任务则为真，否则为假。
	 */
	public final boolean saveContact(NodeInfoHolder appInfoNode, String requestId, ResultCallback wrapper) {
		// The ResponseHolder carries the node and the request id, and onResult later reads that
		// request id back as the user id for the save. It is sent as request 1537.
		ResponseHolder holder = new ResponseHolder();
		holder.setResponse(appInfoNode);
		holder.setRequestId(requestId);
		return sendRequest(1537, holder, wrapCallback(wrapper));
	}

	/**
	 * 完善联系人。
	 * 
	 * @param appInfoNode
	 *            联系人节点对象。
	 * @param requestId
	 *            The request ID.
	 * @param statusText
	 *            状态文本。
	 * @param wrapper
	 *            用户提供的回调函数。
	 * @return 如果启动了任务则为真，否则为假。
	 */
	public final boolean saveContactDetail(NodeInfoHolder appInfoNode, String requestId, String statusText, ResultCallback wrapper) {
		// Same as saveContact but also carries the status text, and is sent as request 1536.
		ResponseHolder holder = new ResponseHolder();
		holder.setResponse(appInfoNode);
		holder.setStatusText(statusText);
		holder.setRequestId(requestId);
		return sendRequest(1536, holder, wrapCallback(wrapper));
	}

	/**
	 * 批量保存联系人。
	 * 
	 * @param message
	 *            查询联系人返回的 MQTT 消息。
	 * @param userId
	 *            当前用户的 ID。
	 * @param batch
	 *            Indicates whether apply DB operation in batch.
	 * @return 如果成功则返回真，否则为假。
	 */
	public final boolean batchSaveContacts(MqttMessage message, String userId, boolean batch) {
		// Returns true without writing when the message content is empty or NodeResp.parse returns
		// null; otherwise it returns whatever saveNodes reports.
		boolean success = true;
		String content = message.getContent();
		if (!StringUtil.isEmpty(content)) {
			NodeResp resp = NodeResp.parse(content);
			if (resp != null) {
				success = saveNodes(resp, userId, batch);
			}
		}
		return success;
	}

	/**
	 * 删除联系人。
	 * 
	 * @param userId
	 *            用户 ID。
	 * @param contactId
	 *            联系人 ID。
	 * @param wrapper
	 *            用户提供的回调函数。
	 * @return 如果启动了任务则为真，否则为假。
	 */
	public final boolean requestDeleteNode(String userId, String contactId, ResultCallback wrapper) {
		// The NamePair carries the user id as first name and the contact id as second name, and is
		// sent as request 1538.
		NamePair pair = new NamePair();
		pair.setFirstName(userId);
		pair.setSecondName(contactId);
		return sendRequest(1538, pair, wrapCallback(wrapper));
	}

	/**
	 * 同步联系人。
	 * 
	 * @param userId
	 *            用户 ID。
	 * @param contactId
	 *            联系人 ID。
	 * @param wrapper
	 *            用户提供的回调函数。
	 * @return 如果启动了任务则为真，否则为假。
	 */
	public final boolean requestSyncNode(String userId, String contactId, ResultCallback wrapper) {
		// Builds the same payload as requestDeleteNode but sends it as request 1539.
		NamePair pair = new NamePair();
		pair.setFirstName(userId);
		pair.setSecondName(contactId);
		return sendRequest(1539, pair, wrapCallback(wrapper));
	}
}
