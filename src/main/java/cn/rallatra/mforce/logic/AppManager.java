/*
 * Saves one user's app configuration from a response into the AppBehavior, AppType, AppInfo,
 * AppMenu and UserConfig tables, and limits automatic fetches of that configuration to one per
 * user per day. Each write follows one of two paths, chosen by whether the code runs in the main
 * process. In the main process it calls SQLiteDatabase directly, inside a transaction the caller
 * opens. In other processes it appends ContentProviderOperations that the caller applies as one
 * batch through the content resolver. saveAppData runs the four table writers in a fixed order,
 * and each writer first looks up which ids are already stored, then deletes, updates or inserts
 * row by row; requestAppInfos sends request 2816, and onResult saves the answer unless it is older
 * than the stored timestamp, then notifies observers of the changed tables.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.logic.db.AbUri;
import cn.rallatra.mforce.logic.db.AiUri;
import cn.rallatra.mforce.logic.db.AmnUris;
import cn.rallatra.mforce.logic.db.AppMenuRecord;
import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.logic.db.AtUri;
import cn.rallatra.mforce.logic.db.BehaviorRecord;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.MsgType;
import cn.rallatra.mforce.logic.db.UserConfigUris;
import cn.rallatra.mforce.logic.db.UserSetting;
import cn.rallatra.mforce.logic.transport.data.Behavior;
import cn.rallatra.mforce.logic.transport.data.BehaviorInfo;
import cn.rallatra.mforce.logic.transport.data.Catalog;
import cn.rallatra.mforce.logic.transport.data.DeleteSetting;
import cn.rallatra.mforce.logic.transport.data.MenuItem2;
import cn.rallatra.mforce.logic.transport.data.UserAppResponse;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.soldalix.mforce.logic.content.MFProvider;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lazily created process-wide singleton that also serves as the callback for its own request 2816,
 * so responses come back to onResult on the same instance.
 */
public class AppManager extends ContextHolder implements ResultCallback {
   
    /**
     * Created on the first requestAppInfos call and reused for every later request.
     */
    private LogicTransport logicTransport;

    /**
     * Set once by getInstance; every later caller gets this same object, whatever context it
     * passes.
     */
    private static AppManager instance;
    
    /**
     * Private so instances come only from getInstance; the context is handed to ContextHolder and
     * read back through getContext().
     */
    private AppManager(Context context) {
        super(context);
    }
    
    /**
     * Uses double-checked locking: the unsynchronized check keeps later calls cheap, and the
     * locked check stops two threads from both building an instance. Only the context from the
     * first call is kept.
     */
    public static AppManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppManager.class) {
                // Repeated under the lock because another thread may have created the instance
                // between the first check and acquiring the monitor.
                if (instance == null) {
                    instance = new AppManager(context);
                }
            }
        }
        
        return instance;
    }
    
    /**
     * True only when the edition is not SCHOOL and the StringUtil check on the literal also
     * passes; both conditions must hold.
     */
    public static boolean isAppSyncEnabled() {
        return AppConfig.edition != Versions.SCHOOL && StringUtil.isEmpty("");
    }

    /**
     * Returns false only when the main-process transaction throws, or when the batch throws or
     * reports failure. Every other path returns true, including the path where all four lists are
     * empty. The appConfig object is passed straight into saveAppData as its data bundle.
     */
    private boolean persistApps(cn.rallatra.mforce.logic.transport.data.AppConfig appConfig, String userId) {
        List<MenuItem2> infos = appConfig.getRecipients();
        List<Catalog> types = appConfig.getTargets();
        List<BehaviorInfo> behaviors = appConfig.getEntries();
        List<Behavior> menus = appConfig.getLinks();
        // The database is touched only when at least one of the four lists has an entry; the title
        // alone does not trigger a save here.
        if ((infos != null && !infos.isEmpty())
                || (types != null && !types.isEmpty())
                || (behaviors != null && !behaviors.isEmpty())
                || (menus != null && !menus.isEmpty())) {
            SystemClock.uptimeMillis();
            
            Context context = getContext();            
            // Decides both the write path and whether observers are notified afterwards.
            boolean isMainProcess = MForceApp.getInstance().isInMainProcess();
            boolean result;
            if (isMainProcess) {
                // The direct path relies on saveAppData writing to this same helper's database, so
                // that all of its inserts, updates and deletes fall inside the transaction opened
                // here.
                SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase(); 
                try {
                    db.beginTransaction(); 
                    // Operations is null on this path because saveAppData writes straight to the
                    // database when isMainProcess is true.
                    result = saveAppData(context, null, userId, appConfig, false, null, isMainProcess);                              
                    // If saveAppData returns false, the transaction is not marked successful, so
                    // endTransaction rolls back any rows already written.
                    if (result) {                
                        db.setTransactionSuccessful();  
                    }
                } catch (Exception e) {
                    AppLogger.logError("AppManager", "saveApps error.", e);
                    // Returning from inside try still runs the finally block, so the transaction
                    // is always ended.
                    return false;
                } finally {
                    // Ends the transaction on every path: commits only if it was marked
                    // successful, otherwise rolls back.
                    db.endTransaction();
                } 
            } else {
                // On this path saveAppData only appends operations; nothing is written until
                // applyBatch below.
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                saveAppData(context, operations, userId, appConfig, false, null, isMainProcess);                              
            
                // An empty list means no entry produced a write, for example when every id was
                // empty, and counts as success.
                if (operations.isEmpty()) {
                    result = true;
                } else {
                    try {
                        SystemClock.uptimeMillis();
                        // Applies all operations in one call through the provider registered under
                        // this authority, so the provider sees them in the order saveAppData added
                        // them.
                        ContentProviderResult[] resultArray = context.getContentResolver()
                                .applyBatch("cn.soldalix.mforce", operations);
                        // Success needs one result per operation, and MFProvider.isBatchSuccessful
                        // must also accept the results array.
                        if (resultArray != null && resultArray.length == operations.size()
                                && MFProvider.isBatchSuccessful(resultArray)) {
                            result = true;
                        } else {
                            AppLogger.logWarning("AppManager", "saveApps failed.");
                            return false;
                        }
                    } catch (Exception ex) {
                        AppLogger.logError("AppManager", "saveApps error.", ex);
                        return false;
                    } finally {
                        // Clears the list whether the batch succeeded, failed or threw.
                        operations.clear();
                    }
                }
            }
            
            // Only the main-process path notifies here, and only for the tables whose input list
            // was non-empty.
            if (isMainProcess && result) {
                ContentResolver resolver = getContext().getContentResolver();
                if (behaviors != null && !behaviors.isEmpty()) {
                    resolver.notifyChange(AbUri.uri, null);
                }
                if (types != null && !types.isEmpty()) {
                    resolver.notifyChange(AtUri.uri, null);
                }
                if (infos != null && !infos.isEmpty()) {
                    resolver.notifyChange(AiUri.uri, null);
                }
                if (menus != null && !menus.isEmpty()) {
                    resolver.notifyChange(AmnUris.uri, null);
                }
            }
        } else {
            // All four lists null or empty: nothing is written, and the method still falls through
            // to return true.
            AppLogger.logErrorMessage("AppManager", "saveApps all list is empty.");
        }
        
        // Also reached after a rolled-back main-process transaction, because result is not checked
        // here.
        return true; 
    }
    
    
    /**
     * Public, final entry point that delegates unchanged to persistApps.
     */
    public final boolean saveApps(cn.rallatra.mforce.logic.transport.data.AppConfig appConfig, String userId) {
        return persistApps(appConfig, userId);
    }

    /**
     * Status "d" marks an entry to delete in every table writer.
     */
    public static boolean isDeleteValue(String value) {
        return "d".equals(value);
    }

    /**
     * Matches "0"; saveAppTypes treats it as a delete status, while saveAppInfos applies it to the
     * app id to skip entries.
     */
    public static boolean isZeroValue(String value) {
        return "0".equals(value);
    }

    /**
     * Same test as isDeleteValue, kept under a second name.
     */
    public static boolean isDeleteStatus(String value) {
        return "d".equals(value);
    }

    /**
     * Delegates to isDeleteStatus, so all three delete tests match exactly "d".
     */
    public static boolean isDeleteMarker(String value) {
        return isDeleteStatus(value);
    }

    /**
     * Sends request 2816 through ServiceCalls with no data and no callback; any exception is
     * logged and not rethrown.
     */
    public static void requestRefresh() {
        try {
            ServiceCalls.sendRequestAsync(2816, null, null);
        } catch (Exception e) {
            AppLogger.logError("AppManager", "sendRefreshRequestOnUserInteraction error", e);
        }
    }

    /**
     * Asks for a refresh unless the service is unreachable, the network is down, or a request for
     * the same user was already recorded today.
     */
    public static void refreshIfNewDay(Context context) {
        // Without the service or a network connection, the method returns before reading
        // preferences and sends nothing.
        if (!ServiceCalls.isServiceAvailable()
                || !NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }
        
        boolean doRequest = true;
        String userId = UserInfo.getInstance().getUserId();
        // MODE_MULTI_PROCESS reads the file that requestAppInfos writes, even when that write came
        // from another process.
        SharedPreferences prefs = context.getSharedPreferences(
            "default", Context.MODE_MULTI_PROCESS);
        String lastUserId = prefs.getString(
            "get_app_info_datas_user_id", null);
        int lastDayOfYear = prefs.getInt(
            "get_app_info_datas_day", -1);                
        // A missing stored user, or a different user, leaves doRequest true, so switching users
        // always triggers a request.
        if (StringUtil.equalsNonNull(lastUserId, userId)) {
            Calendar now = Calendar.getInstance();
            int nowDayOfYear = now.get(Calendar.DAY_OF_YEAR);
            // Compares day of year only: a stored 45 against today 45 skips the request, while 45
            // against 46 sends it.
            if (lastDayOfYear == nowDayOfYear) {
                doRequest = false;
            }
        }
        
        // requestAppInfos, not this method, writes the user id and day back to preferences.
        if (doRequest) {
            requestRefresh();
        }
    }

    /**
     * Writes catalog types into AppType. Status "d" or "0" deletes the row, status "3" only
     * updates a row that is already stored, and any other status inserts or updates. Returns true
     * when the list is non-empty, even if no row changed. When isMainProcess is false, operations
     * must be non-null; when it is true, the database is written directly.
     */
    private static boolean saveAppTypes(Context context, ArrayList<ContentProviderOperation> operations,
            String userId, List<Catalog> types, ContentValues values, boolean clearAllData,
            boolean isMainProcess) {
        boolean result = false;
        // Null or empty input skips all work and returns false.
        if (types != null && !types.isEmpty()) {
            result = true;
            types.size();

            // Stays null outside the main process, where every write goes into operations instead.
            SQLiteDatabase db = null;
            if (isMainProcess) {
                db = DatabaseHelper.getInstance(context.getApplicationContext())
                        .getWritableDatabase();
            }
            ArrayList<String> ids = null;
            // In incremental mode, only ids that will be written are looked up, each once, so
            // existing rows can be told apart from new ones with a single query.
            if (!clearAllData) {  
                ArrayList<String> idsForQuery = new ArrayList<String>();
                for (Catalog item : types) {
                    if (item != null) {
                        String id = item.getId();
                        if (!StringUtil.isEmpty(id)) {
                            String value = item.getStatus();
                            // Delete statuses are left out of the lookup because those entries
                            // never need to know whether their row exists.
                            if (!isDeleteValue(value) && !isZeroValue(value)) {
                                if (!idsForQuery.contains(id)) {
                                    idsForQuery.add(id);
                                }
                            }
                        }   
                    }
                }
                if (!idsForQuery.isEmpty()) {
                    // Holds the ids from the query list that are already stored for this user; it
                    // can stay null when nothing needs a lookup.
                    ids = MsgType.findTypeIds(context, idsForQuery.toArray(new String[idsForQuery.size()]), userId);
                    idsForQuery.clear();
                }
            } else {
                // A full replace deletes every AppType row for the user first, so every following
                // entry is inserted and no existence check is done.
                if (isMainProcess) {
                    db.delete(
                            "AppType",
                            "userId=?",
                            new String[] { userId }
                            );
                } else {
                    operations.add(ContentProviderOperation.newDelete(AtUri.uri)
                            .withSelection("userId=?", new String[] { userId }).build());
                }
            }
            
            // Existing rows are only overwritten when their mTime is not newer.
            String selection = "typeId=? AND userId=?";
            // With both mTime values stored as numbers, a stored 100 and an incoming 120 match and
            // the row is updated; a stored 150 does not match and the row stays unchanged.
            String selectionWithMTime = "typeId=? AND userId=? AND (mTime<=? OR mTime IS NULL)";

            // One MsgType is reused for every entry; each field it writes is set again on each
            // pass.
            MsgType msgType = new MsgType();
            msgType.setUserId(userId);
            
            for (Catalog item : types) {
                if (item != null) {
                    String id = item.getId();
                    if (!StringUtil.isEmpty(id)) {
                        String value = item.getStatus();
                        // The delete runs even when no row exists, and the id is dropped from ids
                        // so that a later entry with the same id is inserted again.
                        if (isDeleteValue(value) || isZeroValue(value)) {
                            if (isMainProcess) {
                                db.delete("AppType", selection, new String[] { id, userId });
                            } else {
                                operations.add(ContentProviderOperation.newDelete(AtUri.uri)
                                        .withSelection(selection, new String[] { id, userId }).build());
                            }
                            if (ids != null) {
                                ids.remove(id);
                            }
                            continue;
                        }
                        
                        // Under a full replace, isExist stays false, so every entry is inserted
                        // into the freshly cleared table.
                        boolean isExist = false;
                        if (!clearAllData) {                        
                            if (ids != null && ids.contains(id)) {
                                isExist = true;
                            }
                            
                            // Status "3" only updates, so it is skipped when the row is not stored.
                            if (!isExist && "3".equals(value)) {
                                // The entry is dropped rather than inserted, so an update for a
                                // row that is not stored creates nothing.
                                AppLogger.logWarning("AppManager", String.format("Server update appType but [id:%s] not exist.",
                                        id));
                                continue;
                            }
                        }
                            
                        msgType.setTypeId(item.getId());
                        msgType.setName(item.getName());
                        msgType.setDesc(item.getDescription());
                        String sortStr = item.getSort();
                        // Integer.MIN_VALUE stands in when the sort is missing or not a number:
                        // null gives MIN_VALUE, "12" gives 12, and "1a" is logged and gives
                        // MIN_VALUE.
                        int sort = Integer.MIN_VALUE;
                        if (sortStr != null) {
                            try {
                                sort = Integer.parseInt(sortStr);
                            } catch (NumberFormatException nfe) {
                                AppLogger.logError("AppManager", "transfer Type error", nfe);
                            }
                        }
                        msgType.setSort(sort);
                        msgType.setMTime(item.getLastModifyTime());
                        // The values object is reused across entries and cleared first, so no
                        // column from the previous entry leaks into this row.
                        if (values == null) {
                            values = new ContentValues();
                        } else {
                            values.clear();
                        }
                        msgType.fillValues(values);
                        // An existing row gets the mTime-guarded update when the incoming mTime is
                        // known, and an unconditional update when it is null.
                        if (isExist) {
                            String cmpMTime = msgType.getMTime();
                            if (isMainProcess) {
                                if (cmpMTime != null) {
                                    db.update(
                                            "AppType",
                                            values,
                                            selectionWithMTime,
                                            new String[] { id, userId, cmpMTime }
                                            );
                                } else {
                                    db.update(
                                            "AppType",
                                            values,
                                            selection,
                                            new String[] { id, userId }
                                            );
                                }
                            } else {
                                if (cmpMTime != null) {
                                    operations.add(ContentProviderOperation.newUpdate(AtUri.uri)
                                            .withSelection(selectionWithMTime, new String[] { id, userId, cmpMTime })
                                            .withValues(values).build());
                                } else {
                                    operations.add(ContentProviderOperation.newUpdate(AtUri.uri)
                                            .withSelection(selection, new String[] { id, userId })
                                            .withValues(values).build());
                                }
                            }
                        } else {
                            // After the insert, the id is added to ids, so a duplicate id later in
                            // the same list becomes an update instead of a second insert.
                            if (isMainProcess) {
                                db.insert("AppType", null, values);  
                            } else {
                                operations.add(ContentProviderOperation.newInsert(AtUri.uri)
                                        .withValues(values).build());
                            }
                             
                            if (!clearAllData) {
                                if (ids == null) {
                                    ids = new ArrayList<String>();
                                }
                                ids.add(id);  
                            }
                        }
                    }
                }
            }
            
            // Only empties the local list; the method has no other use for it.
            if (ids != null) {
                ids.clear();
            }
        }
        
        return result;
    }
    
    /**
     * Writes app entries into AppInfo keyed by appId, with the same delete, "3"-only-update and
     * mTime-guarded upsert rules as saveAppTypes, except that only status "d" deletes. Returns
     * true for any non-empty list.
     */
    private static boolean saveAppInfos(Context context, ArrayList<ContentProviderOperation> operations,
            String userId, List<MenuItem2> infos, ContentValues values, boolean clearAllData,
            boolean isMainProcess) {
        boolean result = false;
        if (infos != null && !infos.isEmpty()) {
            result = true;
            infos.size();

            SQLiteDatabase db = null;
            if (isMainProcess) {
                db = DatabaseHelper.getInstance(context.getApplicationContext())
                        .getWritableDatabase();
            }
            
            ArrayList<String> ids = null;
            if (!clearAllData) { 
                ArrayList<String> idsForQuery = new ArrayList<String>();
                for (MenuItem2 item : infos) {
                    if (item != null) {
                        String id = item.getAppId();
                        // Only status "d" is excluded from the existence lookup here.
                        if (!StringUtil.isEmpty(id) && !isDeleteValue(item.getStatus())) {
                            if (!idsForQuery.contains(id)) {
                                idsForQuery.add(id);
                            }
                        }  
                    }
                }
                if (!idsForQuery.isEmpty()) {
                    // AppRecord.loadAppIds returns the ids from the query list that are already
                    // stored for this user, or null.
                    ids = AppRecord.loadAppIds(context, idsForQuery.toArray(new String[idsForQuery.size()]), userId);
                    idsForQuery.clear();
                }
            } else {
                // Full replace: clears every AppInfo row for the user before the loop inserts the
                // new set.
                if (isMainProcess) {
                    db.delete(
                            "AppInfo",
                            "userId=?",
                            new String[] { userId }
                            );
                } else {
                    operations.add(ContentProviderOperation.newDelete(AiUri.uri)
                            .withSelection("userId=?", new String[] { userId }).build());
                }
            }
            
            // Existing rows are only overwritten when their mTime is not newer.
            String selection = "appId=? AND userId=?";
            String selectionWithMTime = "appId=? AND userId=? AND (mTime<=? OR mTime IS NULL)";
            AppRecord app = new AppRecord();
            app.setUserId(userId);

            for (MenuItem2 item : infos) {
                if (item != null) {
                    String id = item.getAppId();
                    // Entries whose app id is empty or equals "0" are skipped entirely: nothing is
                    // deleted, updated or inserted for them.
                    if (!StringUtil.isEmpty(id) && !isZeroValue(id)) {
                        String value = item.getStatus();
                        if (isDeleteValue(value)) {
                            if (isMainProcess) {
                                db.delete(
                                        "AppInfo",
                                        selection,
                                        new String[] { id, userId }
                                        );
                            } else {
                                operations.add(ContentProviderOperation.newDelete(AiUri.uri)
                                        .withSelection(selection, new String[] { id, userId }).build());
                            }
                            // Keeps the lookup list in step with the table, so a later entry with
                            // this id is treated as new.
                            if (ids != null) {
                                ids.remove(id);
                            }
                            continue;
                        }

                        // isExist is true only for ids found by the lookup or inserted earlier in
                        // this same call.
                        boolean isExist = false;
                        if (!clearAllData) {                         
                            if (ids != null && ids.contains(id)) {
                                isExist = true;
                            }
                            
                            // Status "3" only updates, so it is skipped when the row is not stored.
                            if (!isExist && "3".equals(value)) {
                                AppLogger.logWarning("AppManager", String.format("Server update appInfo but [id:%s] not exist.",
                                        id));
                                continue;
                            }
                        }

                        // The status is stored as well, so any non-delete status the entry carries
                        // is kept in the row.
                        app.setAppId(item.getAppId());
                        app.setName(item.getName());
                        app.setLogo(item.getLogo());
                        app.setBehaviorId(item.getBehaviorId());
                        String type = item.getType();
                        app.setType(type);
                        app.setStatus(item.getStatus());
                        app.setShowRule(item.getShowRule());
                        app.setTodoShowRule(item.getTodoShowRule());
                        app.setHostCategory(item.getHostCategory());
                        
                        String sortStr = item.getSort();
                        // A missing or unparsable sort becomes Integer.MIN_VALUE, and a parse
                        // failure is logged.
                        int sort = Integer.MIN_VALUE;
                        if (sortStr != null) {
                            try {
                                sort = Integer.parseInt(sortStr);
                            } catch (NumberFormatException nfe) {
                                AppLogger.logError("AppManager", "transfer Info error", nfe);
                            }
                        }
                        app.setSort(sort);
                        // Maps the nullable flag to three column values: true gives 1, false gives
                        // 0, and null gives -1.
                        Boolean isLink = item.isLink();
                        if (isLink != null) {
                            app.setLink(isLink ? 1 : 0);
                        } else {
                            app.setLink(-1);
                        }
                        app.setLinkToAppId(item.getLinkToAppId());
                        app.setMTime(item.getMTime());

                        app.setDataRevision(item.getDataRevision());

                        // Values is this method's own parameter, so allocating here does not
                        // change the caller's object.
                        if (values == null) {
                            values = new ContentValues();
                        } else {
                            values.clear();
                        }
                        app.fillValues(values);
                        // Existing rows are updated, using the mTime guard whenever the incoming
                        // mTime is non-null; new rows are inserted.
                        if (isExist) {
                            String cmpMTime = app.getMTime();
                            if (isMainProcess) {
                                if (cmpMTime != null) {
                                    db.update(
                                            "AppInfo",
                                            values,
                                            selectionWithMTime,
                                            new String[] { id, userId, cmpMTime }
                                            );
                                } else {
                                    db.update(
                                            "AppInfo",
                                            values,
                                            selection,
                                            new String[] { id, userId }
                                            );
                                }
                            } else {
                                if (cmpMTime != null) {
                                    operations.add(ContentProviderOperation.newUpdate(AiUri.uri)
                                            .withSelection(selectionWithMTime, new String[] { id, userId, cmpMTime })
                                            .withValues(values).build());
                                } else {
                                    operations.add(ContentProviderOperation.newUpdate(AiUri.uri)
                                            .withSelection(selection, new String[] { id, userId })
                                            .withValues(values).build());
                                }
                            }
                        } else {
                            if (isMainProcess) {
                                db.insert("AppInfo", null, values);      
                            } else {
                                operations.add(ContentProviderOperation.newInsert(AiUri.uri)
                                        .withValues(values).build());
                            }
                                
                            // Recording the inserted id turns a repeated id in the same list into
                            // an update.
                            if (!clearAllData) {
                                if (ids == null) {
                                    ids = new ArrayList<String>();
                                }
                                ids.add(id);  
                            }
                        } 
                    }
                }
            }
            
            if (ids != null) {
                ids.clear();
            }
        }
        
        return result;
    }

    /**
     * Writes menu links into AppMenu keyed by menuId, with the same rules as saveAppInfos: "d"
     * deletes, "3" updates only stored rows, and everything else is upserted under the mTime
     * guard. Returns true for any non-empty list.
     */
    private static boolean saveAppMenus(Context context, ArrayList<ContentProviderOperation> operations,
            String userId, List<Behavior> menus, ContentValues values, boolean clearAllData,
            boolean isMainProcess) {
        boolean result = false;
        if (menus != null && !menus.isEmpty()) {
            result = true;
            menus.size();

            SQLiteDatabase db = null;
            if (isMainProcess) {
                db = DatabaseHelper.getInstance(context.getApplicationContext())
                        .getWritableDatabase();
            }

            ArrayList<String> ids = null;
            if (!clearAllData) { 
                ArrayList<String> idsForQuery = new ArrayList<String>();
                for (Behavior item : menus) {
                    if (item != null) {
                        String id = item.getId();
                        // Entries marked "d" are not looked up, because they are deleted
                        // regardless of whether their row exists.
                        if (!StringUtil.isEmpty(id) && !isDeleteValue(item.getStatus())) {
                            if (!idsForQuery.contains(id)) {
                                idsForQuery.add(id);
                            }
                        }
                    }
                }
                if (!idsForQuery.isEmpty()) {
                    // AppMenuRecord.loadMenuIds returns the ids from the query list that are
                    // already stored for this user; it may be null.
                    ids = AppMenuRecord.loadMenuIds(context, idsForQuery.toArray(new String[idsForQuery.size()]), userId);
                    idsForQuery.clear();
                }
            } else {
                // A full replace first deletes every menu row belonging to this user.
                if (isMainProcess) {
                    db.delete(
                            "AppMenu",
                            "userId=?",
                            new String[] { userId }
                            );
                } else {
                    operations.add(ContentProviderOperation.newDelete(AmnUris.uri)
                            .withSelection("userId=?", new String[] { userId }).build());
                }
            }
            
            // Existing rows are only overwritten when their mTime is not newer.
            String selection = "menuId=? AND userId=?";
            String selectionWithMTime = "menuId=? AND userId=? AND (mTime<=? OR mTime IS NULL)";
            AppMenuRecord menu = new AppMenuRecord();
            menu.setUserId(userId);

            for (Behavior item : menus) {
                if (item != null) {
                    String id = item.getId();
                    if (!StringUtil.isEmpty(id)) {
                        String value = item.getStatus();
                        // A delete also removes the id from ids, so a later entry with the same id
                        // is inserted as new.
                        if (isDeleteValue(value)) {
                            if (isMainProcess) {
                                db.delete(
                                        "AppMenu",
                                        selection,
                                        new String[] { id, userId }
                                        );
                            } else {
                                operations.add(ContentProviderOperation.newDelete(AmnUris.uri)
                                        .withSelection(selection, new String[] { id, userId }).build());
                            }
                            if (ids != null) {
                                ids.remove(id);
                            }
                            continue;
                        }
                        
                        boolean isExist = false;
                        if (!clearAllData) {                           
                            if (ids != null && ids.contains(id)) {
                                isExist = true;
                            }   

                            // Status "3" only updates, so it is skipped when the row is not stored.
                            if (!isExist && "3".equals(value)) {
                                AppLogger.logWarning("AppManager", String.format("Server update appMenu but [id:%s] not exist.",
                                        id));
                                continue;
                            }                            
                        }
                            
                        // The entry's name is stored as the menu title, and the app and behavior
                        // ids link the menu to its rows in the other tables.
                        menu.setMenuId(item.getId());
                        menu.setTitle(item.getName());
                        menu.setAppId(item.getAppId());
                        menu.setBehaviorId(item.getBehaviorId());
                        menu.setStatus(item.getStatus());
                        menu.setMTime(item.getLastModifyTime());

                        if (values == null) {
                            values = new ContentValues();
                        } else {
                            values.clear();
                        }
                        // The shared values object is cleared just above, so only this menu's
                        // fields are written.
                        menu.fillValues(values);
                        if (isExist) {
                            String cmpMTime = menu.getMTime();
                            if (isMainProcess) {
                                if (cmpMTime != null) {
                                    db.update(
                                            "AppMenu",
                                            values,
                                            selectionWithMTime,
                                            new String[] { id, userId, cmpMTime }
                                            );
                                } else {
                                    db.update(
                                            "AppMenu",
                                            values,
                                            selection,
                                            new String[] { id, userId }
                                            );
                                }
                            } else {
                                // The builder order of withValues and withSelection does not
                                // change the operation that is built.
                                if (cmpMTime != null) {
                                    operations.add(ContentProviderOperation.newUpdate(AmnUris.uri)
                                            .withValues(values)
                                            .withSelection(selectionWithMTime, new String[] { id, userId, cmpMTime })
                                            .build());
                                } else {
                                    operations.add(ContentProviderOperation.newUpdate(AmnUris.uri)
                                            .withValues(values)
                                            .withSelection(selection, new String[] { id, userId }).build());
                                }
                            }
                        } else {
                            // Newly inserted ids are tracked so duplicates later in the list
                            // update the row instead of inserting again.
                            if (isMainProcess) {
                                db.insert("AppMenu", null, values);    
                            } else {
                                operations.add(ContentProviderOperation.newInsert(AmnUris.uri)
                                        .withValues(values).build());
                            }
                            
                            if (!clearAllData) {
                                if (ids == null) {
                                    ids = new ArrayList<String>();
                                }
                                ids.add(id);  
                            }
                        }
                    }
                }
            }
            
            if (ids != null) {
                ids.clear();
            }
        }
        
        return result;
    }
    
    /**
     * Writes every part of the bundle in this order: behaviors inline, then types, app entries and
     * menus through their writers, then the title into UserConfig. Returns true if any list was
     * non-empty or the title was set. When isMainProcess is true, it writes directly, and the
     * caller must open a transaction if the writes should be atomic; otherwise it only appends to
     * operations, which must be non-null.
     */
    public static boolean saveAppData(Context context, ArrayList<ContentProviderOperation> operations,
            String userId, MsgDataBundle msgDataBundle, boolean clearAllData, ContentValues values,
            boolean isMainProcess) {
        boolean result = false;
        
        // Behaviors are handled here with the same pattern as the other writers: look up existing
        // ids, then delete, skip, update or insert each entry.
        List<BehaviorInfo> behaviors = msgDataBundle.getEntries();
        if (behaviors != null && !behaviors.isEmpty()) {
            result = true;
            behaviors.size();
           
            SQLiteDatabase db = null;
            // Outside the main process db stays null, and only operations are built.
            if (isMainProcess) {
                db = DatabaseHelper.getInstance(context.getApplicationContext())
                        .getWritableDatabase();
            } 
            
            ArrayList<String> ids = null;
            // Collects each id that is neither empty nor marked "d", once, for a single existence
            // query.
            if (!clearAllData) {   
                ArrayList<String> idsForQuery = new ArrayList<String>();
                for (BehaviorInfo item : behaviors) {
                    if (item != null) {
                        String id = item.getId();
                        if (!StringUtil.isEmpty(id) && !isDeleteValue(item.getStatus())) {
                            if (!idsForQuery.contains(id)) {
                                idsForQuery.add(id);
                            }
                        }  
                    }
                }
                if (!idsForQuery.isEmpty()) {
                    // BehaviorRecord.loadBehaviorIds returns the ids from the query list that are
                    // already stored for this user; a null result means every entry is treated as
                    // new.
                    ids = BehaviorRecord.loadBehaviorIds(context, idsForQuery.toArray(new String[idsForQuery.size()]), userId);
                    idsForQuery.clear();
                }
            } else {
                // A full replace removes every AppBehavior row for the user, so the loop below
                // only inserts.
                if (isMainProcess) {
                    db.delete(
                            "AppBehavior",
                            "userId=?",
                            new String[] { userId }
                            );
                } else {
                    operations.add(ContentProviderOperation.newDelete(AbUri.uri)
                            .withSelection(
                                    "userId=?",
                                    new String[] { userId }
                                    )
                            .build());
                }
            }
            
            // Existing rows are only overwritten when their mTime is not newer.
            String selection = "behaviorId=? AND userId=?";
            // With both mTime values stored as numbers, an incoming mTime of 120 overwrites a
            // stored 100 or a NULL, but not a stored 150.
            String selectionWithMTime = "behaviorId=? AND userId=? AND (mTime<=? OR mTime IS NULL)";
            BehaviorRecord record = new BehaviorRecord();
            record.setUserId(userId);
            // A separate variable for the behavior values, so the values parameter passed on to
            // the other writers stays as the caller gave it.
            ContentValues recordValues = values;
            
            for (BehaviorInfo item : behaviors) {
                if (item != null) {
                    String id = item.getId();
                    if (!StringUtil.isEmpty(id)) {
                        String value = item.getStatus();
                        // Status "d" deletes the behavior row and drops its id from ids, so a
                        // later duplicate is inserted as new.
                        if (isDeleteValue(value)) {
                            if (isMainProcess) {
                                db.delete(
                                        "AppBehavior",
                                        selection,
                                        new String[] { id, userId }
                                        );
                            } else {
                                operations.add(ContentProviderOperation.newDelete(AbUri.uri)
                                        .withSelection(selection, new String[] { id, userId }).build());
                            }
                            if (ids != null) {
                                ids.remove(id);
                            }
                            continue;
                        }
                        
                        // Under a full replace, every non-delete entry falls through to an insert.
                        boolean isExist = false;                    
                        if (!clearAllData) {                           
                            if (ids != null && ids.contains(id)) {
                                isExist = true;
                            }    
                            
                            // Status "3" only updates, so it is skipped when the row is not stored.
                            if (!isExist && "3".equals(value)) {
                                AppLogger.logWarning("AppManager", String.format("Server update appBehavior but [id:%s] not exist.",
                                        id));
                                continue;
                            }
                        }
                            
                        record.setBehaviorId(item.getId());
                        record.setName(item.getName());
                        record.setType(item.getType());
                        record.setData(item.getData());
                        record.setStatus(item.getStatus());
                        record.setMTime(item.getLastModifyTime());
                        
                        // The values object is cleared before each record is filled, so fields
                        // from the previous behavior do not carry over.
                        if (recordValues == null) {
                            recordValues = new ContentValues();
                        } else {
                            recordValues.clear();
                        }
                        record.fillValues(recordValues);
                        // Stored rows take the mTime-guarded update when the incoming mTime is
                        // non-null, and a plain update otherwise.
                        if (isExist) {
                            String cmpMTime = record.getMTime();
                            if (isMainProcess) {
                                if (cmpMTime != null) {
                                    db.update(
                                            "AppBehavior",
                                            recordValues,
                                            selectionWithMTime,
                                            new String[] { id, userId, cmpMTime }
                                            );
                                } else {
                                    db.update(
                                            "AppBehavior",
                                            recordValues,
                                            selection,
                                            new String[] { id, userId }
                                            );
                                }
                            } else {
                                if (cmpMTime != null) {
                                    operations.add(ContentProviderOperation.newUpdate(AbUri.uri)
                                            .withValues(recordValues)
                                            .withSelection(selectionWithMTime, new String[] { id, userId, cmpMTime })
                                            .build());
                                } else {
                                    operations.add(ContentProviderOperation.newUpdate(AbUri.uri)
                                            .withValues(recordValues)
                                            .withSelection(selection, new String[] { id, userId }).build());
                                }
                            }
                        } else {
                            if (isMainProcess) {
                                db.insert("AppBehavior", null, recordValues);  
                            } else {
                                operations.add(ContentProviderOperation.newInsert(AbUri.uri)
                                        .withValues(recordValues).build());
                            }
                             
                            // Tracking the inserted id makes a second entry with the same id
                            // update the new row.
                            if (!clearAllData) {
                                if (ids == null) {
                                    ids = new ArrayList<String>();
                                }
                                ids.add(id);  
                            }
                        }                       
                    }
                }
            }
            
            if (ids != null) {
                ids.clear();
            }
        }
        
        // Each writer returns true only for a non-empty list. Together with the following
        // assignments, the result ends up as a logical OR: once true, it stays true.
        boolean b = saveAppTypes(context, operations, userId, msgDataBundle.getTargets(), values, clearAllData, isMainProcess);
        // Written as a conditional: true stays true, and false takes the writer's result, so one
        // non-empty list is enough.
        result = result ? result : b;
        b = saveAppInfos(context, operations, userId, msgDataBundle.getRecipients(), values, clearAllData, isMainProcess);
        result = result ? result : b;
        b = saveAppMenus(context, operations, userId, msgDataBundle.getLinks(), values, clearAllData, isMainProcess);
        result = result ? result : b;
        
        // The title is stored as this user's timestamp setting, which onResult compares against
        // later responses and requestAppInfos sends as the token.
        String title = msgDataBundle.getTitle();
        if (!StringUtil.isEmpty(title)) {
            if (values == null) {
                values = new ContentValues();
            } else {
                values.clear();
            }

            // The same key is read in onResult and requestAppInfos, so renaming it here would
            // break the timestamp comparison.
            String key = "get_app_info_datas_ts";
            UserSetting setting = new UserSetting();
            setting.setKey(key);
            setting.setValue(title);
            setting.setUserId(userId);
            setting.fillValues(values);
            if (isMainProcess) {
                SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext())
                        .getWritableDatabase();
                // An update first; if no row for this key and user matched, the following insert
                // creates it, so the table keeps one row per key and user.
                int rowCount = db.update(
                        "UserConfig",
                        values,
                        "key=? AND userId=?",
                        new String[] {
                            key,
                            userId
                        }
                        );
                // update returns the number of rows changed, so zero means the setting did not
                // exist yet.
                if (rowCount <= 0) {
                    db.insert(
                            "UserConfig",
                            null,
                            values
                            );
                }
            } else {
                // The batch path has no update count to test, so it deletes any existing setting
                // and then inserts, which gives the same single-row result.
                operations.add(ContentProviderOperation.newDelete(UserConfigUris.uri)
                        .withSelection(
                                "key=? AND userId=?",
                                new String[] { 
                                    key,
                                    userId }).build());
                operations.add(ContentProviderOperation.newInsert(UserConfigUris.uri).withValues(values)
                        .build());
            }
            
            // A stored title alone makes the call count as a save, even if all four lists were
            // empty.
            result = true;
        }

        // False only when all four lists were null or empty and the title was empty.
        return result;
    }    
    
    /**
     * True when the scope contains "client", "android" or "all" anywhere in it; for example,
     * "android_app" and "all_users" both match, and null returns false.
     */
    public static boolean isGlobalScope(String scope) {
        return scope != null
                && (scope.contains("client") || scope.contains("android") || scope.contains("all"));
    }   

    /**
     * Parses a JSON array into DeleteSetting objects. Returns null for empty input, and null when
     * Gson throws, after logging the error.
     */
    public static ArrayList<DeleteSetting> parseDeleteRules(String jsonStr) {
        ArrayList<DeleteSetting> result = null;
        if (StringUtil.isEmpty(jsonStr)) {
            return result;
        }
        
        // A TypeToken subclass carries the generic list type, which a plain class literal cannot
        // express for Gson.
        Type listType = new ItemListTypeToken().getType();
        try {
            // Uses the shared Gson instance that GsonHolder configures to exclude static fields.
            Gson gson = GsonHolder.getGsonExcludeStatic();
            result = gson.fromJson(jsonStr, listType);
        } catch (Exception e) {
            AppLogger.logError("AppManager", "parseDeleteRule error", e);
        }
        return result;
    }

    /**
     * Handles the response to request 2816 and ignores all other ids. It is synchronized so that
     * two responses never save into the tables at the same time through this instance.
     */
    @Override
    public final synchronized void onResult(Result result) {
        Request request = result.getRequest();
        switch (request.getId()) {
            case 2816: {
                // Only results with status 2 are processed; anything else is dropped without
                // logging.
                if (result.getStatus() == 2) {
                    UserAppResponse resp = (UserAppResponse) result.getData();
                    // Needs a non-null response with code 1 and a non-null user app; otherwise
                    // nothing is saved.
                    if (resp != null && resp.getCode() == 1 && resp.getUserApp() != null) {
                        cn.rallatra.mforce.logic.transport.data.AppConfig appConfig = resp.getUserApp();
                        List<MenuItem2> infos = appConfig.getRecipients();
                        List<Catalog> types = appConfig.getTargets();
                        List<BehaviorInfo> behaviors = appConfig.getEntries();
                        List<Behavior> menus = appConfig.getLinks();
                        
                        // Same emptiness test as persistApps: a response with only a title and no
                        // list entries is not saved.
                        if ((infos != null && !infos.isEmpty())
                                || (types != null && !types.isEmpty())
                                || (behaviors != null && !behaviors.isEmpty())
                                || (menus != null && !menus.isEmpty())) {        
                            // The user id comes from the Credentials attached to the request, so
                            // the save goes to the user the request was made for.
                            Credentials creds = (Credentials) request.getData();
                            String userId = creds.getUserId();
                                        
                            // Both the new title and the stored title are parsed as numbers; a new
                            // 100 against a stored 200 skips the save, while 200 against 100, or
                            // equal values, proceed.
                            String title = appConfig.getTitle();
                            boolean shouldSave = true;
                            // Data older than the stored timestamp is ignored.
                            if (!StringUtil.isEmpty(title)) {
                                // An empty stored value means no earlier timestamp exists, so the
                                // response is always saved.
                                String currTitle = UserSetting.queryValue(getContext(), userId, "get_app_info_datas_ts");
                                if (!StringUtil.isEmpty(currTitle)) {
                                    try {
                                        long nt = Long.parseLong(title);
                                        long ct = Long.parseLong(currTitle);
                                        // If either value fails to parse, the exception is
                                        // swallowed and shouldSave stays true.
                                        if (nt < ct) {
                                            shouldSave = false;
                                        }
                                    } catch (NumberFormatException e) {
                                        // Ignore.
                                    }
                                } 
                            }
                            if (shouldSave) {
                                // Chooses the same direct or batch path as persistApps.
                                boolean isMainProcess = MForceApp.getInstance().isInMainProcess();
                                boolean result3 = false;
                                if (isMainProcess) {
                                    SQLiteDatabase db = DatabaseHelper.getInstance(getContext().getApplicationContext()).getWritableDatabase(); 
                                    try {
                                        db.beginTransaction(); 
                                        // Passes true directly, because this branch already knows
                                        // it is in the main process. A false result leaves the
                                        // transaction unmarked, so it rolls back.
                                        result3 = saveAppData(getContext(), null, userId, appConfig, false, null, true); 
                                        if (result3) {                
                                            db.setTransactionSuccessful();  
                                        }
                                    } catch (Exception e) {
                                        AppLogger.logError("AppManager", "onResponse APP_GET_APP_INFO_DATAS error.", e);
                                    } finally {
                                        // Ends the transaction on every path, committing only when
                                        // saveAppData returned true.
                                        db.endTransaction();
                                    }
                                } else {
                                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                                    // Passes false to match this branch; saveAppData only fills
                                    // operations here.
                                    saveAppData(getContext(), operations, userId, appConfig, false, null, false);                                
                              
                                    // An empty operation list is not applied, and result3 stays
                                    // false.
                                    if (!operations.isEmpty()) {
                                        try {
                                            ContentProviderResult[] results = getContext().getContentResolver().applyBatch("cn.soldalix.mforce", operations);
                                            // Success requires one result per operation and
                                            // MFProvider.isBatchSuccessful approving the array.
                                            if (results != null && results.length == operations.size() && MFProvider.isBatchSuccessful(results)) {
                                                result3 = true;
                                            } else {
                                                result3 = false;
                                                AppLogger.logWarning("AppManager", "onResponse APP_GET_APP_INFO_DATAS failed.");
                                            }
                                        } catch (Exception e) {
                                            AppLogger.logError("AppManager", "onResponse APP_GET_APP_INFO_DATAS error.", e);
                                        } finally {
                                            // Clears the list after success, failure or an
                                            // exception.
                                            operations.clear();
                                        }
                                    }
                                }
                                
                                // Notifications go out only from the main process after a
                                // committed transaction, one per table whose input list was
                                // non-empty.
                                if (isMainProcess && result3) {
                                    ContentResolver resolver = getContext().getContentResolver();
                                    if (behaviors != null && !behaviors.isEmpty()) {
                                        resolver.notifyChange(AbUri.uri, null);
                                    }
                                    if (types != null && !types.isEmpty()) {
                                        resolver.notifyChange(AtUri.uri, null);
                                    }
                                    if (infos != null && !infos.isEmpty()) {
                                        resolver.notifyChange(AiUri.uri, null);
                                    }
                                    if (menus != null && !menus.isEmpty()) {
                                        resolver.notifyChange(AmnUris.uri, null);
                                    }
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
     * Sends request 2816 through LogicTransport with this instance as the final callback. Returns
     * false only when the transport returns a negative id, in which case the daily marker is not
     * written.
     */
    public final boolean requestAppInfos() {
        boolean result = true;
        Credentials creds = new Credentials();
        String userId = UserInfo.getInstance().getUserId();
        // The Credentials carry the current user id as the secret, and the stored timestamp
        // setting as the token.
        creds.setSecret(userId);
        // The token is the title stored by saveAppData; it may be null or empty before the first
        // save.
        creds.setToken(UserSetting.queryValue(getContext(), userId, "get_app_info_datas_ts"));
        ResultCallback callerCallback = this;
        // ChainedResultCallback wraps this object, so the response is handed on to onResult.
        ChainedResultCallback callback = new ChainedResultCallback(callerCallback, null);
        
        // Created lazily and kept in the field for later requests.
        if (logicTransport == null) {
            logicTransport = new LogicTransport();
        }
        Request request = new Request();
        request.setId(2816);
        request.setData(creds);
        request.setCallback(callback);
        int reqId = logicTransport.executeAsyncForId(request);
        // A non-negative id means the request was accepted, so the user and the day of year are
        // recorded; refreshIfNewDay then skips further refreshes for this user until the day
        // changes.
        if (reqId >= 0) {
            SharedPreferences prefs = getContext().getSharedPreferences(
                    "default", Context.MODE_MULTI_PROCESS);
            Calendar now = Calendar.getInstance();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(
                    "get_app_info_datas_user_id", userId);
            editor.putInt(
                    "get_app_info_datas_day",
                    now.get(Calendar.DAY_OF_YEAR));
            
            // Persists the edit through AppPreferences.applyOrCommit, so another process reading
            // the MODE_MULTI_PROCESS file can see it.
            AppPreferences.applyOrCommit(editor); 
        } else {
            // A rejected request leaves the stored day untouched, so refreshIfNewDay may try again
            // the same day.
            result = false;
        }
    
        return result;
    }
}
