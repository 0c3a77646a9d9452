/*
 * Stores server-pushed config JSON in the ServerConfig table, keyed by config id, type and user
 * id. Callers first run parseConfigs to turn the text into a ServerConfigBatch, then pass the
 * batch to saveConfigs. saveConfigs either writes through a SQLite transaction or collects
 * ContentProviderOperations and applies them as one provider batch, depending on
 * MForceApp.isEnabled. Both paths share buildDbOperations, which deserializes each object, decides
 * delete, update or insert per entry, and either writes directly or appends the matching
 * operation.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.db.AppData;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.ScheduleUris;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.soldalix.mforce.logic.content.MFProvider;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ServerConfigManager {

    /**
     * Works in two passes: the first deserializes entries and gathers the non-deleted ids, and the
     * second compares them with rows already stored and writes. batchOperations must be non-null
     * when directDb is false; with directDb true it is never touched.
     */
    private static void buildDbOperations(Context userContext,
            ArrayList<ContentProviderOperation> batchOperations, MqttMessage message,
            ServerConfigBatch configBatch, ContentValues valuesHolder, boolean directDb, String type,
            String userId) {
        ArrayList<JsonObject> configs = configBatch.getObjects();

        // An empty or missing list produces no writes or operations.
        if (configs == null || configs.isEmpty()) {
            return;
        }

        int kind = configBatch.getKind();
        ServerConfigEntry config = null;
        ArrayList<String> idList = null;

        ArrayList<ServerConfigEntry> entryList = null;

        Gson gson = GsonHolder.getGsonExcludeStatic();

        // An object Gson cannot map is logged and skipped, and the rest of the batch continues.
        for (JsonObject json : configs) {
            try {
                config = gson.fromJson(json, ServerConfigEntry.class);
            } catch (Exception e) {
                AppLogger.logError("ServerConfigManager", "buildDBTransactionForConfig error.", e);
                continue;
            }
            String id = config.getId();
            String operate = null;
            // A single object of type "18" is always stored under config id "1".
            if (kind == 0 && "18".equals(type)) {
                id = "1";
                config.id = id;
            }
            // Entries without an id are dropped; because of the override above, a single type-18
            // object is never dropped here.
            if (StringUtil.isEmpty(id)) {
                continue;
            }

            operate = config.getStatus();
            // Only a single-object batch of type 18 that came with a message can have its status
            // overridden here.
            if (kind == 0 && "18".equals(type) && message != null) {
                List<ContactUser> supplements = message.getSupplementList();
                if (supplements != null && !supplements.isEmpty()) {
                    // A deleted supplement entry of this user marks the config as deleted.
                    for (ContactUser supplement : supplements) {
                        if (StringUtil.equalsNonNull(supplement.getUserId(), userId)
                                && AppManager.isDeleteMarker(supplement.getStatus())) {
                            operate = "d";
                            config.setStatus(operate);
                            break;
                        }
                    }
                }
            }

            // Kept so the whole original object is stored as the row's data.
            config.setRawJson(json);

            // entryList takes every entry with an id, deletes included. idList takes only the
            // non-deleted ones, without duplicates, since only those need an existence check.
            if (entryList == null) {
                entryList = new ArrayList<ServerConfigEntry>();
            }
            entryList.add(config);

            boolean deleteMarker = AppManager.isDeleteMarker(operate);
            if (deleteMarker) {
                continue;
            }

            if (idList == null) {
                idList = new ArrayList<String>();
            }
            if (!idList.contains(id)) {
                idList.add(id);
            }
        }

        // Nothing usable was parsed, so no database access happens.
        if (entryList == null || entryList.isEmpty()) {
            return;
        }

        SQLiteDatabase db = null;
        // The database is opened only for direct writes; in provider mode db stays null and every
        // change becomes an operation.
        if (directDb) {
            db = DatabaseHelper.getInstance(userContext.getApplicationContext())
                    .getWritableDatabase();
        }
        ArrayList<String> services = null;
        // services holds the ids that already have a row for this type and user; it stays null
        // when every entry is a delete.
        if (idList != null && !idList.isEmpty()) {
            services = AppData.queryIdsByTypeUser(userContext,
                    idList.toArray(new String[idList.size()]), type, userId);
            idList.clear();
        }

        // One AppData and one ContentValues are reused for all entries, so each field is set again
        // per entry and the values are cleared before each fill.
        AppData appData = new AppData();
        appData.setUserId(userId);

        // The same selection serves deletes and updates; String.valueOf turns a null userId into
        // the text "null".
        String selection = "cId=? AND type=? AND userId=?";
        for (ServerConfigEntry config2 : entryList) {
            String id = config2.getId();
            if (StringUtil.isEmpty(id)) {
                continue;
            }

            String operate = config2.getStatus();
            // Deletes are issued whether or not a row exists; a delete that matches no row affects
            // nothing.
            if (AppManager.isDeleteMarker(operate)) {
                if (directDb) {
                    db.delete("ServerConfig", selection,
                            new String[] { id, type, String.valueOf(userId) });
                } else {
                    batchOperations.add(ContentProviderOperation
                            .newDelete(ScheduleUris.uri)
                            .withSelection(selection, new String[] { id, type, String.valueOf(userId) })
                            .build());
                }

                continue;
            }

            boolean exists = false;
            if (services != null) {
                exists = services.contains(id);
            }
            // Status "3" only updates an existing row, so for an unknown id it is skipped with a
            // warning; any other status inserts the unknown id.
            if (!exists) {
                if ("3".equals(operate)) {
                    AppLogger.logWarning("ServerConfigManager", "Server update config but [id:" + id
                            + "] not exist.");
                    continue;
                }
            }

            String appId = config2.getAppId();

            appData.setType(type);
            appData.setCId(id);
            appData.setAppId(appId);
            appData.setStatus(operate);
            appData.setData(config2.getRawJson().toString());

            if (valuesHolder == null) {
                valuesHolder = new ContentValues();
            } else {
                valuesHolder.clear();
            }
            appData.fillValues(valuesHolder);

            // Existing rows are updated in place, matched by id, type and user.
            if (exists) {
                if (directDb) {
                    db.update("ServerConfig", valuesHolder, selection,
                            new String[] { id, type, String.valueOf(userId) });
                } else {
                    batchOperations.add(ContentProviderOperation
                            .newUpdate(ScheduleUris.uri).withValues(valuesHolder)
                            .withSelection(selection, new String[] { id, type, String.valueOf(userId) })
                            .build());
                }
            } else {
                if (directDb) {
                    db.insert("ServerConfig", null, valuesHolder);
                } else {
                    batchOperations.add(ContentProviderOperation
                            .newInsert(ScheduleUris.uri).withValues(valuesHolder).build());
                }
                // Recording the inserted id turns a later entry with the same id in this batch
                // into an update instead of a second insert. For example, with two entries for id
                // A, status "1" then "2", and no stored row, the first inserts and the second
                // updates.
                if (services == null) {
                    services = new ArrayList<String>();
                }
                services.add(id);
            }

        }

        if (services != null) {
            services.clear();
        }
    }

    /**
     * Returns null for empty text, unparsable text, a JSON value that is neither object nor array,
     * or an array holding no objects. Non-object array elements are skipped: "[{...},7,{...}]"
     * yields kind 1 with two objects, while "{...}" yields kind 0 with one.
     */
    public static ServerConfigBatch parseConfigs(String data) {
        ServerConfigBatch batch = null;

        if (!StringUtil.isEmpty(data)) {
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = null;
            try {
                jsonElement = parser.parse(data);
                if (jsonElement == null) {
                    return batch;
                }
            } catch (Exception e) {
                AppLogger.logError("ServerConfigManager", "saveConfig parse error.", e);
                return batch;
            }

            // 0 for a single object, 1 for an array of objects
            int kind = 0;
            ArrayList<JsonObject> configs = null;

            if (jsonElement.isJsonObject()) {
                if (configs == null) {
                    configs = new ArrayList<JsonObject>();
                }
                configs.add(jsonElement.getAsJsonObject());
            } else if (jsonElement.isJsonArray()) {
                kind = 1;
                Iterator<JsonElement> iterator = jsonElement.getAsJsonArray().iterator();
                while (iterator.hasNext()) {
                    jsonElement = iterator.next();
                    if (jsonElement.isJsonObject()) {
                        if (configs == null) {
                            configs = new ArrayList<JsonObject>();
                        }
                        configs.add(jsonElement.getAsJsonObject());
                    }
                }
            }

            if (configs != null) {
                batch = new ServerConfigBatch(kind, configs);
            }
        }
        return batch;
    }

    /**
     * Returns true only when the writes were committed. In direct mode that means the transaction
     * was marked successful; in provider mode it means the batch returned one result per operation
     * and MFProvider accepted them. A null or empty batch returns false without touching storage.
     */
    public static boolean saveConfigs(Context userContext, MqttMessage message, ServerConfigBatch batch,
            String type, String userId) {
        boolean saved = false;

        if (batch == null) {
            return saved;
        }
        ArrayList<JsonObject> configs = batch.getObjects();
        if (configs == null || configs.isEmpty()) {
            return saved;
        }

        long start = SystemClock.uptimeMillis();

        // Chooses between direct SQLite writes and the content provider path.
        boolean directDb = MForceApp.isEnabled();

        ContentValues valuesHolder = new ContentValues();
        if (directDb) {
            SQLiteDatabase db = DatabaseHelper.getInstance(userContext.getApplicationContext())
                    .getWritableDatabase();
            try {
                // The writes run between beginTransaction and endTransaction; an exception skips
                // setTransactionSuccessful, so the transaction is not committed and saved stays
                // false.
                db.beginTransaction();
                buildDbOperations(userContext, null, message,
                        batch, valuesHolder, directDb, type, userId);
                db.setTransactionSuccessful();
                saved = true;
            } catch (Exception e) {
                AppLogger.logError("ServerConfigManager", "saveConfigs error.", e);
                saved = false;
            } finally {
                db.endTransaction();
            }
        } else {
            ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
            // The operations are built before the try block, so an exception while building them
            // propagates to the caller instead of being logged here.
            buildDbOperations(userContext, batchOperations, message,
                    batch, valuesHolder, directDb, type, userId);
            try {
                start = SystemClock.uptimeMillis();
                ContentProviderResult[] results = userContext.getContentResolver().applyBatch(
                        "cn.soldalix.mforce", batchOperations);
                // Success needs exactly one result per operation and a passing MFProvider check;
                // anything else logs a warning.
                if (results != null && results.length == batchOperations.size()
                        && MFProvider.isBatchSuccessful(results)) {
                    saved = true;
                } else {
                    saved = false;
                    AppLogger.logWarning("ServerConfigManager", "saveConfigs failed.");
                }
            } catch (Exception e) {
                // An exception leaves saved false.
                AppLogger.logError("ServerConfigManager", "saveConfigs error.", e);
            } finally {
                // The list is cleared whether or not the batch applied.
                batchOperations.clear();
            }
        }

        return saved;
    }

}
