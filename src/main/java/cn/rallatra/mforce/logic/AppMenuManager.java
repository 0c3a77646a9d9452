/*
 * Syncs a user's app menu types and menu infos from a server response into local storage. It
 * writes either straight into SQLite inside one transaction or as a batch of content-provider
 * operations applied through the resolver. requestMenuList builds an AccountInfo that asks for
 * either a full or an incremental fetch, and sends request 2310 through a lazily created
 * TransportAdapter with a ChainedResultCallback built from this manager. When a 2310 result
 * reaches onResult, it checks the response, calls saveAppMenuList, and records the full-sync flag
 * and the server timestamp in the user's preferences. saveAppMenuList picks the storage path from
 * MForceApp.isEnabled() and passes that flag to saveAppMenuTypes, saveAppMenuInfos and
 * deleteNotifyRecords, which each either write to the database or append to a shared ops list.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.extend.school.data.Action;
import cn.rallatra.mforce.extend.school.remote.api.data.ActionInfo;
import cn.rallatra.mforce.extend.school.data.AppComment;
import cn.rallatra.mforce.extend.school.data.AppMenuResp;
import cn.rallatra.mforce.extend.school.data.ImageInfo;
import cn.rallatra.mforce.extend.school.remote.api.data.MenuTypeItem;
import cn.rallatra.mforce.logic.db.AmiUri;
import cn.rallatra.mforce.logic.db.AmtpUri;
import cn.rallatra.mforce.logic.db.AppMenuInfo;
import cn.rallatra.mforce.logic.db.AppMenuType;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.NotificationUris;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.soldalix.mforce.logic.content.MFProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class AppMenuManager extends ContextHolder implements ResultCallback {
    private static final String TAG = "AppMenuManager";
    /**
     * A fresh random UUID used only as a monitor. Because it is static, it serializes onResult
     * across every AppMenuManager instance, so two sync results are never saved at the same time.
     */
    private static final Object lock = UUID.randomUUID();
    /**
     * Created on the first sendRequest and reused for every later request made by this instance.
     */
    private TransportAdapter requestQueue;

    public AppMenuManager(Context ctx) {
        super(ctx);
    }

    /**
     * Removes Notify rows matching the given type, parentId and userId. With useDb it deletes at
     * once through DatabaseHelper's writable database. Otherwise it only appends a delete
     * operation to ops, which must then be non-null and is applied later by the caller.
     * saveAppMenuList calls it with an empty parentId and type "2001".
     */
    private static void deleteNotifyRecords(Context ctx,
                                            ArrayList<ContentProviderOperation> ops,
                                            String notifyInfoId,
                                            String type,
                                            String userId, boolean useDb) {
        SQLiteDatabase db = null;
        if (useDb) {
            db = DatabaseHelper.getInstance(ctx.getApplicationContext()).getWritableDatabase();
        }
        if (useDb) {
            db.delete("Notify",
                    "type=? AND parentId=? AND userId=?",
                    new String[] {type, notifyInfoId, userId});
        } else {
            ops.add(ContentProviderOperation.newDelete(NotificationUris.uri)
                    .withSelection("type=? AND parentId=? AND userId=?",
                            new String[] {type, notifyInfoId, userId})
                    .build());
        }
    }

    /**
     * Wraps the id, payload and callback in a Request and queues it asynchronously. It returns
     * true when executeAsyncForId gives a non-negative value. The response itself arrives only
     * through the callback, never through the return value.
     */
    private boolean sendRequest(int id, Object data, ResultCallback callback) {
        if (requestQueue == null) {
            requestQueue = new TransportAdapter();
        }

        Request request = new Request();
        request.setId(id);
        request.setData(data);
        request.setCallback(callback);
        return requestQueue.executeAsyncForId(request) >= 0;
    }

    /**
     * Applies a list of MenuTypeItem changes for one user to the AppMenuType table. Delete-marked
     * items are removed, items already stored are updated, and the rest are inserted, except
     * status "3" items that are not stored, which are skipped. It returns false only for a null or
     * empty list and true otherwise, however many rows change. cv is scratch space and may be
     * null; ops must be non-null when useDb is false.
     */
    private static boolean saveAppMenuTypes(Context ctx,
                                            ArrayList<ContentProviderOperation> ops,
                                            String userId,
                                            boolean inited,
                                            List<MenuTypeItem> list,
                                            ContentValues cv,
                                            boolean useDb) {
        boolean result = false;
        if (list != null && !list.isEmpty()) {
            result = true;
            int count = list.size();
            // Ids known to be stored for this user. On a full sync (inited) it starts as null
            // because saveAppMenuList has just cleared the user's rows, so items begin as inserts.
            // Inserted ids are appended, so a second entry with the same id in one response
            // becomes an update rather than a second insert.
            ArrayList<String> typeList = null;
            SQLiteDatabase db = null;
            if (useDb) {
                db = DatabaseHelper.getInstance(ctx.getApplicationContext()).getWritableDatabase();
            }

            // on an incremental sync, look up which of the received types are stored already
            if (!inited) {
                // Collects distinct, non-empty ids of items that are not delete markers, so that
                // one queryTypeIds call covers the whole list. For example, items A, B (delete)
                // and A again give tt = [A].
                ArrayList<String> tt = new ArrayList<String>();
                for (MenuTypeItem t : list) {
                    if (t == null) continue;
                    String typeId = t.getTypeId();
                    if (!StringUtil.isEmpty(typeId)
                            && !AppManager.isDeleteMarker(t.getStatus())
                            && !tt.contains(typeId)) {
                        tt.add(typeId);
                    }
                }

                if (!tt.isEmpty()) {
                    // The ids returned here act as the stored-id set for the loop below; when no
                    // ids qualify, typeList stays null and every item is treated as new.
                    typeList = AppMenuType.queryTypeIds(ctx,
                            tt.toArray(new String[tt.size()]), userId);
                    tt.clear();
                }
            }

            // One AppMenuType is reused for every item. Each field set below is overwritten per
            // item, and userId stays fixed for the whole list.
            AppMenuType type = new AppMenuType();
            type.setUserId(userId);

            for (int i = 0; i < count; ++i) {
                MenuTypeItem t = list.get(i);
                if (t == null) continue;
                String typeId = t.getTypeId();
                if (StringUtil.isEmpty(typeId)) continue;

                String status = t.getStatus();
                if (AppManager.isDeleteMarker(status)) {
                    String lastModify = t.getLastModifyTime();
                    // When the item has a lastModifyTime, the delete only matches rows whose
                    // stored time is not greater or is NULL. For example, a stored row at 200
                    // survives a delete stamped 150. Without a time, the row is removed
                    // unconditionally.
                    if (useDb) {
                        if (lastModify != null) {
                            db.delete("AppMenuType",
                                    "typeId=? AND userId=? AND (lastmodifytime<=? OR lastmodifytime IS NULL)",
                                    new String[] {typeId, userId, lastModify});
                        } else {
                            db.delete("AppMenuType",
                                    "typeId=? AND userId=?",
                                    new String[] {typeId, userId});
                        }
                    } else {
                        if (lastModify != null) {
                            ops.add(ContentProviderOperation.newDelete(AmtpUri.uri)
                                    .withSelection("typeId=? AND userId=? AND (lastmodifytime<=? OR lastmodifytime IS NULL)",
                                            new String[] {typeId, userId, lastModify})
                                    .build());
                        } else {
                            ops.add(ContentProviderOperation.newDelete(AmtpUri.uri)
                                    .withSelection("typeId=? AND userId=?",
                                            new String[] {typeId, userId})
                                    .build());
                        }
                    }
                    // Dropping the deleted id means a later non-delete entry with the same id in
                    // this response is inserted again instead of updating a row that no longer
                    // exists.
                    if (typeList != null) {
                        typeList.remove(typeId);
                    }
                } else {
                    boolean exist = false;
                    if (typeList != null && typeList.contains(typeId)) {
                        exist = true;
                    }
                    // status "3" is an update; it is skipped when the type is not stored locally
                    if (!exist && "3".equals(status)) {
                        AppLogger.logWarning(TAG, String.format("Server update appType but [id:%s] not exist.", typeId));
                        continue;
                    }

                    type.setTypeId(t.getTypeId());
                    type.setName(t.getName());
                    type.setSort(t.getSortOrder());
                    type.setStatus(t.getStatus());
                    type.setLastModifyTime(t.getLastModifyTime());
                    type.setRemark(t.getRemark());
                    // The caller's cv is reused when given; otherwise one is created on the first
                    // stored item and cleared before each later one, so no column carries over
                    // between items.
                    if (cv == null) {
                        cv = new ContentValues();
                    } else {
                        cv.clear();
                    }
                    type.putValues(cv);

                    if (exist) {
                        // Updates use the same time guard as deletes: a stored row with a newer
                        // lastmodifytime simply matches nothing and keeps its values.
                        String lastModify = type.getLastModifyTime();
                        if (useDb) {
                            if (lastModify != null) {
                                db.update("AppMenuType", cv,
                                        "typeId=? AND userId=? AND (lastmodifytime<=? OR lastmodifytime IS NULL)",
                                        new String[] {typeId, userId, lastModify});
                            } else {
                                db.update("AppMenuType", cv,
                                        "typeId=? AND userId=?",
                                        new String[] {typeId, userId});
                            }
                        } else {
                            if (lastModify != null) {
                                ops.add(ContentProviderOperation.newUpdate(AmtpUri.uri)
                                        .withSelection("typeId=? AND userId=? AND (lastmodifytime<=? OR lastmodifytime IS NULL)",
                                                new String[]{typeId, userId, lastModify})
                                        .withValues(cv)
                                        .build());
                            } else {
                                ops.add(ContentProviderOperation.newUpdate(AmtpUri.uri)
                                        .withSelection("typeId=? AND userId=?",
                                                new String[] {typeId, userId})
                                        .withValues(cv)
                                        .build());
                            }
                        }
                    } else {
                        if (useDb) {
                            db.insert("AppMenuType", null, cv);
                        } else {
                            ops.add(ContentProviderOperation.newInsert(AmtpUri.uri)
                                    .withValues(cv)
                                    .build());
                        }
                        // The list may still be null here on a full sync or when no ids qualified
                        // for the lookup.
                        if (typeList == null) {
                            typeList = new ArrayList<String>();
                        }
                        typeList.add(typeId);
                    }
                }
            }

            if (typeList != null) {
                typeList.clear();
            }
        }
        return result;
    }

    /**
     * Stores a whole AppMenuResp for userId. When inited is true, this is a full sync that first
     * removes all of the user's AppMenuType and AppMenuInfo rows. It returns true when both lists
     * are empty or when the writes succeed. It returns false when an exception is caught or the
     * provider batch result does not check out.
     */
    private boolean saveAppMenuList(AppMenuResp resp, String userId, boolean inited) {
        List<MenuTypeItem> listTypes = resp.getTypes();
        List<AppComment> listInfos = resp.getInfos();

        boolean result;
        if ((listTypes != null && !listTypes.isEmpty()) ||
                (listInfos != null && !listInfos.isEmpty())) {
            SystemClock.uptimeMillis();

            Context ctx = getContext();

            // useDb selects direct SQLite writes or a content-provider batch. The same flag is
            // handed to every helper, so all writes for one response go the same way.
            boolean useDb = MForceApp.isEnabled();
            boolean changed;
            if (useDb) {
                SQLiteDatabase dbs = DatabaseHelper.getInstance(ctx.getApplicationContext()).getWritableDatabase();
                try {
                    // All clears, upserts and the notify cleanup commit together. If anything
                    // throws, setTransactionSuccessful is never reached, endTransaction rolls
                    // everything back, and the method returns false.
                    dbs.beginTransaction();

                    if (inited) {
                        dbs.delete("AppMenuType", "userId=?",
                                new String[]{userId});
                        dbs.delete("AppMenuInfo", "userId=?",
                                new String[] {userId});
                    }

                    // Passing null for ops is fine here because useDb is true, so the helpers
                    // write to the database and never touch the list.
                    boolean hasTypes = saveAppMenuTypes(ctx, null, userId, inited, listTypes, null, useDb);
                    boolean hasInfos = saveAppMenuInfos(ctx, null, userId, inited, listInfos, null, useDb);
                    changed = hasTypes || hasInfos;
                    deleteNotifyRecords(ctx, null, "", "2001", userId, useDb);

                    dbs.setTransactionSuccessful();
                } catch (Exception e) {
                    AppLogger.logError(TAG, "saveAppMenuList error.", e);
                    return false;
                } finally {
                    dbs.endTransaction();
                }
            } else {
                // Operations are applied in the order added. The full-sync clears go first so that
                // the inserts queued after them are not wiped out.
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                if (inited) {
                    ops.add(ContentProviderOperation.newDelete(AmtpUri.uri)
                            .withSelection("userId=?",
                                    new String[]{userId})
                            .build());
                    ops.add(ContentProviderOperation.newDelete(AmiUri.uri)
                            .withSelection("userId=?",
                                    new String[]{userId})
                            .build());
                }

                saveAppMenuTypes(ctx, ops, userId, inited, listTypes, null, useDb);
                saveAppMenuInfos(ctx, ops, userId, inited, listInfos, null, useDb);
                deleteNotifyRecords(ctx, ops, "", "2001", userId, useDb);

                if (ops.isEmpty()) {
                    return true;
                }
                try {
                    SystemClock.uptimeMillis();

                    // Applies the batch to the "cn.soldalix.mforce" authority. It counts as failed
                    // unless there is exactly one result per operation and
                    // MFProvider.isBatchSuccessful accepts them.
                    ContentProviderResult[] res = ctx.getContentResolver()
                            .applyBatch("cn.soldalix.mforce", ops);
                    if (res == null || res.length != ops.size()
                            || !MFProvider.isBatchSuccessful(res)) {
                        AppLogger.logWarning(TAG, "saveAppMenuList failed.");
                        return false;
                    }
                } catch (Exception e) {
                    AppLogger.logError(TAG, "saveAppMenuList error.", e);
                    return false;
                } finally {
                    // The list is cleared whether the batch succeeded, failed or threw.
                    ops.clear();
                }
                changed = false;
            }

            // Observers of the type and info URIs are notified only on the direct database path,
            // and only for the list or lists that were non-empty in the response.
            if (useDb && changed) {
                ContentResolver cr = getContext().getContentResolver();
                if (listTypes != null && !listTypes.isEmpty())
                    cr.notifyChange(AmtpUri.uri, null);
                if (listInfos != null && !listInfos.isEmpty())
                    cr.notifyChange(AmiUri.uri, null);
            }
            result = true;
        } else {
            result = true;
            AppLogger.logVerbose(TAG, "saveAppMenuList all list is empty.");
        }
        return result;
    }

    /**
     * Sends request 2310 through ServiceCalls with no callback. When getAll is true the bundle
     * carries a "get_all" flag; otherwise the bundle is null. Any exception is logged and
     * swallowed, so the caller gets no failure signal.
     */
    public static void requestRefresh(boolean getAll) {
        Bundle gg = null;
        if (getAll) {
            gg = new Bundle();
            gg.putBoolean("get_all", getAll);
        }

        try {
            ServiceCalls.sendRequestAsync(2310, gg, null);
        } catch (Exception e) {
            AppLogger.logError(TAG, "sendRefreshRequestOnUserInteraction error", e);
        }
    }

    /**
     * Works like saveAppMenuTypes but for AppComment items into the AppMenuInfo table: it uses the
     * same stored-id lookup, time-guarded delete and update, and skipping of unknown status "3"
     * items. It returns true for any non-empty list.
     */
    private static boolean saveAppMenuInfos(Context ctx,
                                            ArrayList<ContentProviderOperation> ops,
                                            String userId,
                                            boolean inited,
                                            List<AppComment> list,
                                            ContentValues cv,
                                            boolean useDb) {
        boolean result = false;
        if (list != null && !list.isEmpty()) {
            int count = list.size();
            ArrayList<String> infoList = null;
            SQLiteDatabase db = null;
            if (useDb) {
                db = DatabaseHelper.getInstance(ctx.getApplicationContext()).getWritableDatabase();
            }

            // on an incremental sync, look up which of the received menu infos are stored already
            if (!inited) {
                ArrayList<String> ii = new ArrayList<String>();
                for (AppComment t : list) {
                    if (t == null) continue;
                    String infoId = t.getMenuInfoId();
                    if (!StringUtil.isEmpty(infoId)
                            && !AppManager.isDeleteMarker(t.getStatus())
                            && !ii.contains(infoId)) {
                        ii.add(infoId);
                    }
                }

                if (!ii.isEmpty()) {
                    infoList = AppMenuInfo.queryMenuInfoIds(ctx,
                            ii.toArray(new String[ii.size()]), userId);
                    ii.clear();
                }
            }

            AppMenuInfo info = new AppMenuInfo();
            info.setUserId(userId);

            for (int i = 0; i < count; ++i) {
                AppComment t = list.get(i);
                if (t == null) continue;

                String infoId = t.getMenuInfoId();
                // An id of "0" is skipped here like an empty one, though it can still be part of
                // the existence lookup above.
                if (StringUtil.isEmpty(infoId) || "0".equals(infoId)) continue;

                String status = t.getStatus();
                if (AppManager.isDeleteMarker(status)) {
                    String lastModify = t.getLastModifyTime();
                    if (useDb) {
                        if (lastModify != null) {
                            db.delete("AppMenuInfo",
                                    "menuInfoId=? AND userId=? AND (lastModifyTime<=? OR lastModifyTime IS NULL)",
                                    new String[]{infoId, userId, lastModify});
                        } else {
                            db.delete("AppMenuInfo",
                                    "menuInfoId=? AND userId=?",
                                    new String[] {infoId, userId});
                        }
                    } else {
                        if (lastModify != null) {
                            ops.add(ContentProviderOperation.newDelete(AmiUri.uri)
                                    .withSelection("menuInfoId=? AND userId=? AND (lastModifyTime<=? OR lastModifyTime IS NULL)",
                                            new String[]{infoId, userId, lastModify})
                                    .build());
                        } else {
                            ops.add(ContentProviderOperation.newDelete(AmiUri.uri)
                                    .withSelection("menuInfoId=? AND userId=?",
                                            new String[] {infoId, userId})
                                    .build());
                        }

                    }
                    if (infoList != null) {
                        infoList.remove(infoId);
                    }
                } else {
                    boolean exist = false;
                    if (infoList != null && infoList.contains(infoId)) {
                        exist = true;
                    }
                    // status "3" is an update; it is skipped when the menu info is not stored locally
                    if (!exist && "3".equals(status)) {
                        AppLogger.logWarning(TAG, String.format("Server update appInfo but [id:%s] not exist.", infoId));
                        continue;
                    }

                    info.setMenuInfoId(t.getMenuInfoId());
                    info.setName(t.getName());
                    info.setAppComment(t.getDescription());
                    info.setLastModifyTime(t.getLastModifyTime());
                    info.setIcon(t.getLink());
                    info.setStatus(t.getStatus());
                    info.setCallback(t.getExtra());

                    // With no action, the stored action is explicitly set to null so that a value
                    // from the previous item is not kept in the reused info.
                    Action action = t.getAction();
                    if (action != null)
                    info.setAction(action.getValue());
                    else
                    info.setAction(null);
                    // The weight becomes the stored price via intValue(), so any fractional part
                    // is dropped. A null weight throws here, and saveAppMenuList catches this and
                    // reports the whole save as failed.
                    info.setPrice((float)t.getWeight().intValue());
                    
                    // A missing sort order is stored as 0.
                    Integer order = t.getSortOrder();
                    if (order != null) {
                        info.setOrderCount(order);
                    } else {
                        info.setOrderCount(Integer.valueOf(0));
                    }
                    info.setTypeId(t.getGroup());
                    info.setHc(t.getFlag());
                    
                    // The app id comes from the action info's target, or is null when there is
                    // none, again so that the reused info does not keep the previous item's value.
                    ActionInfo action_action = t.getActionInfo();
                    if(null != action_action){
                    	 info.setAppId(action_action.getTarget());
                    } else {
                        info.setAppId(null);
                    }
                    info.setStatus(t.getStatus());
                    info.setVersion(t.getVersion());

                    // Images are stored as a JSON string made by GsonHolder's exclude-static Gson.
                    // A null or empty list is stored as null.
                    List<ImageInfo> listImage = t.getImages();
                    if (listImage != null && !listImage.isEmpty()) {
                        info.setImages(GsonHolder.getGsonExcludeStatic()
                                .toJson(listImage));
                    } else {
                        info.setImages(null);
                    }
                    
                    info.setRemark(t.getRemark());

                    if (cv == null) {
                        cv = new ContentValues();
                    } else {
                        cv.clear();
                    }
                    info.putValues(cv);

                    if (exist) {
                        String lastModify = info.getLastModifyTime();
                        if (useDb) {
                            if (lastModify != null) {
                                db.update("AppMenuInfo", cv,
                                        "menuInfoId=? AND userId=? AND (lastModifyTime<=? OR lastModifyTime IS NULL)",
                                        new String[] {infoId, userId, lastModify});
                            } else {
                                db.update("AppMenuInfo", cv,
                                        "menuInfoId=? AND userId=?",
                                        new String[] {infoId, userId});
                            }
                        } else {
                            if (lastModify != null) {
                                ops.add(ContentProviderOperation.newUpdate(AmiUri.uri)
                                        .withSelection("menuInfoId=? AND userId=? AND (lastModifyTime<=? OR lastModifyTime IS NULL)",
                                                new String[]{infoId, userId, lastModify})
                                        .withValues(cv)
                                        .build());
                            } else {
                                ops.add(ContentProviderOperation.newUpdate(AmiUri.uri)
                                        .withSelection("menuInfoId=? AND userId=?",
                                                new String[] {infoId, userId})
                                        .withValues(cv)
                                        .build());
                            }
                        }
                    } else {
                        if (useDb) {
                            db.insert("AppMenuInfo", null, cv);
                        } else {
                            ops.add(ContentProviderOperation.newInsert(AmiUri.uri)
                                    .withValues(cv)
                                    .build());
                        }

                        if (infoList == null) {
                            infoList = new ArrayList<String>();
                        }
                        infoList.add(infoId);
                    }
                }
            }

            if (infoList != null) {
                infoList.clear();
            }

            result = true;
        }
        return result;
    }

    @Override
    public void onResult(Result result) {
        synchronized (lock) {
            Request request = result.getRequest();
            switch (request.getId()) {
                case 2310:
                    if (result.getStatus() == 2) {
                        final AppMenuResp resp = (AppMenuResp) result.getData();
                        if (resp != null && resp.getCode() == 1) {
                            AccountInfo info = (AccountInfo) request.getData();
                            final String userId = info.getNickname();
                            // An empty key makes the save a full sync, so all of the user's stored
                            // types and infos are replaced by this response.
                            final boolean inited = StringUtil.isEmpty(info.getKey());
                            if (saveAppMenuList(resp, userId, inited)) {
                                // Records that this user now holds a complete list, and only after
                                // the save succeeded.
                                if (inited) {
                                    UserPrefs.saveAllAppMenuListFlag(getContext(), userId, true);
                                }

                                Long time = resp.getTs();
                                // Only a positive server timestamp is kept, stored as a string
                                // under "get_app_menu_list_time". requestMenuList reads that key
                                // back to ask for changes since then.
                                if (time != null && time > 0L) {
                                    Context context = getContext();
                                    String syncTime = String.valueOf(time);
                                    SharedPreferences.Editor editor = UserPrefs.getUserPrefs(context, userId).edit();
                                    editor.putString("get_app_menu_list_time", syncTime);
                                    UserPrefs.applyEditor(editor);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends request 2308 with no payload. The given target receives the result, not onResult.
     */
    public boolean requestMenuTypes(ResultCallback target) {
        return sendRequest(2308, null, target);
    }

    /**
     * Builds the fetch payload for the current user. If there is no token, if first is true, or if
     * the "get_all_app_menu_list" preference is false, token is set to the company id from
     * ContactRecord. Otherwise accountId is set to the stored sync time, or "1" when none is
     * stored. For example, with the flag true and a stored time of "12345", accountId becomes
     * "12345".
     */
    public boolean requestMenuList(boolean first) {
        AccountInfo info = new AccountInfo();
        String userId;
        userId = UserInfo.getInstance().getUserId();
        info.setNickname(userId);
        if (UserInfo.getInstance().getToken() == null || first) {
            info.setToken(ContactRecord.queryCompanyId(getContext(), userId));
        } else if (UserPrefs.getUserPrefs(getContext(), userId)
                .getBoolean("get_all_app_menu_list",
                        false)) {
            String t = UserPrefs.getUserPrefs(getContext(), userId)
                    .getString("get_app_menu_list_time", null);
            //just use last request time to request new data
            if (StringUtil.isEmpty(t)) {
                info.setAccountId("1");
            } else {
                info.setAccountId(t);
            }
        } else {
            info.setToken(ContactRecord.queryCompanyId(getContext(), userId));
        }
        // The ChainedResultCallback is built from this manager, which is how the response reaches
        // this class's handling.
        return sendRequest(2310, info,
                new ChainedResultCallback(this, null));
    }

    /**
     * Sends request 2309 with no payload; the given target handles the result.
     */
    public boolean requestMenuInfos(ResultCallback target) {
        return sendRequest(2309, null, target);
    }
}
