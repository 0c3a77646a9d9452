/*
 * Keeps one MQTT connection per signed-in user and turns incoming messages into app broadcasts.
 * connect() stores the options, registers a connectivity receiver, starts a worker HandlerThread,
 * posts message 0 with the user id and then connects, while a connection failure hands off to a
 * ReconnectScheduler. Most incoming topics are appended as length-prefixed records to a per-user
 * cache file. restoreFromFile() reads one block of those records from an offset kept in the
 * "cache_index" preferences, dispatches it alone or merged, advances the offset and then trims or
 * deletes the file. The static lock serialises the appends against the trim and delete, and the
 * connecting and autoConnect flags decide when a reconnect may start.
 */
package cn.rallatra.mforce.logic.transport.cache;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.DispatchResult;
import cn.rallatra.mforce.logic.LocationUploadScheduler;
import cn.rallatra.mforce.logic.LoginManager;
import cn.rallatra.mforce.logic.MessageSender2;
import cn.rallatra.mforce.logic.MqttMessageDispatcher;
import cn.rallatra.mforce.logic.ReconnectScheduler;
import cn.rallatra.mforce.logic.StatusNotifier;
import cn.rallatra.mforce.logic.UpdateManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.services.ServiceCallbackInvoker;
import cn.rallatra.mforce.logic.transport.data.Labels;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ComponentSwitch;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.NetworkUtils2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Acts as the MQTT client's listener through the three a(...) overrides below, and is also the
 * manager that drives the connection, the cache file and the dispatch of messages.
 */
public final class MqttManager implements org.eclipse.paho.client.mqttv3.c {

    /**
     * Builds the per-user cache file name, for example user "42" gives "42_cache". saveToFile,
     * restoreFromFile and the rename target in resetCacheFile all use it, so the three agree on
     * the same file.
     */
    public static String getCacheFileName(String userId)
    {
        return String.format("%s_cache", userId);
    }

    /**
     * Static, so every instance shares it. A random UUID object serves only as a monitor that
     * keeps an append in the message callback from running during a delete or trim in
     * restoreFromFile.
     */
    private static final Object lock = UUID.randomUUID();
    /**
     * Null until initMqttClient succeeds and set back to null by disconnect. Every use checks it
     * for null first.
     */
    org.eclipse.paho.client.mqttv3.d mqttClient;
    private org.eclipse.paho.client.mqttv3.f connectOptions;
    /**
     * Owner of the cache file that saveToFile appends to. closeClient clears it, and onKickOut
     * compares it with the globally current user.
     */
    String userId;
    private HandlerThread workerThread;
    private MessageHandler handler;
    /**
     * Set true by connect and false by disconnect or disableAutoConnect. It decides whether a lost
     * connection or checkConnection starts a reconnect.
     */
    boolean autoConnect;
    private MessageSender2 messageListener;
    private NetworkChangeReceiver connectivityReceiver;
    private ReconnectScheduler reconnector;
    /**
     * True only between the start of a connect attempt and sendConnect returning or
     * handleConnectError running. getConnectionState reports it as 1.
     */
    private boolean connecting = false;
    private Context context;
    private ServiceCallbackInvoker service;
    private MqttMessageDispatcher messageDispatcher;
    private int versionCode;
    /**
     * Running total of payload bytes passed to the handlers. This class only ever adds to it.
     */
    private long receivedBytes;
    /**
     * Uptime of the last RECV_MQTT_MSG_END broadcast sent from the message callback, used to send
     * at most one per 1000 ms.
     */
    private long lastNotifyTime;

    /**
     * Reads the app's versionCode for the "connected" log line. Any lookup failure is swallowed
     * and leaves it at 0.
     */
    public MqttManager(Context context, ServiceCallbackInvoker service, MqttMessageDispatcher messageDispatcher)
    {
        this.context = context;
        this.service = service;
        this.messageDispatcher = messageDispatcher;

        PackageInfo packageInfo = null;
        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null)
                this.versionCode = packageInfo.versionCode;
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reads consecutive cache records from the stream's current position. Each record is an int
     * topic byte length, a writeUTF topic, an int payload length and then the payload, which is
     * the layout saveToFile writes. It returns null when no record could be read. Records of a
     * following group are read past but not returned; the caller advances its offset only by the
     * sizes of the returned entries, so such a record is read again on the next call.
     */
    private static ItemHolder readCacheBlock(DataInputStream input, String userId)
    {
        int totalLength = 0;
        ArrayList<CacheEntry> entries = null;
        ItemHolder holder = null;
        String groupKey = null;
        byte[] buffer = null;
        while (true)
        {
            try
            {
                int topicLength;
                try
                {
                    // An EOF on the first int of a record is the normal end of the file and
                    // returns what has been collected so far.
                    topicLength = input.readInt();
                }
                catch (EOFException e)
                {
                    return holder;
                }
                String topic = input.readUTF();
                String key = null;
                // Derives the group key. For example "sys/readed/ab" keeps the whole topic (the
                // prefix alone is 11 chars), while any other "sys" topic gets null. "123/chat"
                // gives "123", and a topic with no '/' or with '/' at index 0 gives null (47 is
                // '/').
                if (topic != null)
                {
                    if (topic.startsWith("sys"))
                    {
                        if ((topic.startsWith("sys/readed/")) && (topic.length() > 11))
                            key = topic;
                    }
                    else if (topic.indexOf(47) > 0)
                        key = topic.substring(0, topic.indexOf(47));
                }
                // Only consecutive entries of the same group are read together.
                if ((groupKey != null) && (!groupKey.equals(key)))
                    return holder;
                // A null key is stored as "". A later record with a null key then fails the
                // equality check above, so keyless records never share a block.
                if (key == null)
                    groupKey = "";
                else
                    groupKey = key;
                // The payload is copied in chunks of at most 2048 bytes. For a zero length, one
                // read of 0 bytes ends the loop at once.
                int dataLength = input.readInt();
                ByteArrayOutputStream output = new ByteArrayOutputStream(dataLength);
                if (buffer == null)
                    buffer = new byte[2048];
                int remaining = dataLength;
                do
                {
                    int read = input.read(buffer, 0, remaining > 2048 ? 2048 : remaining);
                    // A payload cut short throws here. The IOException handler then returns only
                    // the earlier, complete entries, so the partial record's size never advances
                    // the offset.
                    if (read == -1)
                        throw new EOFException();
                    output.write(buffer, 0, read);
                    remaining -= read;
                } while (remaining > 0);
                byte[] data = output.toByteArray();
                // Record size in the file: both length fields, the 2-byte UTF prefix, the topic and the payload.
                int recordSize = topicLength + 6 + 4 + dataLength;
                // Only payload bytes count toward the block limit. For example topic "123/x" (5
                // bytes) with 100 payload bytes adds 100 here, while its record size above is 5 +
                // 10 + 100 = 115.
                totalLength += dataLength;
                if (holder == null)
                    holder = new ItemHolder();
                if (entries == null)
                {
                    entries = new ArrayList<CacheEntry>();
                    holder.setItems(entries);
                }
                CacheEntry entry = new CacheEntry(topic, data, recordSize);
                entries.add(entry);
                // The check runs after the add, so a block ends with the entry that pushes the
                // payload total past 30720 and can exceed it by that one entry.
                if (totalLength > 30720)
                    return holder;
                // Blocks for "sys" keys, for these two keys and for any key that
                // NetworkUtils2.canMergeMessages rejects hold exactly one entry.
                if ((groupKey.startsWith("sys")) || ("505050".equals(groupKey)) || ("515151".equals(groupKey)) || (!NetworkUtils2.canMergeMessages(groupKey)))
                    return holder;
            }
            catch (IOException e)
            {
                AppLogger.logError("MqttManager", String.format("restoreFromInputStream IOException. userId:%s", userId), e);
                return holder;
            }
        }
    }

    /**
     * Appends the object to the flat array unless its type is one of the four listed. It then
     * pulls nested object arrays out of "content" and "children". The array holds a reference, so
     * the later removal of those members also shows in the copy already added. For example
     * {"type":"1","content":[{"type":"2"}]} yields the parent without "content", followed by the
     * child.
     */
    private static void flattenMessage(JsonObject jsonObject, JsonArray jsonArray) {
        boolean idAdd = true;
        if (jsonObject.has("type")) {
            String type = jsonObject.get("type").getAsString();
            if ("3010".equals(type) || "3004".equals(type) || "3009".equals(type) || "3008".equals(type)) {
                idAdd = false;
            }
        }
        if (idAdd) {
            jsonArray.add(jsonObject);
        }
        flattenChildren(jsonObject, "content", jsonArray);
        flattenChildren(jsonObject, "children", jsonArray);
    }

    /**
     * Acts only when the member is an array whose first element is an object. The member is then
     * removed and each object item is flattened in order, while non-object items are dropped.
     * Arrays of primitives stay in place.
     */
    private static void flattenChildren(JsonObject jsonObject, String name, JsonArray jsonArray) {
        if (jsonObject.has(name)) {
            JsonElement element = jsonObject.get(name);
            if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                int length = array.size();
                if (length > 0 && array.get(0).isJsonObject()) {
                    jsonObject.remove(name);
                    for (int i = 0; i < length; i++) {
                        JsonElement item = array.get(i);
                        if (item.isJsonObject()) {
                            flattenMessage(item.getAsJsonObject(), jsonArray);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles one raw JSON payload. The dispatcher's result code decides what follows. With -2 it
     * returns at once, with no END broadcast. With -1 and type "6" it processes the message and
     * then runs the kick-out. With -1 and type "12", "13" or "14" it processes the message and
     * sends RECV_MQTT_MSG. The START broadcast is sent only when notify is true, which the
     * "putoffline" path passes and restoreFromFile does not.
     */
    private void onPostMsgArrived(String topic, byte[] msgData, boolean notify, String userId)
    {
        if (notify)
        {
            Intent startIntent = new Intent("cn.soldalix.mforce.action.RECV_MQTT_MSG_START");
            this.service.dispatch(startIntent);
        }
        InputStream in = null;
        try
        {
            MqttMessage message = null;
            int length = msgData.length;
            // Counted before parsing, so a payload that fails to parse is still added to the
            // total.
            receivedBytes += length;

            in = new ByteArrayInputStream(msgData);
            JsonReader jsonReader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(jsonReader);
            JsonObject jsonObject = je.getAsJsonObject();

            String type = null;
            try
            {
                if (jsonObject.has("type"))
                {
                    type = jsonObject.get("type").getAsString();
                }

                // Type "6" payloads are logged in full, and all others by refId only. Any failure
                // while reading these fields is ignored, so logging never stops dispatch.
                if ("6".equals(type)) {
                    AppLogger.logErrorMessage("MqttEvent", String.format("New message(topic:%s,data:%s)", topic, jsonObject));
                } else {
                    AppLogger.logErrorMessage("MqttEvent", String.format("New message(topic:%s,refId:%s)", topic, jsonObject.has("refId") ? jsonObject.get("refId").getAsString() : ""));
                }
            } catch (Exception ex) {
                // Do nothing for log.
            }

            DispatchResult result = this.messageDispatcher.handleRemoteMessage(topic, jsonObject, userId);
            int code = result.getCode();
            // The early return skips the END broadcast, but the finally block still closes the
            // stream.
            if (code == -2) {
                return;
            }
            message = result.getMessage();
            boolean notifyUI = false;
            if (code == -1) {
                String t = message.getType();
                if ("6".equals(t))
                {
                    AppMsgManager.getInstance(this.context).processRemoteMessage(message, userId, false, -1, null);
                    onKickOut(message);
                } else if ("12".equals(t) || "13".equals(t) || "14".equals(t)) {
                    AppMsgManager.getInstance(this.context).processRemoteMessage(message, userId, false, -1, null);
                    notifyUI = true;
                }
            }
            if (notifyUI) {
                Intent intent = new Intent("cn.soldalix.mforce.action.RECV_MQTT_MSG");
                intent.putExtra("ref_id", message.getRefId());
                intent.putExtra("type", message.getType());
                // Uses the raw payload length, not the JSON length. At 1024000 bytes or more the
                // intent carries only ref_id, type and user_id.
                if (length < 1024000) {
                    intent.putExtra("msg_data", message.toJson());
                }
                intent.putExtra("user_id", userId);
                // If the dispatch reports failure, the same intent is sent again without msg_data,
                // which may be what made it fail.
                if (!this.service.dispatch(intent)) {
                    intent.removeExtra("msg_data");
                    this.service.dispatch(intent);
                }
            }
            Intent endIntent = new Intent("cn.soldalix.mforce.action.RECV_MQTT_MSG_END");
            this.service.dispatch(endIntent);
            // An explicit GC is requested after payloads over 102400 bytes, and again after an
            // OutOfMemoryError below.
            if (length > 102400) {
                System.gc();
            }
        } catch (Exception ex) {
            // The whole payload is decoded with the platform charset only for this log line.
            AppLogger.logError("MqttManager", String.format("onPostMsgArrived error, topic: %s, msgData: %s", topic, new String(msgData)), ex);
            AppLogger.logError("MqttEvent", String.format("onPostMsgArrived error, topic:%s", topic), ex);
        } catch (OutOfMemoryError oom) {
            AppLogger.logError("MqttManager", "onPostMsgArrived OutOfMemoryError", oom);
            AppLogger.logError("MqttEvent", String.format("onPostMsgArrived OutOfMemoryError, topic:%s", topic), oom);
            System.gc();
        } finally {
            FileUtil.closeQuietly(in);
        }
    }

    /**
     * Merges a block of cached records into one message of type "3010" whose "content" holds every
     * flattened message, and dispatches it once. Only one START-less handling pass and at most one
     * END broadcast happen for the whole block. If no entry has a type, nothing is dispatched and
     * no END is sent.
     */
    private void onPostMsgArrivedMulti(ArrayList<CacheEntry> caches, String userId)
    {
        ByteArrayInputStream in = null;
        StringBuilder topics = new StringBuilder();
        try {
            JsonParser jp = new JsonParser();
            JsonArray allMsgs = new JsonArray();
            int len = 0;
            String topic = null;
            // Entries without a "type" are parsed and then skipped, and their topics are left out
            // of the topic list used in the error logs.
            for (CacheEntry entry : caches) {
                topic = entry.getTopic();
                byte[] msgData = entry.getData();
                len += msgData.length;
                in = new ByteArrayInputStream(msgData);

                JsonReader jsonReader = new JsonReader(new InputStreamReader(in, "UTF-8"));
                JsonElement je = jp.parse(jsonReader);
                JsonObject jsonObject = je.getAsJsonObject();

                // Each entry's stream is closed right after parsing. The finally block closes the
                // last one again, which closeQuietly tolerates.
                FileUtil.closeQuietly(in);
                String type = null;
                if (jsonObject.has("type")) {
                    type = jsonObject.get("type").getAsString();
                }
                if (!StringUtil.isEmpty(type)) {
                    try {
                        if ("6".equals(type)) {
                            AppLogger.logErrorMessage("MqttEvent", String.format("New message(topic:%s,data:%s)", topic, jsonObject));
                        } else {
                            AppLogger.logErrorMessage("MqttEvent", String.format("New message(topic:%s,refId:%s)", topic, jsonObject.has("refId") ? jsonObject.get("refId").getAsString() : ""));
                        }
                    } catch (Exception ex) {
                        // Do nothing for log
                    }

                    flattenMessage(jsonObject, allMsgs);
                    topics.append(topic).append(';');
                }
            }
            if (allMsgs.size() > 0) {
                // Removes the trailing ';'. A non-empty allMsgs means at least one topic was
                // appended.
                topics.deleteCharAt(topics.length() - 1);
                JsonObject mergeMessage = new JsonObject();
                mergeMessage.addProperty("type", "3010");
                // The last entry's topic supplies appId and the dispatch topic. A multi-entry
                // block only forms for non-"sys" group keys, which are the text before the first
                // '/', so every entry shares this prefix. A prefix that is not a number leaves
                // appId out.
                if (topic != null && topic.indexOf(47) > 0) {
                    String appId = topic.substring(0, topic.indexOf('/'));
                    try {
                        mergeMessage.addProperty("appId", Long.parseLong(appId));
                    } catch (NumberFormatException nfe) { }
                }
                mergeMessage.add("content", allMsgs);
                // Adds the bytes of every entry, including skipped ones, and only once something
                // has been merged.
                receivedBytes += len;
                DispatchResult result = this.messageDispatcher.handleRemoteMessage(topic, mergeMessage, userId);
                int code = result.getCode();
                if (code == -2) {
                    return;
                }

                MqttMessage message = result.getMessage();
                boolean notifyUI = false;
                if (code == -1) {
                    String t = message.getType();
                    if ("6".equals(t)) {
                        AppMsgManager.getInstance(this.context).processRemoteMessage(message, userId, false, -1, null);
                        onKickOut(message);
                    } else if ("12".equals(t) || "13".equals(t) || "14".equals(t)) {
                        AppMsgManager.getInstance(this.context).processRemoteMessage(message, userId, false, -1, null);
                        notifyUI = true;
                    }
                }
                if (notifyUI) {
                    Intent intent = new Intent("cn.soldalix.mforce.action.RECV_MQTT_MSG");
                    intent.putExtra("ref_id", message.getRefId());
                    intent.putExtra("type", message.getType());
                    if (len < 1024000) {
                        intent.putExtra("msg_data", message.toJson());
                    }
                    intent.putExtra("user_id", userId);
                    if (!this.service.dispatch(intent)) {
                        intent.removeExtra("msg_data");
                        this.service.dispatch(intent);
                    }
                }
                Intent en = new Intent("cn.soldalix.mforce.action.RECV_MQTT_MSG_END");
                this.service.dispatch(en);
                if (len > 102400) {
                    System.gc();
                }
            }
        } catch (Exception ex) {
            AppLogger.logError("MqttManager", String.format("onPostMsgArrivedMulti error, topics: %s", topics.toString()), ex);
            AppLogger.logError("MqttEvent", String.format("onPostMsgArrivedMulti error, topics:%s", topics.toString()), ex);
        } catch (OutOfMemoryError oom) {
            AppLogger.logError("MqttManager", "onPostMsgArrivedMulti OutOfMemoryError", oom);
            AppLogger.logError("MqttEvent", String.format("onPostMsgArrivedMulti OutOfMemoryError, topics:%s", topics.toString()), oom);
            System.gc();
        } finally {
            FileUtil.closeQuietly(in);
        }
    }

    /**
     * Runs the logout sequence only when this manager's user is the globally current user.
     * Otherwise a stale kick-out for a previous account is just logged.
     */
    private void onKickOut(MqttMessage message) {
        String currentUserId = UserInfo.getInstance().getUserId();
        if (!StringUtil.equalsNonNull(this.userId, currentUserId)) {
            AppLogger.logWarning("MqttManager", "onKickOut received but current userId invalid.");
            return;
        }

        // Sent synchronously, so local receivers finish before the connection is torn down.
        LocalBroadcastManager.getInstance(this.context.getApplicationContext()).sendBroadcastSync(new Intent("cn.soldalix.mforce.action.MQTT_READY_TO_LOGOUT"));
        // Passes true, so closing the client happens on another thread while this callback
        // continues. autoConnect is cleared first, which stops any reconnect.
        disconnect(true);
        StatusNotifier.cancelNotifications(this.context);
        UserManager.logout(this.context);
        LocationUploadScheduler.getInstance(this.context.getApplicationContext()).resetAll();
        NetworkUtils2.onLogout(this.context);
        ComponentSwitch.disableShareComponents(this.context);
        String errorMessage = message.getContent();
        if (errorMessage == null) {
            errorMessage = "";
        }
        // The kick-out text is committed for other processes to read before KICK_OUT is broadcast.
        // A missing content is stored as "".
        this.context.getSharedPreferences("default", Context.MODE_MULTI_PROCESS).edit().putString("kick_out_message_v2", errorMessage).commit();
        this.service.notifyUserInfoChanged();
        Intent intent = new Intent("cn.soldalix.mforce.action.KICK_OUT");
        intent.putExtra("msg_data", message.toJson());
        this.service.dispatch(intent);
    }

    /**
     * Asks the given client to close and logs an MqttException. Whatever happens, the finally
     * block stops the handler, quits the worker thread and clears userId, so the next connect
     * builds a fresh worker.
     */
    final void closeClient(org.eclipse.paho.client.mqttv3.d mqttClient)
    {
        if (mqttClient == null)
            return;
        try {
            AppLogger.logInfo("MqttEvent", "disConnect");
            mqttClient.a();
        } catch (MqttException e) {
            AppLogger.logError("MqttManager", "disConnect error.", e);
            AppLogger.logError("MqttEvent", "disConnect error.", e);
        } finally {
            if (this.handler != null) {
                this.handler.stop();
            }
            if (this.workerThread != null) {
                this.workerThread.quit();
                this.workerThread = null;
            }
            this.userId = null;
        }
    }

    /**
     * Clears connecting and broadcasts the status change. A retry is scheduled only while a
     * network is up: an existing scheduler is cancelled and rescheduled, so at most one pending
     * retry exists.
     */
    private void handleConnectError(boolean isReconnect, Exception error) {
        AppLogger.logError("MqttEvent", String.format("%s error. network:%s", isReconnect ? "ReConnect" : "Connect", LoginManager.describeActiveNetwork(this.context)), error);
        this.connecting = false;
        broadcastStatus("cn.soldalix.mforce.action.MQTT_CONNECT_STATUS_CHANGED");
        if (isNetworkAvailable()) {
            if (this.reconnector == null)
                this.reconnector = new ReconnectScheduler(this.context, this);
            else {
                this.reconnector.cancelReconnect();
            }
            this.reconnector.scheduleReconnect();
        }
    }

    /**
     * Trims the cache file by copying everything from byte index to the end into
     * "<user>_cache_tmp", then deleting the cache file and renaming the copy onto it. For example
     * a 100000-byte file with index 90000 leaves a 10000-byte file whose records start at offset
     * 0. It runs under the lock, so no append lands between the copy and the rename. It returns
     * false on any failure, and the caller then restores the offset.
     */
    private boolean resetCacheFile(Context context, int index, String filename, SharedPreferences prefs, String userId)
    {
        long startAt = SystemClock.uptimeMillis();
        InputStream input = null;
        try {
            input = this.context.openFileInput(filename);
            if (input != null)
                input.skip(index);
        } catch (IOException e)
        {
            AppLogger.logError("MqttManager", "resetCacheFile reset error", e);
            FileUtil.closeQuietly(input);
            return false;
        }
        // The offset is reset before the copy because the trimmed file starts at the first unread
        // record.
        prefs.edit().putInt(userId, 0).commit();
        String tempFilename = String.format("%s_cache_tmp", userId);

        FileOutputStream fos = null;
        long current = SystemClock.uptimeMillis();
        try {
            fos = context.openFileOutput(tempFilename, Context.MODE_PRIVATE);
            byte[] buffer = new byte[8192];
            for (int i = input.read(buffer); i != -1; i = input.read(buffer)) {
                fos.write(buffer, 0, i);
            }
            fos.flush();
        } catch (IOException e) {
            AppLogger.logError("MqttManager", "resetCacheFile error", e);
            return false;
        } finally {
            FileUtil.closeQuietly(input);
            FileUtil.closeQuietly(fos);
        }
        long copyTime = SystemClock.uptimeMillis() - current;
        File rootPath = context.getFilesDir();
        File src = new File(rootPath, tempFilename);
        try {
            if (src.exists()) {
                String targetFilename = getCacheFileName(userId);
                File dest = new File(rootPath, targetFilename);
                // The copy only replaces the file if the delete succeeds and the rename then
                // succeeds.
                if ((dest.delete()) && (src.renameTo(dest))) {
                    AppLogger.logInfo("MqttEvent", String.format("resetCacheFile cost %dms, copyTime %dms", SystemClock.uptimeMillis() - startAt, copyTime));
                    return true;
                }
            }
        } catch (Exception e) {
            AppLogger.logError("MqttManager", "resetCacheFile renameFile error", e);
        }
        return false;
    }

    /**
     * A global broadcast through Context, unlike the synchronous local broadcast used for the
     * kick-out.
     */
    final void broadcastStatus(String action) {
        this.context.sendBroadcast(new Intent(action));
    }

    /**
     * Handles one block per call and returns true when a block with at least one entry was read,
     * even if its handling then failed inside the handlers. It returns false for a missing file,
     * an empty block or an IOException. The read offset lives in the "cache_index" preferences
     * under the user id.
     */
    final boolean restoreFromFile(String userId) {
        FileInputStream stream = null;
        boolean result = false;
        try {
            long startTime = SystemClock.uptimeMillis();
            String filename = getCacheFileName(userId);

            stream = this.context.openFileInput(filename);
            DataInputStream dis = new DataInputStream(stream);
            SharedPreferences prefs = this.context.getSharedPreferences("cache_index", Context.MODE_PRIVATE);
            // The offset is the byte position of the first record not yet handled. For example 0
            // followed by records of 115 and 215 bytes becomes 330.
            int toIndex = prefs.getInt(userId, 0);
            if (toIndex > 0) {
                dis.skipBytes(toIndex);
            }
            // Reading happens outside the lock. Appends only add bytes after the offset, and a
            // record still being written shows up as a short read that the reader drops.
            ItemHolder holder = readCacheBlock(dis, userId);
            if (holder == null) {
                result = false;
                return result;
            }
            ArrayList<CacheEntry> caches = holder.getItems();
            if ((caches == null) || (caches.isEmpty())) {
                result = false;
                return result;
            }
            result = true;
            // The file is closed before the possibly slow handlers run. The later closeQuietly
            // calls on the same stream are repeats.
            FileUtil.closeQuietly(stream);
            long t2 = SystemClock.uptimeMillis();
            if (caches.size() == 1) {
                CacheEntry entity = caches.get(0);
                onPostMsgArrived(entity.getTopic(), entity.getData(), false, userId);
            } else {
                onPostMsgArrivedMulti(caches, userId);
            }
            for (CacheEntry entry : caches) {
                toIndex += entry.getSize();
            }
            // Committed only after the handlers return, so a crash during handling leaves the
            // block to be handled again.
            prefs.edit().putInt(userId, toIndex).commit();
            String topics;
            if (caches.size() == 1) {
                topics = caches.get(0).getTopic();
            } else {
                StringBuilder sb = new StringBuilder();
                for (CacheEntry entry : caches) {
                    sb.append(entry.getTopic()).append(';');
                }
                sb.deleteCharAt(sb.length() - 1);
                topics = sb.toString();
            }
            AppLogger.logInfo("MqttEvent", String.format("restoreFromFile toIndex: %d, cost %dms, handle cost: %dms, topics:%s", toIndex, SystemClock.uptimeMillis() - startTime, SystemClock.uptimeMillis() - t2, topics));

            // Once the offset reaches 5120000 the file is deleted only when every byte has been
            // consumed (the length equals the offset). This avoids losing records appended
            // meanwhile.
            if (toIndex >= 5120000) {
                synchronized (lock) {
                    FileUtil.closeQuietly(stream);
                    File file = new File(this.context.getFilesDir(), filename);
                    if ((file.exists()) && (file.length() == toIndex)) {
                        AppLogger.logErrorMessage("MqttEvent", String.format("restoreFromFile deleteFile, size: %d", toIndex));
                        this.context.deleteFile(filename);
                        prefs.edit().putInt(userId, 0).commit();
                    }
                }
            } else if (toIndex > 81920) {
                // Between 81920 and the delete threshold, the consumed front of the file is cut
                // off. If that fails, the advanced offset is written back.
                synchronized (lock) {
                    FileUtil.closeQuietly(stream);
                    if (!resetCacheFile(this.context, toIndex, filename, prefs, userId)) {
                        prefs.edit().putInt(userId, toIndex).commit();
                    }
                }
            }
            return result;
        } catch (FileNotFoundException e) {
            result = false;
            return result;
        } catch (IOException e) {
            AppLogger.logError("MqttManager", String.format("restoreFromFile IOException. userId:%s", userId), e);
            result = false;
            return result;
        } finally {
            FileUtil.closeQuietly(stream);
        }
    }

    /**
     * Appends one record in the layout readCacheBlock expects, to the file of the current userId.
     * MODE_APPEND creates the file if it is missing. Callers hold the lock, and the false result
     * on an IOException is not checked.
     */
    private boolean saveToFile(String topic, byte[] data)
    {
        boolean r = true;
        FileOutputStream out = null;
        try
        {
            long start = SystemClock.uptimeMillis();
            long oldSize = 0L;
            String filename = getCacheFileName(userId);

            File file = new File(this.context.getFilesDir(), filename);
            if (file.exists()) {
                oldSize = file.length();
            }
            out = this.context.openFileOutput(filename, Context.MODE_APPEND);
            DataOutputStream dos = new DataOutputStream(out);
            // The stored length is the topic's UTF-8 byte count, which readCacheBlock uses only to
            // compute the record size.
            int totalLen = topic.getBytes("UTF-8").length;
            dos.writeInt(totalLen);
            dos.writeUTF(topic);
            dos.writeInt(data.length);
            dos.write(data, 0, data.length);
            dos.flush();
            AppLogger.logInfo("MqttEvent", String.format("saveToFile cost %dms, old:%d, topic:%s, len:%d", SystemClock.uptimeMillis() - start, oldSize, topic, data.length));
            return r;
        } catch (IOException e) {
            AppLogger.logError("MqttEvent", String.format("saveToFile IOException. topic:%s", topic), e);
            r = false;
            return r;
        } finally {
            FileUtil.closeQuietly(out);
        }
    }

    /**
     * Creates the client at most once and passes this manager to it. On an MqttException the field
     * stays null and false is returned, which makes connect return -1.
     */
    private boolean initMqttClient() {
        if (this.mqttClient == null) {
            try {
                this.mqttClient = new org.eclipse.paho.client.mqttv3.d(new org.eclipse.paho.client.mqttv3.internal.j());
                this.mqttClient.a(this);
            } catch (MqttException e) {
                AppLogger.logError("MqttManager", "InitMqttClient error.", e);
                AppLogger.logError("MqttEvent", "InitMqttClient error.", e);
                this.mqttClient = null;
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the client call with the stored options. Only if that call returns without throwing
     * does it log, clear connecting, broadcast, cancel any pending retry and tell the service it
     * is ready. On an exception none of this happens and the caller runs handleConnectError.
     */
    private void sendConnect() throws MqttException {
        AppLogger.logInfo("MqttEvent", "sendConnect");
        this.mqttClient.a(this.connectOptions);

        NetworkInfo ni = getActiveNetworkInfo();
        String userId = UserInfo.getInstance().getUserId();
        String error = String.format("connected[%s]. %d,%s", userId == null ? "" : userId, this.versionCode, LoginManager.describeNetwork(ni));
        AppLogger.logErrorMessage("MqttEvent", error);

        this.connecting = false;
        broadcastStatus("cn.soldalix.mforce.action.MQTT_CONNECT_STATUS_CHANGED");
        cancelReconnect();

        this.service.onServiceReady();
    }

    /**
     * Synchronized with connect and checkConnection, so only one attempt runs at a time. It
     * returns true only when sendConnect completed. It gives up without trying when there is no
     * client, when an attempt is already running, when the client's b() check (the one isConnected
     * uses) is true, or when there is no network.
     */
    final synchronized boolean reConnect() {
        boolean isConnect;
        // Always cancels a pending scheduled retry first, including on the early-return paths.
        cancelReconnect();
        if (this.mqttClient == null) {
            AppLogger.logWarning("MqttManager", "MqttClient is not initialized.");
            AppLogger.logWarning("MqttEvent", "MqttClient is not initialized.");
            isConnect = false;
            return isConnect;
        }

        if ((this.connecting) || ((this.mqttClient != null) && (this.mqttClient.b()))) {
            AppLogger.logInfo("MqttEvent", "reConnect returned. Cause it's connecting or connected.");
            isConnect = false;
            return isConnect;
        }

        if (!isNetworkAvailable()) {
            AppLogger.logInfo("MqttEvent", "reConnect returned. Cause network is unavailable.");
            isConnect = false;
            return isConnect;
        }

        isConnect = false;
        AppLogger.logInfo("MqttEvent", "reConnect");
        this.connecting = true;
        try
        {
            broadcastStatus("cn.soldalix.mforce.action.MQTT_CONNECT_STATUS_CHANGED");
            sendConnect();
            isConnect = true;
        } catch (MqttException e) {
            AppLogger.logError("MqttManager", "ReConnect error.", e);
            handleConnectError(true, e);
            isConnect = false;
        } catch (RuntimeException e) {
            AppLogger.logError("MqttManager", "ReConnect error.", e);
            handleConnectError(true, e);
            isConnect = false;
        }
        return isConnect;
    }

    /**
     * Requires an active network that reports both available and connected. A missing active
     * network counts as unavailable.
     */
    final boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService("connectivity");
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return (ni != null) && (ni.isAvailable()) && (ni.isConnected());
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService("connectivity");
        return cm.getActiveNetworkInfo();
    }

    private void cancelReconnect() {
        if (this.reconnector != null)
            this.reconnector.cancelReconnect();
    }

    /**
     * Returns 100 after a completed connect, -1 when the client cannot be created, and 32103 when
     * there is no network. On an MqttException it returns that exception's reason code, and it
     * returns -2 for runtime failures. It also returns -2 on the connection-lost path when
     * autoConnect is off at that moment.
     */
    public final synchronized int connect(String serverUri, String clientId, String userName, String password, String newUserId)
    {
        AppLogger.logInfo("MqttEvent", String.format("connect[%s]", serverUri));
        // A different user stops the old worker so that a new thread is created below. The same
        // user keeps its running worker.
        boolean userChanged = !StringUtil.equalsNonNull(newUserId, this.userId);
        if (userChanged) {
            if (this.handler != null) {
                this.handler.stop();
            }
            if (this.workerThread != null) {
                this.workerThread.quit();
                this.workerThread = null;
            }
        }
        int result;
        // The options object is built once, and the server, client id, user name and password are
        // overwritten on every call.
        if (this.connectOptions == null) {
            this.connectOptions = new org.eclipse.paho.client.mqttv3.f();
            this.connectOptions.f();
            this.connectOptions.d();
            this.connectOptions.l();
        }
        this.userId = newUserId;
        this.connectOptions.c(serverUri);
        this.connectOptions.b(clientId);
        this.connectOptions.a(userName);
        if (password == null) {
            password = "";
        }
        this.connectOptions.a(password.toCharArray());
        // The connectivity receiver is registered only once for the life of this manager.
        if (this.connectivityReceiver == null) {
            this.connectivityReceiver = new NetworkChangeReceiver(this);
            this.context.registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        if (initMqttClient()) {
            if (this.workerThread == null) {
                this.workerThread = new HandlerThread("MForce-MQTT");
                this.workerThread.start();
                this.handler = new MessageHandler(this, this.workerThread.getLooper());
            }
            // Replaces any pending message 0 with one carrying the new user id, so a single
            // processing pass is queued even before the connection exists.
            this.handler.removeMessages(0);
            this.handler.obtainMessage(0, this.userId).sendToTarget();
            this.autoConnect = true;

            if (!isNetworkAvailable()) {
                AppLogger.logInfo("MqttEvent", "connect returned. Cause network is unavailable.");
                this.connecting = false;
                broadcastStatus("cn.soldalix.mforce.action.MQTT_CONNECT_STATUS_CHANGED");
                // This code is returned as it stands. No retry is scheduled here.
                result = 32103;
            } else {
                this.connecting = true;
                broadcastStatus("cn.soldalix.mforce.action.MQTT_CONNECT_STATUS_CHANGED");
                try {
                    sendConnect();
                    result = 100;
                } catch (MqttException e) {
                    // A lost-connection reason code gets exactly one immediate second attempt. Any
                    // other code goes straight to handleConnectError.
                    if (32109 == e.getReasonCode()) {
                        AppLogger.logError("MqttManager", String.format("Connect error cause connection lost. Retry by autoConnect: %s", this.autoConnect), e);
                        AppLogger.logWarning("MqttEvent", String.format("Connect error cause connection lost. Retry by autoConnect: %s", this.autoConnect));
                        if (this.autoConnect) {
                            try {
                                sendConnect();
                                result = 100;
                            } catch (MqttException e2) {
                                AppLogger.logError("MqttManager", "Connect error.", e2);
                                handleConnectError(false, e2);
                                result = e2.getReasonCode();
                            } catch (RuntimeException e3) {
                                AppLogger.logError("MqttManager", "Connect error.", e3);
                                handleConnectError(false, e3);
                                result = -2;
                            }
                        } else
                            result = -2;
                    } else {
                        AppLogger.logError("MqttManager", "Connect error.", e);
                        handleConnectError(false, e);
                        result = e.getReasonCode();
                    }
                } catch (RuntimeException e) {
                    AppLogger.logError("MqttManager", "Connect error.", e);
                    handleConnectError(false, e);
                    result = -2;
                }
            }
        } else {
            result = -1;
        }
        return result;
    }

    public final void disableAutoConnect() {
        this.autoConnect = false;
    }

    public final void setMessageListener(MessageSender2 messageListener)
    {
        this.messageListener = messageListener;
    }

    /**
     * Logs the lost connection and holds a partial wake lock while deciding what to do. Without a
     * network it only broadcasts the status. With a network and autoConnect on, it runs reConnect
     * on the calling thread before the lock is released.
     */
    @Override
    public final void a(Throwable cause)
    {
        AppLogger.logWarnWithError("MqttManager", "Mqtt connection lost.", cause);
        PowerManager pm = (PowerManager)this.context.getSystemService("power");
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, String.format("MQTT(%s)", this.context.getPackageName()));
        wakeLock.acquire();
        NetworkInfo ni = getActiveNetworkInfo();
        boolean available = (ni != null) && (ni.isAvailable()) && (ni.isConnected());
        AppLogger.logWarnWithError("MqttEvent", String.format("connectionLost. network:%s", LoginManager.describeNetwork(ni)), cause);
        if (!available) {
            broadcastStatus("cn.soldalix.mforce.action.MQTT_CONNECT_STATUS_CHANGED");
        }
        else if (this.autoConnect) {
            reConnect();
        }
        wakeLock.release();
    }

    /**
     * Only messages created by publish are ReceivedMessage instances. For those, the original
     * MqttMessage is logged and passed to the listener given to publish, if any.
     */
    @Override
    public final void a(org.eclipse.paho.client.mqttv3.g token) {
        if (token != null)
            try {
                org.eclipse.paho.client.mqttv3.h deliveredMessage = token.a();
                if ((deliveredMessage instanceof ReceivedMessage)) {
                    ReceivedMessage receivedMessage = (ReceivedMessage)deliveredMessage;
                    MqttMessage mqttMessage = receivedMessage.getPayload();
                    AppLogger.logInfo("MqttEvent", String.format("deliveryOK(%s)", mqttMessage.getRefId()));
                    PayloadListener payloadListener = receivedMessage.getListener();
                    if (payloadListener != null)
                        payloadListener.onPayload(mqttMessage);
                }
            }
            catch (MqttException e)
            {
                AppLogger.logError("MqttManager", "onPostDeliveryCompleted error.", e);
            }
    }

    /**
     * Topics containing "putoffline" are handled at once, with the start broadcast. Topics
     * starting with "sys/log", "sys/clientinfo", "sys/location" and "sys/query" start their work
     * directly.
     * Everything else is first appended to the cache file, and then message 0 is posted to the
     * worker handler.
     */
    @Override
    public final void a(org.eclipse.paho.client.mqttv3.j mqttTopic, org.eclipse.paho.client.mqttv3.h mqttMsg) {
        // A payload that cannot be read, or an empty topic, drops the message without any
        // broadcast. The branches are tested in order, so a topic containing "putoffline" is
        // handled as such even if it also starts with "sys/".
        String topic = mqttTopic.a();

        byte[] rawMsg = null;
        try {
            rawMsg = mqttMsg.c();
        } catch (Exception ex) {
            AppLogger.logError("MqttEvent", String.format("messageArrived getPayload error. topic:%s", topic), ex);
            return;
        }
        if (StringUtil.isEmpty(topic)) {
            AppLogger.logWarning("MqttEvent", "topicName is empty.");
            return;
        }

        AppLogger.logErrorMessage("MqttEvent", String.format("msgArrived topic:%s", topic));
        if (topic.contains("putoffline")) {
            onPostMsgArrived(topic, rawMsg, true, this.userId);
        } else if (topic.startsWith("sys/log")) {
            // "sys/log/1" starts task type 1 and every other "sys/log" topic starts type 0.
            boolean cleanAll = topic.startsWith("sys/log/1");
            UpdateManager updateManager = new UpdateManager(this.context);
            updateManager.startTaskByType(cleanAll ? 1 : 0);
        } else if (topic.startsWith("sys/clientinfo")) {
            UpdateManager updateManager = new UpdateManager(this.context);
            updateManager.checkVersionUpdate();
        } else if (LocationUploadScheduler.isLocationUploadTag(topic)) {
            // appId comes from the parsed payload, and null is passed when parsing yields nothing.
            MqttMessage push = MqttMessage.parse(new String(rawMsg, java.nio.charset.Charset.forName("UTF-8")));
            LocationUploadScheduler.getInstance(this.context.getApplicationContext()).start(push != null ? push.getAppId() : null);
        } else if (topic.startsWith("sys/query")) {
            Labels labels = null;
            try {
                InputStream instream = new ByteArrayInputStream(rawMsg);
                InputStreamReader reader = new InputStreamReader(instream, "UTF-8");
                Gson gson = GsonHolder.getGsonExcludeStatic();
                labels = gson.fromJson(reader, Labels.class);
            } catch (Exception e) {
                AppLogger.logError("MqttManager", "onQuery error", e);
            }
            if (labels != null) {
                // The export runs on its own thread so the callback returns at once. A payload
                // that fails to parse starts nothing.
                new Thread(new QueryExporter(this.context, labels)).start();
            }
        } else {
            // Empty payloads are not saved, but the worker is still nudged below.
            if ((rawMsg != null) && (rawMsg.length > 0)) {
                synchronized (lock) {
                    saveToFile(topic, rawMsg);
                }
            }
            // Removing the pending message first keeps at most one processing request queued,
            // however many messages arrive.
            this.handler.removeMessages(0);
            this.handler.obtainMessage(0, this.userId).sendToTarget();
            long current = SystemClock.uptimeMillis();
            // Throttles END broadcasts from this path to one per 1000 ms. For example arrivals at
            // 0, 400 and 1200 ms send at 0 and 1200 only.
            if (current - this.lastNotifyTime > 1000L) {
                this.lastNotifyTime = current;
                Intent en = new Intent("cn.soldalix.mforce.action.RECV_MQTT_MSG_END");
                this.service.dispatch(en);
            }
        }
    }

    /**
     * Turns off auto-reconnect and cancels any pending retry first, so nothing restarts the
     * connection afterwards.
     */
    public final void disconnect(boolean async) {
        this.autoConnect = false;
        cancelReconnect();

        // The current client is handed to ConnectThread before the field is cleared, so that
        // thread works on this instance.
        if (async)
            new ConnectThread(this, mqttClient).start();
        else {
            closeClient(this.mqttClient);
        }
        // Cleared right away on both paths, so isConnected is false and publish refuses
        // immediately, even while an async close is still running.
        this.mqttClient = null;
    }

    /**
     * Publishes only when a client exists and its b() check is true. It returns true once the
     * message is handed to the topic, not when it is delivered, and delivery is reported through
     * a(token) above. On an MqttException it logs and returns false.
     */
    public final boolean publish(MqttMessage mqttMessage, PayloadListener  payloadListener)
    {
        boolean result = false;

        if ((this.mqttClient != null) && (this.mqttClient.b()))
            try {
                String originalTopic = mqttMessage.getTopic();
                String topic = originalTopic;
                // With no topic on the message, its appId is used as the topic. If both are empty
                // nothing is sent.
                if (StringUtil.isEmpty(topic)) {
                    topic = mqttMessage.getAppId();
                }
                if (StringUtil.isEmpty(topic)) {
                    AppLogger.logWarning("MqttManager", "Topic is Null. Message: " + mqttMessage);

                    result = false;
                } else {
                    // The topic is cleared only while the bytes are built and is then restored, so
                    // the caller's object keeps its topic.
                    mqttMessage.setTopic(null);
                    org.eclipse.paho.client.mqttv3.j topic2 = this.mqttClient.a(topic);
                    ReceivedMessage h = new ReceivedMessage(mqttMessage.toUtf8Bytes());
                    mqttMessage.setTopic(originalTopic);
                    h.setPayload(mqttMessage);
                    h.setListener(payloadListener);
                    String refId = mqttMessage.getRefId();
                    AppLogger.logInfo("MqttEvent", String.format("Publish %s", refId));
                    topic2.a(h);
                    result = true;
                }
            } catch (MqttException e) {
                AppLogger.logError("MqttManager", String.format("publishMqttMessage %s error.", mqttMessage.getRefId()), e);
                AppLogger.logError("MqttEvent", String.format("publishMqttMessage %s error.", mqttMessage.getRefId()), e);
            }
        return result;
    }

    /**
     * Starts a reconnect only when a client exists, its b() check is false, autoConnect is on and
     * no attempt is running. Otherwise it logs why, unless an attempt is running.
     */
    public final synchronized void checkConnection()
    {
        if ((this.mqttClient != null) && (!this.mqttClient.b()) && (this.autoConnect) && (!this.connecting))
            reConnect();
        else if (!this.connecting)
            AppLogger.logInfo("MqttEvent", String.format("call reConnect returned. %s %s %s", this.mqttClient != null, (this.mqttClient != null) && (this.mqttClient.b()), this.autoConnect));
    }

    /**
     * Runs ConnectRunnable on a new unpooled thread each call, so the caller never blocks.
     */
    public final void reconnectAsync() {
        Thread thread = new Thread(new ConnectRunnable(this));
        thread.start();
    }

    /**
     * Same check reConnect, publish and getConnectionState use, and false once disconnect has
     * cleared the client.
     */
    public final boolean isConnected() {
        return (this.mqttClient != null) && (this.mqttClient.b());
    }

    /**
     * Returns 2 when connected, 1 while connecting and 0 otherwise. Without a network it is always
     * 0, whatever the client reports.
     */
    public final int getConnectionState() {
        if (isNetworkAvailable()) {
            if ((this.mqttClient != null) && (this.mqttClient.b()))
                return 2;
            if (this.connecting) {
                return 1;
            }
        }
        return 0;
    }

}
