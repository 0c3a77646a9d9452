/*
 * Keeps the local AppMsgCategory table in step with server category changes. addCategory,
 * updateCategory and deleteCategory each build a request object and hand it to a lazily created
 * AppMsgCategoryCodec, with this manager chained into the callback. When onResult sees a
 * successful reply, it passes the returned rows to saveCategories. saveCategories, also public for
 * callers that already hold rows, either writes straight into SQLite inside a transaction or
 * collects ContentProviderOperations for one applyBatch, and then sends change notifications.
 * applyCategories turns each row into a delete, update or insert, depending on its status and on
 * which cgIds already exist for the user.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.db.AmcgUri;
import cn.rallatra.mforce.logic.db.ContactGroupRecord;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.ProviderUris;
import cn.rallatra.mforce.logic.transport.CategoryEntryParams;
import cn.rallatra.mforce.logic.transport.CategoryKeyParams;
import cn.rallatra.mforce.logic.transport.TimedCategoryParams;
import cn.rallatra.mforce.logic.transport.data.OrgNode;
import cn.rallatra.mforce.logic.transport.data.RowsResp;
import cn.rallatra.mforce.utils.AppLogger;
import cn.soldalix.mforce.logic.content.MFProvider;

import java.util.ArrayList;
import java.util.List;

public final class AppMsgCategoryManager extends ContextHolder implements ResultCallback {
	
	private AppMsgCategoryCodec codec;
	
	public AppMsgCategoryManager(Context context) {
		super(context);
	}
	
	/**
	 * Builds a notification URI for one id under the provider base. saveCategories fills it with
	 * each app id found in the saved rows.
	 */
	public static Uri buildCategoryNotifyUri(String userId) {
		return Uri.withAppendedPath(Uri.parse(
				ProviderUris.baseUri + "/appMsgCategoryNotify"), userId);
	}
	
	/**
	 * Creates one codec per manager on first use and reuses it afterwards. A true result only
	 * means executeAsyncForId returned a non-negative value, so the request was accepted; the
	 * server outcome arrives later through the callback.
	 */
	private boolean sendRequest(int requestId, Object object, ResultCallback callback) {
		boolean result = false;
		if (codec == null) {
			codec = new AppMsgCategoryCodec();
		}
		Request request = new Request();
		request.setId(requestId);
		request.setData(object);
		request.setCallback(callback);
		if (codec.executeAsyncForId(request) >= 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Turns each row into one write and returns true for any non-empty list, even when every row
	 * is skipped; null rows and rows without an id are ignored. When enabled is set, it writes
	 * directly through the helper's writable database and never touches operations. Otherwise it
	 * only appends ContentProviderOperations to operations for the caller to apply. A non-null cv
	 * is cleared and reused for every row.
	 */
	private static boolean applyCategories(Context context,
			ArrayList<ContentProviderOperation> operations, String userId,
			List<OrgNode> categories, ContentValues cv, boolean enabled) {
		boolean result = false;
		if (categories != null && !categories.isEmpty()) {
			SQLiteDatabase db = null;
			if (enabled) {
				DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());
				db = helper.getWritableDatabase();
			}
			// First pass: collect the distinct cgIds of rows that are not delete markers, so the
			// existing ones can be looked up with a single loadCgIds call.
			ArrayList<String> ids = new ArrayList<String>();
			for (OrgNode category : categories) {
				if (category == null) {
					continue;
				}
				Long id = category.getId();
				if (id == null) {
					continue;
				}
				String cgId = String.valueOf(id);
				if (!StringUtil.isEmpty(cgId)) {
					if (!AppManager.isDeleteMarker(category.getStatus())) {
						if (!ids.contains(cgId)) {
							ids.add(cgId);
						}
					}
				}
			}
			// oldSets holds the cgIds that already have a row for userId. It stays null when only
			// delete markers arrived, and the code below treats null as "none exist".
			ArrayList<String> oldSets = null;
			if (!ids.isEmpty()) {
			    String[] selectionArgsA = ids.toArray(new String[ids.size()]);
			    oldSets = ContactGroupRecord.loadCgIds(context, selectionArgsA, userId);
			    ids.clear();
			}
			String where = "cgId=? AND userId=?";
			String userArg = String.valueOf(userId);
			ContactGroupRecord record = new ContactGroupRecord();
			record.setUserId(userId);
			for (OrgNode category : categories) {
				if (category == null) {
					continue;
				}
				Long id = category.getId();
				if (id == null) {
					continue;
				}
				String cgId = String.valueOf(id);
				if (!StringUtil.isEmpty(cgId)) {
					String status = category.getStatus();
					// Delete markers are removed whether or not a local row exists. The cgId is
					// also dropped from oldSets, so a later row with the same id in this list is
					// inserted rather than updated.
					if (AppManager.isDeleteMarker(status)) {
						if (enabled) {
							db.delete("AppMsgCategory", where, new String[] { cgId, userArg });
						} else {
							operations.add(ContentProviderOperation.newDelete(AmcgUri.uri)
									.withSelection(where, new String[] { cgId, userArg }).build());
						}
						if (oldSets != null) {
							oldSets.remove(cgId);
						}
					} else {
						// A row counts as existing if loadCgIds returned it or if an earlier row
						// in this same list inserted it.
						boolean exists = false;
						if (oldSets != null && oldSets.contains(cgId)) {
							exists = true;
						}
						if (!exists && "3".equals(status)) {
							// 发现update事件，本地没有数据
							AppLogger.logWarning("AppMsgCategoryManager",
								String.format("Server update appMsgCategory but [id:%s] not exist.", cgId));
							continue;
						}
						record.setCgId(String.valueOf(category.getId()));
						record.setName(category.getName());
						Long pId = category.getParentId();
						record.setPId(pId == null ? null : String.valueOf(pId));
						record.setPy(category.getPinyin());
						Long appId = category.getAppId();
						record.setAppId(appId == null ? null : String.valueOf(appId));
						Long cId = category.getCreator();
						record.setCId(cId == null ? null : String.valueOf(cId));
						Long comId = category.getCompanyId();
						record.setComId(comId == null ? null : String.valueOf(comId));
						record.setStatus(status);
						record.setCTime(category.getCreateTime());
						record.setUTime(category.getLastModifyTime());
						record.setType(category.getType());
						// Callers in this class pass null, so each row gets a fresh ContentValues.
						// A shared cv would be cleared here before record.writeTo refills it.
						ContentValues cv2 = cv;
						if (cv == null) {
							cv2 = new ContentValues();
						} else {
							cv.clear();
						}
						record.writeTo(cv2);
						if (exists) {
							if (enabled) {
								db.update("AppMsgCategory", cv2, where, new String[] { cgId, userArg });
							} else {
								operations.add(ContentProviderOperation.newUpdate(AmcgUri.uri)
										.withValues(cv2).withSelection(where, new String[] { cgId, userArg }).build());
							}
						} else {
							if (enabled) {
								db.insert("AppMsgCategory", null, cv2);
							} else {
								operations.add(ContentProviderOperation.newInsert(AmcgUri.uri)
										.withValues(cv2).build());
							}
							// Recording the insert turns a duplicate cgId later in the list into
							// an update. For example, with no local 5, a row 5 with a non-delete
							// status followed by 5 with status "3" gives one insert and then one
							// update, instead of skipping the second row as an update of a missing
							// row.
							if (oldSets == null) {
								oldSets = new ArrayList<String>();
							}
							oldSets.add(cgId);
						}
					}
				}
			}
			if (oldSets != null) {
				oldSets.clear();
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns true for a null or empty list and when the rows were written. Returns false if the
	 * SQLite transaction throws, or if the provider batch fails or throws.
	 */
	private boolean saveCategories(List<OrgNode> categories, String userId, boolean enabled) {
		boolean result = false;
		if (categories != null && !categories.isEmpty()) {
			@SuppressWarnings("unused")
			long startTicks = SystemClock.uptimeMillis();
			Context context = getContext();
			if (enabled) {
				DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());
				SQLiteDatabase db = helper.getWritableDatabase();
				// An exception skips setTransactionSuccessful, so endTransaction in finally
				// discards the transaction's work and the method returns false.
				try {
					db.beginTransaction();
					// The operations list is passed as null because applyCategories does not read
					// it when enabled is true.
					applyCategories(context, null, userId, categories, null, enabled);
					db.setTransactionSuccessful();
				} catch (Exception e) {
					AppLogger.logError("AppMsgCategoryManager", "saveCategories error.", e);
					return false;
				} finally {
					db.endTransaction();
				}
			} else {
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				applyCategories(context, operations, userId, categories, null, enabled);
				// When every row was skipped, nothing is sent and the method returns true without
				// any change notification.
				if (operations.isEmpty()) {
					return true;
				}
				try {
					startTicks = SystemClock.uptimeMillis();
					ContentResolver resolver = context.getContentResolver();
			        // The batch counts as failed when the provider returns no array, returns a
			        // different number of results than operations, or MFProvider.isBatchSuccessful
			        // rejects the results.
			        ContentProviderResult[] results = resolver.applyBatch("cn.soldalix.mforce", operations);
			        if (results == null || results.length != operations.size()
			        		|| !MFProvider.isBatchSuccessful(results)) {
			        	AppLogger.logWarning("AppMsgCategoryManager", "saveCategories failed.");
			        	return false;
			        }
				} catch (Exception e) {
					AppLogger.logError("AppMsgCategoryManager", "saveCategories error.", e);
					return false;
				} finally {
					// The operations list is emptied on every exit, including failures.
					operations.clear();
				}
			}
			ContentResolver resolver = getContext().getContentResolver();
			// AmcgUri.uri is notified here only after direct SQLite writes; this method sends no
			// notification on that URI for the batch path.
			if (enabled) {
				// 写数据库
				resolver.notifyChange(AmcgUri.uri, null);
			}
			// Each distinct non-null app id gets one notification. For rows with app ids 4, 4 and
			// 9, two notifications go out, one for 4 and one for 9.
			ArrayList<Long> appIds = new ArrayList<Long>();
			for (OrgNode category : categories) {
				Long appId = category.getAppId();
				if (appId == null) {
					continue;
				}
				if (appIds.contains(appId)) {
					continue;
				}
				appIds.add(appId);
				resolver.notifyChange(buildCategoryNotifyUri(String.valueOf(appId)), null);
			}
			appIds.clear();
			result = true;
		} else {
			AppLogger.logVerbose("AppMsgCategoryManager", "saveCategories categories is Null.");
			result = true;
		}
		return result;
	}
	
	@Override
	public final void onResult(Result result) {
		Request request = result.getRequest();
		int id = request.getId();
		// Only the three category request ids are handled; any other id is ignored.
		switch (id) {
			case AppMsgCategoryCodec.REQUEST_MESSAGE_ADD:
			case AppMsgCategoryCodec.REQUEST_MESSAGE_UPDATE:
			case AppMsgCategoryCodec.REQUEST_MESSAGE_DELETE:
				// Rows are stored only when the result status is 2 and the body's code is 1; any
				// other reply changes nothing locally.
				if (result.getStatus() == 2) {
					RowsResp categoryList = (RowsResp) result.getData();
					if (categoryList != null) {
						if (categoryList.getCode() == 1) {
							List<OrgNode> list = categoryList.getRows();
							Object object = request.getData();
							String parentId;
							// The request data must be the type its id was sent with, or the cast
							// throws. For requests built by the public methods here, each branch
							// reads back the current user id, so the saved rows are owned by the
							// requesting user.
							if (id == AppMsgCategoryCodec.REQUEST_MESSAGE_ADD) {
								parentId = ((CategoryEntryParams) object).getCategoryId();
							} else if (id == AppMsgCategoryCodec.REQUEST_MESSAGE_UPDATE) {
								parentId = ((TimedCategoryParams) object).getCategoryId();
							} else {
								parentId = ((CategoryKeyParams) object).getParentId();
							}
							// Passing false forces the provider batch path, whatever
							// MForceApp.isEnabled() returns.
							saveCategories(list, parentId, false);
						}
					}
				}
				break;
		}
	}
	
	/**
	 * Mutates the passed category: the company id comes from the user's account number when one
	 * exists, and the creator comes from the current user id. Both are parsed with Long.parseLong,
	 * so a non-numeric value throws NumberFormatException before anything is sent.
	 */
	public final boolean addCategory(final OrgNode category, ResultCallback callback) {
		String userId = UserInfo.getInstance().getUserId();
		String userNo = UserManager.getUserAccount(getContext(), userId);
		if (userNo != null && userNo.length() > 0) {
			category.setCompanyId(Long.parseLong(userNo));
		}
		category.setCreator(Long.parseLong(userId));
		CategoryAddRequest request = new CategoryAddRequest();
		request.setCategory(category);
		request.setUserId(userId);
		// Chains this manager with the caller's callback; onResult is what stores the rows
		// returned by the server.
		callback = new ChainedResultCallback(this, callback);
		return sendRequest(AppMsgCategoryCodec.REQUEST_MESSAGE_ADD, request, callback);
	}
	
	/**
	 * parentId goes to getParentId. The current user id goes to getCategoryId, which onResult uses
	 * as the owner of saved rows.
	 */
	public final boolean updateCategory(final OrgNode category, final String parentId, ResultCallback callback) {
		CategoryUpdateRequest request = new CategoryUpdateRequest();
		request.setCategory(category);
		request.setParentId(parentId);
		request.setUserId(UserInfo.getInstance().getUserId());
		callback = new ChainedResultCallback(this, callback);
		return sendRequest(AppMsgCategoryCodec.REQUEST_MESSAGE_UPDATE, request, callback);
	}
	
	/**
	 * id becomes getCategoryId and parentId becomes getEntryId. The current user id goes to
	 * getParentId, which onResult uses as the owner of the saved rows.
	 */
	public final boolean deleteCategory(final String id, final String parentId, ResultCallback callback) {
		callback = new ChainedResultCallback(this, callback);
		CategoryDeleteRequest request = new CategoryDeleteRequest();
		request.setCategoryId(id);
		request.setUserId(parentId);
		request.setOwnerId(UserInfo.getInstance().getUserId());
		return sendRequest(AppMsgCategoryCodec.REQUEST_MESSAGE_DELETE, request, callback);
	}
	
	/**
	 * Chooses direct SQLite writes when MForceApp.isEnabled() is true and the provider batch
	 * otherwise. Return values are as described for the private overload.
	 */
	public final boolean saveCategories(List<OrgNode> categories, String userId) {
		return saveCategories(categories, userId, MForceApp.isEnabled());
	}
}
