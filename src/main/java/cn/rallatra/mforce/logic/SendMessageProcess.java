/*
 * Queues outgoing messages on its own foreground HandlerThread, starts uploads for pending
 * attachments, rewrites message content with the uploaded file URL, and sends the message through
 * MsgInfoRequestor. sendMessage and each finished upload post MSG_SEND_MESSAGE, and handleMessage
 * runs every step in order on that one thread. The server reply goes to SendResponseListener,
 * which writes the final status back through updateMessageStatus. Upload results come to onResult
 * under request id 256. Peer ids prefixed "direct_" resume a waiting direct send; any other peer
 * id resumes a stored message. A failure ends either in a stored unsent status or in a
 * SEND_MESSAGE_DIRECTLY_FAILED intent.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.extend.school.data.Audio;
import cn.rallatra.mforce.extend.school.data.FileInfo;
import cn.rallatra.mforce.extend.school.data.ImageInfo;
import cn.rallatra.mforce.extend.school.data.MessageInfo;
import cn.rallatra.mforce.extend.school.data.Publisher;
import cn.rallatra.mforce.logic.db.MsgAttachment;
import cn.rallatra.mforce.logic.db.MsgData;
import cn.rallatra.mforce.logic.db.MsgSummary;
import cn.rallatra.mforce.logic.services.ServiceCallbackInvoker;
import cn.rallatra.mforce.logic.transport.cache.MqttManager;
import cn.rallatra.mforce.logic.transport.data.FileResponse;
import cn.rallatra.mforce.logic.transport.http.MsgInfoRequest;
import cn.rallatra.mforce.logic.transport.http.MsgInfoRequestor;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.NetworkUtils2;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the Handler callback for its own worker thread, as the upload result callback and as
 * the upload progress listener.
 */
public final class SendMessageProcess implements Handler.Callback, ResultCallback,
        SendMessageListener {

    private static final String TAG = "SendV2MessageProcess";

    /**
     * MSG_SEND_MESSAGE runs the full stored-message send, the two DIRECTLY codes handle an
     * in-memory MessageInfo, and the two NETWORK codes only write the final status.
     */
    private static final int MSG_SEND_MESSAGE = 0;
    private static final int MSG_NETWORK_SUCCESSFUL = 1;
    private static final int MSG_NETWORK_FAILED = 2;
    private static final int MSG_SEND_MESSAGE_DIRECTLY = 3;
    private static final int MSG_SEND_MESSAGE_DIRECTLY_FAILED = 4;

    private HandlerThread handlerThread;
    private Handler handler;
    private Context context;
    private MsgInfoRequestor transportClient;
    private MqttManager sendCallback;
    private ServiceCallbackInvoker serviceManager;
    private SendResponseListener responseListener;

    /**
     * Holds direct-send messages that wait on an upload, keyed by buildWaitingKey of the reference
     * id. onResult looks entries up and notifySendFailed removes them, and both check the map for
     * null first.
     */
    private HashMap<String, MessageInfo> waitingMessages;

    /**
     * Starts the worker thread at once, so each instance owns a running thread until release. The
     * Handler is bound to that thread's looper, so every posted message runs there, one at a time
     * and in order.
     */
    public SendMessageProcess(Context context, MqttManager sendCallback,
            ServiceCallbackInvoker serviceManager) {
        this.context = context;
        this.sendCallback = sendCallback;
        this.serviceManager = serviceManager;
        // The listener gets this instance so that server replies can set message status through
        // updateMessageStatus.
        responseListener = new SendResponseListener(this, this.context, serviceManager);
        handlerThread = new HandlerThread("SendV2MessageProcess", Process.THREAD_PRIORITY_FOREGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Object arrays are printed element by element, and a null obj is printed as an empty
        // string.
        AppLogger.logInfo(TAG, String.format("handle what: %d, obj: %s", msg.what,
                msg.obj != null ?
                        (msg.obj instanceof Object[] ?
                                Arrays.toString((Object[]) msg.obj) : String.valueOf(msg.obj))
                        : ""));
        switch (msg.what) {
        case MSG_SEND_MESSAGE:{
            // The request may be a shared instance that enqueueMessage reused, so the same object
            // can be queued more than once.
            SendRequest2 request = (SendRequest2) msg.obj;

            // A request from a user other than the current one is dropped here, and
            // checkUserIdChanged has already marked it unsent.
            if (!checkUserIdChanged(request)) {
                if (!NetworkUtils2.isNetworkAvailable(context)) {
                    AppLogger.logInfo(TAG, String.format("sendMsgInfo network unavailable. %s",
                            request));
                    // When the network is down the message is marked unsent and not retried.
                    notifyResult(request, false);
                } else {
                    String msgId = request.getMsgId();
                    String userId = request.getUserId();

                    AppLogger.logInfo(TAG, String.format("checkIfAttachSent %s", request));
                    boolean sent;
                    // The user is checked again before attachments are touched. Each check that
                    // finds another user also marks the message unsent.
                    if (checkUserIdChanged(request)) {
                        sent = false;
                    } else {
                        String msgIds = request.getMsgId();
                        String userId1 = request.getUserId();

                        // Only this request's message and user are looked up. A null list counts
                        // as not sent, and nothing more happens for this request.
                        List<MsgAttachment> cursor = MsgAttachment.queryByMsgIdsAndUser(
                                context, new String[] { msgIds }, userId1);
                        if (cursor == null) {
                            AppLogger.logWarning(TAG, String.format(
                                    "checkIfAttachSent but cursor is Null. %s", request));
                            sent = false;
                        } else {
                            // Whenever any attachment rows exist, sent stays false here. Uploaded
                            // rows (status 100) are not queried, so each row here still needs an
                            // upload. Upload completions arrive in onResult, which queues the
                            // message again so this step is repeated.
                            if (!cursor.isEmpty()) {
                                sent = cursor.size() <= 0;

                                // Network availability is read once for the whole loop. If it is
                                // down, the first pending attachment marks the message unsent and
                                // stops the loop, so no upload is started.
                                boolean availability = NetworkUtils2.isNetworkAvailable(context);
                                for (MsgAttachment attach : cursor) {
                                    int status = attach.getStatus();
                                    // only attachments in status 2 or -1 still need an upload
                                    if (status != 2 && status != -1) {
                                        continue;
                                    }
                                    if (!availability) {
                                        updateMessageStatus(msgIds, userId1, false);
                                        AppLogger.logInfo(TAG,
                                                String.format(
                                                        "checkIfAttachSent return cause network unavailable. %s",
                                                        request));
                                        sent = false;
                                        break;
                                    }
                                    // The upload goes to FileTransferManager with this instance
                                    // for both listener arguments. The attachment's status is
                                    // reset only when that hand-off returns true.
                                    if (FileTransferManager.getInstance(context)
                                            .sendShareMessage(attach, request.getMsgId(),
                                                    userId1, this, this)) {
                                        MsgAttachment.resetStatus(context, attach.getId());
                                    }
                                    AppLogger.logInfo(TAG,
                                            String.format(
                                                    "Added upload task. msgId: %s, attachId: %d",
                                                    msgIds, attach.getId()));
                                }
                            } else {
                                AppLogger.logInfo(TAG,
                                        String.format("No attach or all are uploaded. %s",
                                                request));
                                sent = true;
                            }
                        }
                    }
                    if (sent) {

                        // The body comes from the stored row, which onResult rewrites with the
                        // uploaded URL after each successful upload. A missing row ends the
                        // request with no status update.
                        MsgData qMsg = MsgData.queryByMsgIdAndUser(context, msgId, userId);
                        if (qMsg == null) {
                            AppLogger.logWarning(TAG, String.format(
                                    "sendMsgInfo message not found. %s", request));
                            return true;
                        }
                        MessageInfo msgInfo = MessageInfo.parseMessage(qMsg.getData());
                        List<MsgAttachment> attaches = MsgAttachment.queryByMsgIdAndUser(context,
                                msgId, userId);

                        // For IMAGE, AUDIO and FILE messages the content URI is replaced by the
                        // remote URI of the first attachment row. Other types, and messages
                        // without attachments, are sent unchanged. For example, an IMAGE message
                        // with two attachments takes only the first one's remote URI.
                        if (attaches != null && !attaches.isEmpty()) {
                            String type = msgInfo.getShowType();
                            JsonParser parser = new JsonParser();
                            String data = msgInfo.getContent().toString();
                            if ("IMAGE".equals(type)) {
                                ImageInfo image = ImageInfo.parseImage(data);
                                image.setUri(attaches.get(0).getRemoteUri());
                                msgInfo.setContent(parser.parse(image.toJson()));
                            } else if ("AUDIO".equals(type)) {
                                Audio audio = Audio.parse(data);
                                audio.setUri(attaches.get(0).getRemoteUri());
                                msgInfo.setContent(parser.parse(audio.toJson()));
                            } else if ("FILE".equals(type)) {
                                FileInfo file = FileInfo.parseFile(data);
                                file.setUri(attaches.get(0).getRemoteUri());
                                msgInfo.setContent(parser.parse(file.toJson()));
                            }
                        }

                        // The user is checked a third time before the network send. A failed
                        // hand-off or a lost network marks the message unsent. A successful
                        // hand-off leaves the status for SendResponseListener to set.
                        if (!checkUserIdChanged(request)) {
                            AppLogger.logInfo(TAG, String.format("sendMsgInfo %s",
                                    request));
                            if (!NetworkUtils2.isNetworkAvailable(context)
                                    || !sendMessageDirectly(msgInfo, request.getAttachId(), false)) {
                                notifyResult(request, false);
                            }
                        }
                    }
                }
            }
        }
            return true;

        case MSG_SEND_MESSAGE_DIRECTLY: {
            Object object = msg.obj;
            // The payload may be a MessageInfo or its JSON string. onResult posts the object form.
            MessageInfo info = object instanceof MessageInfo ?
                    (MessageInfo) object :
                        MessageInfo.parseMessage((String)object);
            // A message whose publisher is not the current user is dropped silently, with no
            // status change and no failure intent.
            boolean failed = checkIfUserIdChanged(info);
            if (!failed) {
                if (!sendMessageDirectly(info, 0, true)) {
                    // Reason -1 means the network was down when the hand-off failed. Reason -2
                    // means the network was up but executeAsyncForId returned a negative id.
                    notifySendFailed(info, !NetworkUtils2.isNetworkAvailable(context)
                            ? -1
                                    : -2);
                }
            }
        }
            return true;

        case MSG_SEND_MESSAGE_DIRECTLY_FAILED:
            // SendResponseListener also dispatches reason -3 when the server call does not
            // complete.
            notifySendFailed((MessageInfo) msg.obj, -3);
            return true;

        case MSG_NETWORK_SUCCESSFUL:
            notifyResult((SendRequest2) msg.obj, true);
            return true;

        case MSG_NETWORK_FAILED:
            notifyResult((SendRequest2) msg.obj, false);
            return true;

        default:
            return false;
        }
    }

    /**
     * Compares the publisher id with the current user. Unlike checkUserIdChanged, it changes no
     * stored status.
     */
    private boolean checkIfUserIdChanged(MessageInfo info) {
        Publisher publisher = info.getPublisher();
        boolean result = false;
        if (!StringUtil.equalsNonNull(getCurrentUserId(), publisher.getId())) {
            AppLogger.logWarning(TAG, String.format(
                    "checkIfUserIdChanged userId not equals. refId: %s",
                    info.getMsgId() != null ? info.getMsgId() : ""));
            result = true;
        }
        return result;
    }

    /**
     * Returns true when the request belongs to a different user, and in that case also marks the
     * message unsent. Each call can therefore write the status, not just test it.
     */
    private boolean checkUserIdChanged(SendRequest2 request) {
        if (!StringUtil.equalsNonNull(getCurrentUserId(), request.getUserId())) {
            updateMessageStatus(request.getMsgId(), request.getUserId(), false);
            AppLogger.logWarning(TAG, String.format(
                    "checkIfUserIdChanged userId not equals. %s", request));
            return true;
        }
        return false;
    }

    /**
     * Package-private so that SendResponseListener can write the final status. It writes through
     * the MsgInfoManager instance obtained from the application context.
     */
    void updateMessageStatus(String msgId, String userId, boolean sendOk) {
        MsgInfoManager.getInstance(context.getApplicationContext()).updateMessageStatus(msgId,
                userId, sendOk);
    }

    private void notifyResult(SendRequest2 request, boolean result) {
        updateMessageStatus(request.getMsgId(), request.getUserId(), result);
    }

    /**
     * Returns true only when the network is up and the transport returns a request id of zero or
     * more; the answer arrives later in responseListener. SendResponseListener switches on request
     * id 0, so that id must stay in step with it.
     */
    private boolean sendMessageDirectly(MessageInfo info, long timestamp, boolean readed) {
        boolean result = false;
        if (NetworkUtils2.isNetworkAvailable(context)) {
            MsgInfoRequest msgInfoRequest = new MsgInfoRequest();
            msgInfoRequest.setInfo(info);
            msgInfoRequest.setTimestamp(timestamp);
            msgInfoRequest.setReaded(readed);
            // The message id is carried as extra and the current user id as key.
            // SendResponseListener ignores replies whose key is not the current user, and it
            // passes the extra on when saving the server record.
            msgInfoRequest.setExtra(info.getMsgId());
            msgInfoRequest.setKey(getCurrentUserId());
            Request request = new Request();
            request.setId(0);
            request.setData(msgInfoRequest);
            request.setCallback(responseListener);

            // The requestor is created on first use and reused afterwards.
            if (transportClient == null) {
                transportClient = new MsgInfoRequestor();
            }

            result = transportClient.executeAsyncForId(request) >= 0;
        }
        return result;
    }

    /**
     * Handles upload results with request id 256 and ignores other ids. Status 2 means success,
     * and the FileResponse then carries the uploaded file's URL.
     */
    @Override
    public final void onResult(Result r) {
        Request r1 = r.getRequest();
        switch (r1.getId()) {
            case 256: {
                UploadRecord transfer = (UploadRecord) r1.getData();
                String peerId = transfer.getPeerId();
                String localUri = transfer.getLocalPath();
                boolean success = r.getStatus() == 2;
                // Direct sends use a peer id of the form "direct_<refId>". For example,
                // "direct_42" yields ref id "42", which is then looked up in waitingMessages.
                if (peerId.startsWith("direct_")) {
                    String uploadUri = transfer.getFilePath();
                    AppLogger.logInfo(
                            TAG,
                            String.format(
                                    "File upload %s. "
                                            + ", msgId: %s, localUri: %s",
                                    success ? "succeed" : "failed",
                                    peerId, uploadUri));
                    String refId = peerId.substring("direct_".length());
                    if (waitingMessages == null) {
                        AppLogger.logWarning(
                                TAG,
                                String.format(
                                        "WaitingMessages is Null. File upload %s. "
                                                + " msgId: %s, localUri: %s",
                                        success ? "succeed" : "failed",
                                        peerId, uploadUri));
                        return;
                    }

                    MessageInfo messageInfo = waitingMessages.get(buildWaitingKey(refId));
                    if (messageInfo == null) {
                        AppLogger.logWarning(
                                TAG,
                                String.format(
                                        "WaitingMessage is not found. File upload %s. "
                                                + " msgId: %s, localUri: %s",
                                        success ? "succeed" : "failed",
                                        peerId, uploadUri));
                        return;
                    }

                    // On success only IMAGE and AUDIO content get the new URI, and the message is
                    // then posted back to the worker thread for a direct send. On failure the
                    // waiting message is reported with reason -4.
                    if (r.getStatus() == 2) {
                        FileResponse fileResponse = (FileResponse) r.getData();
                        String msgType = messageInfo.getShowType();
                        JsonElement content = messageInfo.getContent();
                        JsonParser parser = new JsonParser();
                        String data = content.toString();
                        String uri = fileResponse.getFile().getUrl();
                        if ("IMAGE".equals(msgType)) {
                            ImageInfo image = ImageInfo.parseImage(data);
                            image.setUri(uri);
                            messageInfo.setContent(parser.parse(image.toJson()));
                        } else if ("AUDIO".equals(msgType)) {
                            Audio audio = Audio.parse(data);
                            audio.setUri(uri);
                            messageInfo.setContent(parser.parse(audio.toJson()));
                        }
                        handler.obtainMessage(MSG_SEND_MESSAGE_DIRECTLY,
                                messageInfo)
                                .sendToTarget();
                    } else {
                        notifySendFailed(messageInfo, -4);
                    }
                } else {
                    AppLogger.logInfo(
                            TAG,
                            String.format(
                                    "File upload %s. "
                                            + " msgId: %s, attachId: %d",
                                    success ? "succeed" : "failed",
                                    peerId, transfer.getAttachmentId()));
                    if (r.getStatus() == 2) {
                        FileResponse fileResponse = (FileResponse) r.getData();

                        // For stored messages the peer id is passed as the message id and the
                        // transfer's local path as the user id. The writes and the enqueue below
                        // use the same pairing.
                        MsgData qMsg = MsgData.queryByMsgIdAndUser(context, peerId, localUri);
                        if (qMsg != null) {

                            String data = qMsg.getData();

                            // An empty stored body leaves the attachment unmarked and the message
                            // not queued again.
                            if (!StringUtil.isEmpty(data)) {
                                MessageInfo msgInfo = MessageInfo.parseMessage(data);
                                String msgType = msgInfo.getShowType();
                                JsonElement content = msgInfo.getContent();
                                JsonParser parser = new JsonParser();
                                String data2 = content.toString();
                                String uri = fileResponse.getFile().getUrl();
                                if ("IMAGE".equals(msgType)) {
                                    ImageInfo image = ImageInfo.parseImage(data2);
                                    image.setUri(uri);
                                    msgInfo.setContent(parser.parse(image.toJson()));
                                    data2 = image.toJson();
                                } else if ("AUDIO".equals(msgType)) {
                                    Audio audio = Audio.parse(data2);
                                    audio.setUri(uri);
                                    msgInfo.setContent(parser.parse(audio.toJson()));
                                    data2 = audio.toJson();
                                } else if ("FILE".equals(msgType)) {
                                    FileInfo file = FileInfo.parseFile(data2);
                                    file.setUri(uri);
                                    msgInfo.setContent(parser.parse(file.toJson()));
                                    data2 = file.toJson();
                                }
                                // The summary gets only the rewritten attachment JSON, while the
                                // message row gets the whole message. The attachment is then
                                // marked uploaded with the URL, so later attachment queries skip
                                // it.
                                MsgSummary.updateContent(context, localUri, peerId, data2);

                                MsgData.updateData(context, localUri, peerId,
                                        msgInfo.toJson());
                                MsgAttachment.markUploaded(context, transfer.getAttachmentId(),
                                        fileResponse.getFile().getUrl());

                                // Queuing the message again runs the attachment check once more,
                                // and once no pending rows remain the message itself is sent. The
                                // file size is passed as the attach id, and it takes effect only
                                // when no equal request is still cached.
                                enqueueMessage(peerId, transfer.getFileSize(), localUri);
                            }
                        }
                    } else {
                        // A failed upload marks the whole message unsent.
                        updateMessageStatus(peerId, localUri, false);
                    }
                }
            }
                break;

            default:
                break;
        }
    }

    /**
     * Returns false only when there is no handler. Otherwise it queues a request for the current
     * user with attach id 0 and returns true without waiting for the send.
     */
    public final boolean sendMessage(String msgId) {
        boolean sent = false;
        if (handler != null) {
            AppLogger.logInfo(TAG, String.format("sendMessage(%s)", msgId));
            sent = enqueueMessage(msgId, 0, getCurrentUserId());
        }
        return sent;
    }

    /**
     * Equality ignores the attach id. A reused cached request therefore keeps the attach id it was
     * created with, and the value passed here is dropped.
     */
    private boolean enqueueMessage(String msgId, long timestamp, String userId) {
        SendRequest2 key = new SendRequest2();
        key.setMsgId(msgId);
        key.setAttachId(timestamp);
        key.setUserId(userId);

        // reuse an equal pending request so the same message is not queued as a new object
        WeakReference<SendRequest2> reference = SendRequest2.cache.get(key);
        SendRequest2 request;
        if (reference == null || (request = reference.get()) == null) {
            SendRequest2.cache.put(key, new WeakReference<SendRequest2>(key));
            request = key;
        }

        // Requests are posted in order to the worker thread. A request still waiting in the queue
        // can be posted again as the same object.
        this.handler.obtainMessage(MSG_SEND_MESSAGE, request).sendToTarget();

        return true;
    }

    /**
     * Removes queued sends, then quits the thread's looper, which also discards any other pending
     * messages.
     */
    public final void release() {
        if (this.handler != null) {
            this.handler.removeMessages(MSG_SEND_MESSAGE);
            this.handler.removeMessages(MSG_SEND_MESSAGE_DIRECTLY);
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    /**
     * Removes the waiting entry, if there is one, and dispatches the failure. The intent carries
     * the waiting copy of the message when one was found, otherwise the message passed in. An
     * empty ref id skips the lookup.
     */
    private void notifySendFailed(MessageInfo message, int reason) {
        String refId = message.getMsgId();
        MessageInfo msgInfo = null;

        if (!StringUtil.isEmpty(refId) && waitingMessages != null) {
            msgInfo = waitingMessages.remove(buildWaitingKey(refId));
        }

        Intent intent = new Intent("cn.soldalix.mforce.action.SEND_MESSAGE_DIRECTLY_FAILED");
        intent.putExtra("ref_id", refId);
        intent.putExtra("msg_data", msgInfo != null
                ? msgInfo.toJson() : message.toJson());
        intent.putExtra("failed_reason", reason);

        serviceManager.dispatch(intent);
    }

    @Override
    public final void onProgress(String peerId, String fileUri, long fileSize, long fileProgress,
                long transferId) {
        // Progress is forwarded unchanged to the service callback invoker.
        serviceManager.notifyProgressChanged(peerId, fileUri, fileSize, fileProgress, transferId);
    }

    /**
     * Every waiting-map key is built here, so the lookups in onResult and the removals in
     * notifySendFailed use the same key.
     */
    private static String buildWaitingKey(final String key) {
        return StringUtil.join(new String[] {
                key
        });
    }

    /**
     * Package-private static so that SendResponseListener can use it too. It returns the id from
     * UserInfo, or an empty string when that id is null.
     */
    static String getCurrentUserId() {
        String result = "";
        if (!StringUtil.isEmpty(result)) {
            return result;
        }
        UserInfo userInfo = UserInfo.getInstance();
        String userId = userInfo.getUserId();
        if (userId != null) {
            result = userId;
        }
        return result;
    }

}
