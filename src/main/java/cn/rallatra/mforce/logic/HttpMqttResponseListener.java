/*
 * Handles finished HTTP requests that carry MQTT-style messages, branching on the request's
 * numeric id. On status 2 it checks the JSON body's code, type and content, makes sure the
 * response is for the signed-in user (or "All") and that a token exists, then passes it to the
 * MqttMessageDispatcher. Id-specific follow-up updates send status, LRU timestamps or the
 * message-list sync time, and a RECV_MQTT_MSG intent may be dispatched through the
 * ServiceCallbackInvoker. Rejected bodies and other statuses go through handleFailure, which
 * reports failed sends and resets the get-messages state on the owning MessageSender2.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.db.MessageLruRecord;
import cn.rallatra.mforce.logic.services.ServiceCallbackInvoker;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.http.DownloadRequest;
import cn.rallatra.mforce.utils.AppLogger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class HttpMqttResponseListener implements ResultCallback {
    /**
     * Uptime in ms of the last reconnect attempt made from onResult, used to space attempts at
     * least 5000 ms apart.
     */
    private long lastSyncTime;

    /**
     * The sender whose transport, status updates and fetch state these callbacks drive.
     */
    final MessageSender2 owner;

    private Context context;

    private MqttMessageDispatcher messageStore;

    /**
     * Dispatches the intents built here; a false return triggers one resend without msg_data.
     */
    private ServiceCallbackInvoker service;

    public HttpMqttResponseListener(final MessageSender2 owner, Context context, MqttMessageDispatcher messageStore, ServiceCallbackInvoker service) {
        this.owner = owner;
        this.context = context;
        this.messageStore = messageStore;
        this.service = service;
    }

    /**
     * Status 2 is success and every other status fails. On the success path each body check that
     * fails goes through handleFailure, but a user mismatch or a missing token just returns
     * without reporting anything.
     */
    @Override
    public final void onResult(Result result) {
        final Request request = result.getRequest();
        if (result.getStatus() == 2) {
            // 判断是否已经断开了连接, 间隔一段时间(5秒)同步一次时间
            if (!owner.transportManager.isConnected()) {
                final long current = SystemClock.uptimeMillis();
                // 同步系统时间
                if ((current - lastSyncTime) > 5000L) {
                    this.lastSyncTime = current;
                    owner.transportManager.reconnectAsync();
                }
            }

            final cn.rallatra.mforce.logic.transport.http.ParsedResponse hrslt = (cn.rallatra.mforce.logic.transport.http.ParsedResponse) result.getData();
            final int requestId = request.getId();

            final DownloadRequest dr;
            final MqttMessage msg;
            final Object requestData = request.getData();
            // Only DownloadRequest data carries a message; otherwise dr and msg stay null and the
            // message checks below are skipped.
            if (requestData instanceof DownloadRequest) {
                dr = (DownloadRequest) requestData;
                msg = dr.getBody();
            } else {
                dr = null;
                msg = null;
            }

            // Type 3005 messages from any app but 505050 leave the pending store on any 2xx
            // status, before the body is checked.
            if (msg != null && "3005".equals(msg.getType()) && (!"505050".equals(msg.getAppId()))) {
                final int hstatus = ((cn.rallatra.android.framework.http.HttpResult) result).getHttpStatus();
                if (hstatus >= 200 && hstatus <= 299) {
                    WaitFor3005Store.remove(context, msg.getAppId(), msg.getId(), getRefId(requestData));
                }
            }

            int size = 0;
            // All request data reaching here must implement RequestIdentity; its request id tags
            // the logs and the broadcast.
            final String refId = ((RequestIdentity) requestData).getRequestId();
            // Bytes read later decide whether msg_data is attached, whether gc is requested and
            // whether the body is logged.
            final int preDataLen = hrslt.getBytesRead();
            JsonObject rootObj = (JsonObject) hrslt.getBody();
            if (rootObj == null) {
                AppLogger.logWarning("HttpMqttResponseListener", String.format("onResponse but root is Null. refId: %s", refId));
                handleFailure(result, request, rootObj, false);
                return;
            }

            String code = null;
            if (rootObj.has("code")) {
                code = rootObj.get("code").getAsString();
            }
            // Only code "1" passes: a missing code stays null and fails, while a numeric 1 passes
            // because getAsString gives "1".
            if (!String.valueOf(1).equals(code)) {
                AppLogger.logWarning("HttpMqttResponseListener",
                        String.format("onResponse but response code is %s, refId: %s", code, refId));
                handleFailure(result, request, rootObj, false);
                return;
            }

            // Id 5 bodies are reshaped into a type 3010 message: messages moves to content, the
            // first entry gets the request's appId, its toUsers length becomes the broadcast
            // count, and its ts is copied to the root for the LRU update.
            if (requestId == 5) {
                rootObj.addProperty("type", "3010");
                if (rootObj.has("messages")) {
                    JsonElement data = rootObj.remove("messages");
                    rootObj.add("content", data);
                    if (data != null && data.isJsonArray()) {
                        JsonArray ja = data.getAsJsonArray();
                        int jsize = ja.size();
                        if (jsize > 0) {
                            JsonElement je = ja.get(0);
                            if (je.isJsonObject()) {
                                JsonObject jo = je.getAsJsonObject();
                                RequestBase rb = (RequestBase) requestData;
                                jo.addProperty("appId", rb.getAppId());

                                if (jo.has("toUsers")) {
                                    JsonElement toUser = jo.get("toUsers");
                                    if (toUser.isJsonArray()) {
                                        size = toUser.getAsJsonArray().size();
                                    }
                                }

                                if (jo.has("ts")) {
                                    JsonElement jeTs = jo.get("ts");
                                    if (jeTs.isJsonPrimitive()) {
                                        String ts = jeTs.getAsJsonPrimitive().getAsString();
                                        rootObj.addProperty("ts", ts);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // For id 5 the type was just added; other ids must send it in the body.
            if (!rootObj.has("type")) {
                AppLogger.logWarning("HttpMqttResponseListener", String.format("onResponse but msgType is Null, refId: %s", refId));
                handleFailure(result, request, rootObj, false);
                return;
            }

            // Fresh (not resumed) message requests other than id 3 fail when a 3010 body has no
            // content array with at least one entry, e.g. content [] or a string content.
            if ((msg != null) && (dr != null) && (!dr.isResumed()) && (requestId != 3)) {
                final String messageType = rootObj.get("type").getAsString();
                if ("3010".equals(messageType)) {
                    boolean isEmptyMessage = true;
                    if (rootObj.has("content")) {
                        JsonElement content = rootObj.get("content");
                        if (content.isJsonArray()) {
                            final int len = content.getAsJsonArray().size();
                            if (len > 0) {
                                isEmptyMessage = false;
                            }
                        }
                    }

                    if (isEmptyMessage) {
                        AppLogger.logWarning("HttpMqttResponseListener", String.format("onResponse 3010 but content is Null, refId: %s", refId));
                        handleFailure(result, request, rootObj, false);
                        return;
                    }
                }
            }

            // The request's user id picks the account the dispatcher writes to and is sent as
            // user_id.
            final String userId = getRefId(requestData);
            final UserInfo ui = UserInfo.getInstance();
            // "All" is no user: the meeting room list asks for every room with it.
            if (!"All".equals(userId) && !StringUtil.equalsNonNull(userId, ui.getUserId())) {
                return;
            }

            // 消息token检查
            final String token = ui.getToken();
            if (token == null) {
            	return;
            }

            try {
                final DispatchResult dr2;
                // Ids 1 and 2 take the strict handler; a result code of -2 from either handler is
                // treated as failure.
                if (requestId == 1 || requestId == 2) {
                    dr2 = messageStore.handleMessageStrict(rootObj, msg, requestId, userId);
                } else {
                    dr2 = messageStore.handleMessage(rootObj, msg, requestId, userId);
                }

                final int code2 = dr2.getCode();
                if (code2 == -2) {
                    handleFailure(result, request, rootObj, false);
                    return;
                }

                // Follow-up per id runs before broadcasting: id 0 confirms sends, id 2 handles
                // contacts, id 5 stores the LRU timestamp and id 3 finishes a message-list fetch.
                final int id = request.getId();
                if (id == 0) {
                    final DownloadRequest sentRequest = (DownloadRequest) request.getData();
                    final MqttMessage sentMsg = sentRequest.getBody();
                    final String appId = sentMsg.getAppId();
                    final String type = sentMsg.getType();
                    // 515151 type 3006 sends are marked successful; other id 0 sends only notify
                    // the location scheduler when their topic is a location upload tag.
                    if ("515151".equals(appId) && "3006".equals(type)) {
                        MessageSender2.updateMessageStatus(owner, "515151", sentMsg.getRefId(), sentRequest.getOffset(), sentRequest.getUserId(), true);
                    } else {
                        final String topic = sentMsg.getTopic();
                        if (topic != null && LocationUploadScheduler.isLocationUploadTag(topic)) {
                            LocationUploadScheduler scheduler = LocationUploadScheduler.getInstance(context.getApplicationContext());
                            sentRequest.getUserId();
                            scheduler.onPublishSuccessful(sentMsg);
                        }
                    }
                } else if (id == 2) {
                    final DownloadRequest sentRequest = (DownloadRequest) request.getData();
                    final MqttMessage sentMsg = sentRequest.getBody();
                    final String appId = sentMsg.getAppId();
                    final String type = sentMsg.getType();
                    if ("505050".equals(appId) && "3004".equals(type)) {
                        PreferenceUtils.hasInitContacts(context, sentRequest.getUserId());
                    }
                } else if (id == 5) {
                	if(rootObj.has("ts")){
                		JsonElement e = rootObj.get("ts");
                		if(e.isJsonPrimitive()){
                			final String ts = e.getAsJsonPrimitive().getAsString(); 
                			// Empty and "0" timestamps are skipped; e.g. ts "12345" is upserted
                			// under the key lruTs for the request's message, app and user.
                			if(!StringUtil.isEmpty(ts) && (!"0".equals(ts))){
                				final RequestWithTimestamp rw = (RequestWithTimestamp) request.getData();
                				MessageLruRecord.upsert(context, rw.getMessageId(), rw.getAppId(), rw.getUserId(), "lruTs", ts);
                			}
                		}
                	}
                } else if (id == 3) {
                    MessageSender2.onGetMessagesRequestDone(owner, (DownloadRequest) request.getData());
                    // Passing true lets saveSyncTime schedule another fetch when more than 10
                    // entries arrived.
                    saveSyncTime(rootObj, request, true);
                }
                final MqttMessage msg2 = dr2.getMessage();
                // The broadcast goes out for successful id 0 and 2 dispatches, for ids 5, 784 and
                // 785, and for resumed 515151 messages.
                boolean needSent = false;
                if (requestId == 0 || requestId == 2) {
                    if (dr2.getSuccess()) {
                        needSent = true;
                    }
                }
                if (isStageType(requestId)) {
                    needSent = true;
                }
                if ((!needSent) && dr != null && dr.isResumed() && msg != null && "515151".equals(msg.getAppId())) {
                    needSent = true;
                }
                if (needSent) {
                    Intent i = new Intent("cn.soldalix.mforce.action.RECV_MQTT_MSG");
                    i.putExtra("ref_id", refId);
                    i.putExtra("type", msg2.getType());

                    // msg_data is attached only under 1024000 bytes read and never for ids 1, 2 or
                    // 5.
                    if (preDataLen < 1024000) {
                        if (requestId != 5 && (requestId != 1)
                                && requestId != 2) {
                            i.putExtra("msg_data", msg2.toJson());
                        }
                    }
                    if (requestId == 5) {
                        i.putExtra("count", size);
                    }
                    i.putExtra("user_id", userId);
                    boolean send = service.dispatch(i);
                    if (!send) {
                        i.removeExtra("msg_data");
                        service.dispatch(i);
                    }
                }
                // Callers then see the dispatched message in place of the parsed response.
                result.setData(msg2);

                // Over 100 KiB (102400 bytes) read, a garbage collection is requested.
                if (preDataLen > 100 * 1024) {
                    System.gc();
                }
            } catch (Exception e) {
                final String dataStr = preDataLen < 5 * 1024 ? rootObj.toString() : "(too large)";
                AppLogger.logError("SendMsgProcess.Http", String.format("onResponse error, msgData: %s, refId: %s", dataStr, refId), e);
                handleFailure(result, request, rootObj, true);
            }
        } else {
            // A failed id 0 send also broadcasts SEND_MESSAGE_DIRECTLY_FAILED with reason -3
            // before the common failure handling.
            if (request.getId() == 0) {
            	final RequestIdentity ri = (RequestIdentity)request.getData();
                Intent i = new Intent("cn.soldalix.mforce.action.SEND_MESSAGE_DIRECTLY_FAILED");
                i.putExtra("ref_id", ri.getRequestId());
                i.putExtra("failed_reason", -3);
                service.dispatch(i);
            }
            handleFailure(result, request, null, false);
        }
    }

    /**
     * Reverses per-request bookkeeping after a failure: id 0 and 2 sends are reported rejected
     * when resumed or else marked failed, ids 5, 784 and 785 report their ref id as rejected, and
     * id 3 clears the pending fetch. rootObj may be null; needClear is true only from the
     * exception path.
     */
    private void handleFailure(Result result, Request request, JsonObject rootObj, boolean needClear) {
        final int requestId = request.getId();
        if (requestId == 0 || requestId == 2) {
            final DownloadRequest dr = (DownloadRequest) request.getData();
            final MqttMessage message = dr.getBody();
            if (dr.isResumed()) {
                MessageSender2.notifySendRejected(owner, message);
            } else {
                final String appId = message.getAppId();
                final String type = message.getType();
                if ("515151".equals(appId) && "3006".equals(type)) {
                    MessageSender2.updateMessageStatus(owner, "515151", message.getRefId(), dr.getOffset(), dr.getUserId(), false);
                } else if ("3001".equals(type) || "3006".equals(type)) {
                    MessageSender2.updateMessageStatus(owner, appId, message.getRefId(), dr.getOffset(), dr.getUserId(), false);
                }
            }
        } else if (isStageType(requestId)) {
            final RequestIdentity ri = (RequestIdentity) request.getData();
            MessageSender2.notifyRefSendRejected(owner, ri.getRequestId());
        } else if (requestId == 3) {
            DownloadRequest dr = (DownloadRequest) request.getData();
            String userId = dr.getUserId();
            // A fetch for a user who is no longer current leaves the pending flag and time
            // untouched.
            if (StringUtil.equalsNonNull(userId, MessageSender2.currentUserId())) {
                MessageSender2.clearGetMessagesPending(owner);
                // A rejected body still counts as a finished fetch; on the exception path its ts
                // is saved without scheduling a follow-up.
                if (result.getStatus() == 2) {
                    this.owner.lastGetMessagesTime = SystemClock.uptimeMillis();
                    if (needClear && rootObj != null) {
                        saveSyncTime(rootObj, request, false);
                    }
                } else {
                    // Non-success id 3 results must be HttpResults; only a 204 status updates
                    // lastGetMessagesTime.
                    final int httpStatus = ((cn.rallatra.android.framework.http.HttpResult) result).getHttpStatus();
                    if (httpStatus == 204) {
                        this.owner.lastGetMessagesTime = SystemClock.uptimeMillis();
                    }
                }
            }
        }
    }

    /**
     * Stores a positive numeric ts as the user's get_message_list_time; a string, zero or missing
     * ts is ignored. With needClear, more than 10 content entries schedule another fetch at once,
     * e.g. 11 entries do and 10 do not.
     */
    private void saveSyncTime(JsonObject rootObj, Request request, boolean needClear) {
        if (rootObj.has("ts")) {
            JsonElement je = rootObj.get("ts");
            if (je.isJsonPrimitive()) {
                JsonPrimitive jp = je.getAsJsonPrimitive();
                if (jp.isNumber()) {
                    long ts = jp.getAsLong();
                    if (ts > 0L) {
                        DownloadRequest dr = (DownloadRequest) request.getData();
                        SharedPreferences.Editor editor = UserPrefs.getUserPrefs(context, dr.getUserId()).edit();
                        editor.putLong("get_message_list_time", ts);
                        UserPrefs.applyEditor(editor);
                        if (needClear) {
                            if (rootObj.has("content")) {
                                JsonElement jce = rootObj.get("content");
                                if (jce.isJsonArray() && jce.getAsJsonArray().size() > 10) {
                                    MessageSender2.scheduleGetMessagesNow(owner);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Ids 5, 784 and 785 are always broadcast on success and are reported by ref id on failure.
     */
    private static boolean isStageType(int requestId) {
        if (requestId == 5) {
            return true;
        }
        if (requestId == 784) {
            return true;
        }
        if (requestId == 785) {
            return true;
        }
        return false;
    }

    /**
     * Returns the user id of the request data, which must implement RequestIdentity.
     */
    private static String getRefId(Object requestData) {
        return ((RequestIdentity) requestData).getUserId();
    }
}
