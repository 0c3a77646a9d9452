/*
 * Queues and sends outgoing messages, uploads their local attachments first, schedules periodic
 * message pulls, and applies incoming acknowledgements and read receipts. Most public entry points
 * only post Handler messages. Work on sendHandler runs one item at a time on a dedicated
 * foreground HandlerThread through handleMessage. Pull and action work goes to pullHandler. Every
 * send ends in sendMessageInternal, which either publishes through MqttManager or starts an HTTP
 * request whose response goes to HttpMqttResponseListener. Upload results come back through
 * onResult and re-queue the waiting message, and send failures are broadcast as
 * SEND_MESSAGE_DIRECTLY_FAILED intents through the ServiceCallbackInvoker.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ImMessage;
import cn.rallatra.mforce.logic.db.MessageRecord;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.db.UnreadSession;
import cn.rallatra.mforce.logic.db.UserSetting;
import cn.rallatra.mforce.logic.services.ServiceCallbackInvoker;
import cn.rallatra.mforce.logic.transport.cache.MqttManager;
import cn.rallatra.mforce.logic.transport.cache.PayloadListener;
import cn.rallatra.mforce.logic.transport.data.AppMessage;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.FileResponse;
import cn.rallatra.mforce.logic.transport.data.GetMessagesRequest;
import cn.rallatra.mforce.logic.transport.data.ImContent;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.PrimitiveContent;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.logic.transport.http.DownloadRequest;
import cn.rallatra.mforce.logic.transport.http.HttpMqttRequestor;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.soldalix.mforce.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves as the Handler.Callback of the send thread, the ResultCallback and progress listener for
 * file uploads, and the PayloadListener of the MQTT transport, so one instance links all four
 * flows.
 */
public final class MessageSender2 implements Handler.Callback,
    ResultCallback, SendMessageListener, PayloadListener {

  private static final String SEND_TAG = "SendMsgProcess";

  private static final String PULL_TAG = "SendMsgProcess";

  /**
   * 180000 ms, that is three minutes: the least gap between two pulls forced by
   * setGetMessagesEnabled.
   */
  private static final long FORCED_GET_MESSAGES_INTERVAL = 180000l;
  /**
   * 300000 ms, that is five minutes: the least gap since the last finished pull before
   * setGetMessagesEnabled starts another one; scheduleGetMessages uses the same value as its
   * delay.
   */
  private static final long GET_MESSAGES_TIME_INTERVAL = 300000l;

  /**
   * Created lazily on first use by sendRequest or executeAction.
   */
  private HttpMqttRequestor transportClient;

  /**
   * The current UserInitTask; sendPullInit replaces or cancels it and reset cancels it.
   */
  private UserInitTask pullInitTask;

  /** The waiting direct sending messages. */
  private HashMap<String, MqttMessage> waitingMessages;

  /**
   * Uptime of the last get-messages request that finished for the current user; set in
   * onGetMessagesRequestDone and set back to 0 by reset.
   */
  long lastGetMessagesTime;

  private long lastPullTime;

  /**
   * Uptime at which setGetMessagesEnabled last forced a pull.
   */
  private long lastForcedPullTime;

  /**
   * True from a successful sendGetMessages submission until onGetMessagesRequestDone,
   * clearGetMessagesPending or reset; while it is true, setGetMessagesEnabled does not start
   * another pull.
   */
  boolean getMessagesPending;

  final Context context;

  /** Message sending transport. */
  final MqttManager transportManager;

  /** The notification dispatcher. */
  final ServiceCallbackInvoker broadcaster;

  /**
   * Passed on to HttpMqttResponseListener and to each UserInitTask.
   */
  private final MqttMessageDispatcher messageStore;

  /** The intermediate http response listener. */
  HttpMqttResponseListener requestCallback;

  /**
   * Refreshed when a "userlogout" payload arrives; may be null.
   */
  private final Refreshable logoutListener;

  /**
   * Receives what 0 (an ActionMessage from postAction) and what 1 (a get-messages pull, with arg1
   * 1 when immediate).
   */
  private Handler pullHandler;

  private HandlerThread sendThread;

  private Handler sendHandler;

  public MessageSender2(Context context, MqttManager transportManager,
      ServiceCallbackInvoker broadcaster,
      MqttMessageDispatcher messageStore,
      Refreshable logoutListener) {
    this.context = context;
    this.transportManager = transportManager;
    this.transportManager.setMessageListener(this);
    this.broadcaster = broadcaster;
    this.messageStore = messageStore;
    this.requestCallback = new HttpMqttResponseListener(this, this.context,
        this.messageStore, this.broadcaster);
    this.logoutListener = logoutListener;

    // Handler(Callback) binds to the Looper of the calling thread, so the constructor must run on
    // a thread that has a Looper.
    this.pullHandler = new Handler(new MessageHandler(this));

    this.sendThread = new HandlerThread("SendMessageProcess",
        Process.THREAD_PRIORITY_FOREGROUND);
    this.sendThread.start();
    // Because sendHandler runs handleMessage on the single send thread, queued sends, timeouts and
    // read-receipt flushes are handled one after another in queue order.
    this.sendHandler = new Handler(this.sendThread.getLooper(), this);
  }

  /**
   * Parses each string id and logs and drops any entry that is not a valid long, so ["12", "x",
   * "7"] gives [12, 7]; an empty input gives an empty list.
   */
  private static ArrayList<Long> toLongList(ArrayList<String> ids) {
    ArrayList<Long> longList = new ArrayList<Long>();
    for (String string : ids) {
      try {
        longList.add(Long.parseLong(string));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    return longList;
  }

  /**
   * Builds one Media per MsgFile, in order, copying the remote URI, length, name, description and
   * URL. An extra of "1" sets hasOriginal; any other value, including null, clears it.
   */
  private static List<AppMessage.Media> convertAttachments(
      List<MsgFile> msgFiles) {
    ArrayList<AppMessage.Media> appAttachments = new ArrayList<AppMessage.Media>();
    for (final MsgFile msgFile : msgFiles) {
      AppMessage.Media appAttachment = new AppMessage.Media();
      appAttachment.setType(AppMsgManager.getMediaType(msgFile.getType()));
      appAttachment.setFileUri(msgFile.getRemoteUri());
      appAttachment.setSize(msgFile.getLength());
      appAttachment.setFileName(msgFile.getFileName());
      if ("1".equals(msgFile.getExtra())) {
        appAttachment.setHasOriginal(true);
      } else {
        appAttachment.setHasOriginal(false);
      }
      appAttachment.setDescrible(msgFile.getDesc());
      appAttachment.setUrl(msgFile.getUrl());
      appAttachments.add(appAttachment);
    }
    return appAttachments;
  }

  /**
   * Keeps IM messages to one peer in order. Once message prevId is settled, it looks up the
   * following message for the same peer and user and queues it (what 0) only when that message's
   * status is 2. Any other status, or no next message, ends the chain.
   */
  private void sendNextIMMessage(long prevId, String msgId, String peerId,
      String userId) {
    AppLogger.logInfo(SEND_TAG,
        String.format("sendNextIMMessage(%d,%s)", prevId, msgId));
    int nextStatus = -1;
    String nextMsgId = null;
    long nextId = 0;
    ImMessage nextMsg = ImMessage.findNext(context, prevId, peerId, userId);
    if (nextMsg != null) {
      nextStatus = nextMsg.getStatus();
      nextMsgId = nextMsg.getMsgId();
      nextId = nextMsg.getId();
    }
    if (nextStatus == 2) {
      queueAttachmentTask("515151", nextMsgId, nextId, userId);
    }
  }

  /**
   * message.obj may be a ready MqttMessage or a JSON string. A message whose sender is not the
   * current user is dropped here without any broadcast.
   */
  private void dispatchSendMessage(Message message, boolean checkAck) {
    MqttMessage mqttMessage;
    Object obj = message.obj;
    if (obj instanceof MqttMessage) {
      mqttMessage = (MqttMessage) obj;
    } else {
      mqttMessage = MqttMessage.parse((String) obj);
    }
    if (!checkUserIdChangedForMessage(mqttMessage)) {
      sendMessageDirectly(mqttMessage, checkAck);
    }
  }

  /**
   * Clears the pending flag and records the time only when the finished request was made for the
   * user who is still logged in, so a late result for an earlier user does not restart the pull
   * interval.
   */
  static void onGetMessagesRequestDone(MessageSender2 sender,
      DownloadRequest request) {
    if (StringUtil.equalsNonNull(request.getUri(),
        UserInfo.getInstance().getUserId())) {
      sender.getMessagesPending = false;
      sender.lastGetMessagesTime = SystemClock.uptimeMillis();
    }
  }

  static void notifySendRejected(MessageSender2 sender, MqttMessage msg) {
    sender.notifySendFailed(msg, -5);
  }

  /**
   * Broadcasts the same failure action with reason -5, but with only the reference id and no
   * message data.
   */
  static void notifyRefSendRejected(MessageSender2 sender, String refId) {
    Intent intent = new Intent("cn.soldalix.mforce.action.SEND_MESSAGE_DIRECTLY_FAILED");
    intent.putExtra("ref_id", refId);
    intent.putExtra("failed_reason", -5);
    sender.broadcaster.dispatch(intent);
  }

  static void updateMessageStatus(MessageSender2 sender, String appId,
      String msgId, long version, String userId, boolean httpOnly) {
    sender.updateMsgStatus(appId, msgId, version, userId, httpOnly);
  }

  /**
   * Settles the message behind a pooled key as finished (httpOnly true) or failed (httpOnly
   * false); see updateMsgStatus.
   */
  private void sendPendingMessage(IdentityKey key, boolean httpOnly) {
    updateMsgStatus(key.getAppId(), key.getGroupId(), key.getVersion(),
        key.getUserId(), httpOnly);
  }

  /**
   * Drops the message's waiting entry, if there is one, and broadcasts the failure. The waiting
   * copy is preferred for msg_data because it holds the media URLs already replaced by finished
   * uploads.
   */
  private void notifySendFailed(MqttMessage msg, int reason) {
    final String appId = msg.getAppId();
    final String refId = msg.getRefId();
    MqttMessage m = null;
    if (!StringUtil.isEmpty(appId) && !StringUtil.isEmpty(refId)
        && waitingMessages != null) {
      final String key = buildWaitingKey(appId, refId);
      m = waitingMessages.remove(key);
    }

    Intent intent = new Intent("cn.soldalix.mforce.action.SEND_MESSAGE_DIRECTLY_FAILED");
    intent.putExtra("ref_id", refId);
    intent.putExtra("msg_data", m != null ? m.toJson() : msg.toJson());
    intent.putExtra("failed_reason", reason);
    broadcaster.dispatch(intent);
  }

  /**
   * Used for messages built from local records in case 0. If sendMessageInternal returns false,
   * for example with no network, the record is marked failed through updateMsgStatus with httpOnly
   * false.
   */
  private void sendMqttMessage(MqttMessage mqttMessage, IdentityKey key) {
    if (checkUserIdChanged(key)) {
      return;
    }
    AppLogger.logInfo("SendMsgEvent", String.format("sendMqtt %s", key));
    // The key version becomes the request offset and -1 the request id. For a type other than
    // "1000" that has an app id, sendMessageInternal switches to HTTP with id 0 anyway.
    boolean sent = sendMessageInternal(mqttMessage, key.getVersion(), false, false, -1);
    if (!sent) {
      sendPendingMessage(key, false);
    }
  }

  private void sendMessageDirectly(MqttMessage mqttMessage, boolean checkAck) {
    List<AppMessage.Media> medias = mqttMessage.getMedias();
    String appId = mqttMessage.getAppId();
    String refId = mqttMessage.getRefId();
    if (medias != null && !medias.isEmpty()
        && !StringUtil.isEmpty(appId) && !StringUtil.isEmpty(refId)) {
      final String key = buildWaitingKey(appId, refId);
      MqttMessage msg = null;
      // 发送附件前把消息加入待发列表中，发送成功后会读取；发送失败则会被删除。
      if (waitingMessages != null) {
        msg = waitingMessages.get(key);
      }
      // The waiting copy is checked first because its media list holds remote URLs from earlier
      // uploads, so those files are not uploaded again.
      if (msg != null) {
        medias = msg.getMedias();
      } else {
        medias = mqttMessage.getMedias();
      }
      if (medias != null && !medias.isEmpty()) {
        if (waitingMessages == null) {
          waitingMessages = new HashMap<String, MqttMessage>();
        }
        // Stores the message passed in under the key, replacing any earlier entry.
        waitingMessages.put(key, mqttMessage);

        // 先上传本地文件，上传完成后再发送消息
        boolean fileSent = true;
        for (AppMessage.Media media : medias) {
          final String status = media.getStatus();
          if ("0".equals(status) || "d".equals(status)) {
            continue;
          }
          final String uri = media.getFileUri();
          if (!StringUtil.isEmpty(uri)
              && (uri.startsWith("file://") || uri.startsWith("/"))) {
            String toUserId = mqttMessage.getFromUserId();
            FileTransferManager.getInstance(context.getApplicationContext())
                .sendLink(uri, appId, String.format("direct_%s", refId),
                    toUserId, this);

            fileSent = false;
            AppLogger
                .logInfo(
                    PULL_TAG,
                    String
                        .format(
                            "sendMessageDirectly upload uri: %s, appId: %s, refId: %s, id: %s",
                            uri, appId, refId,
                            mqttMessage.getId() != null ? mqttMessage.getId()
                                : ""));
            // 一次只上传一个文件
            break;
          }
        }
        if (fileSent) {
          String sentRefId = mqttMessage.getRefId();
          AppLogger.logInfo(
              PULL_TAG,
              String.format("sendMessageDirectly all file is uploaded. refId: %s",
                  sentRefId != null ? sentRefId : ""));
        } else {
          return;
        }
      }
    }
    // With checkAck the message goes over HTTP with request id 0. Without it the message may go
    // over MQTT and the request id is -1.
    final boolean success = sendMessageInternal(mqttMessage, 0, true, checkAck,
        checkAck ? 0 : -1);
    if (!success) {
      // Reason -1 means no network at all; -2 means the network was up but the request or publish
      // could not be started.
      int reason = NetworkUtils2.isNetworkAvailable(context) ? -2 : -1;
      notifySendFailed(mqttMessage, reason);
    } else {
      // The timeout (what 4) is armed only for sends without checkAck. onPayload removes it only
      // for the same object instance, because Handler.removeMessages compares obj by identity.
      if (!checkAck) {
        // report a timeout if no ack arrives within 30 seconds
        sendHandler.sendMessageDelayed(sendHandler.obtainMessage(4, mqttMessage),
            30000L);
      }
    }
  }

  /**
   * For "515151", version is the local ImMessage row id. A message in status 2 or 3 becomes 4 when
   * httpOnly is true and 5 otherwise. The next queued message to the same contact is started
   * whether or not the status changed. For other apps, httpOnly true does nothing and false marks
   * the message failed.
   */
  private void updateMsgStatus(String appId, String msgId, long version,
      String userId, boolean httpOnly) {
    if ("515151".equals(appId)) {
      ImMessage message = ImMessage.findById(context, version);
      if (message != null) {
        final int status = message.getStatus();
        if (3 == status || 2 == status) {
          ImMessage.updateStatus(context, version, httpOnly ? 4 : 5);
        }
        sendNextIMMessage(version, message.getMsgId(),
            message.getContactId(), userId);
      } else {
        AppLogger.logWarning(SEND_TAG,
            String.format("updateMsgStatus IM Msg[Id:%s] not found.", msgId));
      }
    } else if (!httpOnly) {
      sendViaAppService(appId, msgId, userId);
    }
  }

  /**
   * Fills each media whose id matches a MsgFile's AId with that file's remote data and clears the
   * media id. Each matched file is removed from msgFiles so it binds only once, and the shrinking
   * list is passed down to the child messages. Example: a parent with media A, a child with media
   * B and files [A, B]: the parent takes A, which leaves [B] for the child. The caller's list is
   * modified.
   */
  private void bindAttachments(List<MsgFile> msgFiles, MqttMessage mqttMessage) {
    if (msgFiles != null && !msgFiles.isEmpty()) {
      List<AppMessage.Media> medias2 = mqttMessage.getMedias();
      if (medias2 != null && !medias2.isEmpty()) {
        for (AppMessage.Media media : medias2) {
          String tempId = media.getId();
          Iterator<MsgFile> iterator = msgFiles.iterator();
          while (iterator.hasNext()) {
            MsgFile msgFile = iterator.next();
            if (StringUtil.equalsNonNull(tempId, msgFile.getAId())) {
              media.setId(null);
              media.setType(AppMsgManager.getMediaType(msgFile.getType()));
              media.setFileUri(msgFile.getRemoteUri());
              media.setSize(msgFile.getLength());
              media.setDescrible(msgFile.getDesc());
              media.setUrl(msgFile.getUrl());
              iterator.remove();
              break;
            }
          }
        }
        mqttMessage.setMedias(medias2);
      }

      List<MqttMessage> messages = mqttMessage.getChildren();
      if (messages != null && !messages.isEmpty()) {
        for (MqttMessage message : messages) {
          bindAttachments(msgFiles, message);
        }
      }
    }
  }

  /**
   * Any queued pull (what 1) is removed first, so at most one is pending. After an error, the pull
   * is rescheduled only while a token exists. It is then either posted at once with arg1 1 or
   * delayed by five minutes.
   */
  private synchronized void scheduleGetMessages(boolean afterErrorOccured,
      boolean immediate) {
    if (!afterErrorOccured || UserInfo.getInstance().getToken() != null) {
      this.pullHandler.removeMessages(1);
      if (immediate) {
        this.pullHandler.obtainMessage(1, 1, 0).sendToTarget();
      } else {
        this.pullHandler.sendEmptyMessageDelayed(1, 300000l);
      }
    }
  }

  /**
   * synchronized, so concurrent callers share one lazily created requestor. A negative id from
   * executeAsyncForId counts as not started.
   */
  private synchronized boolean sendRequest(Request req) {
    if (transportClient == null) {
      transportClient = new HttpMqttRequestor();
    }
    return transportClient.executeAsyncForId(req) >= 0;
  }

  /**
   * Returns false after clearing the flag, so a caller can use it directly as a result value.
   */
  static boolean clearGetMessagesPending(MessageSender2 sender) {
    sender.getMessagesPending = false;
    return false;
  }

  /**
   * When the logged-in user no longer matches the key's user, the message is settled for its owner
   * and true tells the caller to stop. For "515151" that goes through IMManager; other apps are
   * marked failed.
   */
  private boolean checkUserIdChanged(IdentityKey key) {
    boolean changed = false;
    if (!StringUtil.equalsNonNull(UserInfo.getInstance().getUserId(), key.getUserId())) {
      String appId = key.getAppId();
      if ("515151".equals(appId)) {
        IMManager.getInstance(context).updateMsgStatus(key.getGroupId(),
            key.getUserId());
      } else {
        sendViaAppService(appId, key.getGroupId(), key.getUserId());
      }
      AppLogger.logWarning(
          SEND_TAG,
          String.format("checkIfUserIdChanged userId not equals. %s",
              key.toString()));
      changed = true;
    }
    return changed;
  }

  /**
   * Core send step. A missing refId is replaced by a random one. When https is false, only
   * messages of type "1000", or with no app id, can use MQTT; anything else is switched to HTTP
   * with request id 0. The HTTP path needs a network and the MQTT path a connected transport;
   * otherwise the method returns false. Example: a read receipt of type "1000" with https false is
   * published over MQTT, while an app message of type "3005" always goes as an HTTP request.
   */
  private boolean sendMessageInternal(MqttMessage msg, long reloadId, boolean force,
      boolean https, int msgId) {
    if (StringUtil.isEmpty(msg.getRefId())) {
      msg.getAppId();
      msg.setRefId(AppMsgManager.randomId());
    }
    String appId = msg.getAppId();
    if (!https && !"1000".equals(msg.getType()) && !StringUtil.isEmpty(appId)) {
      msgId = 0;
      https = true;
    }

    if (https) {
      if (NetworkUtils2.isNetworkAvailable(context)) {
        // The DownloadRequest carries the sender id as uri, the lenient JSON as save path, the
        // message as body, reloadId as offset and force as the resumed flag. requestCallback
        // receives the response.
        DownloadRequest req = new DownloadRequest();
        req.setUri(msg.getFromUserId());
        req.setSavePath(msg.toJsonLenient());
        req.setBody(msg);
        req.setOffset(reloadId);
        req.setResumed(force);
        Request request = new Request();
        request.setId(msgId);
        request.setData(req);
        request.setCallback(requestCallback);
        return sendRequest(request);
      }
    } else {
      if (transportManager.isConnected()) {
        return transportManager.publish(msg, this);
      }
    }
    return false;
  }

  /**
   * Returns true; the send itself happens later, in case 0 on the send thread.
   */
  private boolean queueAttachmentTask(String appId, String msgId, long version,
      String userId) {
    sendHandler.obtainMessage(0, obtainPendingKey(appId, msgId, version, userId))
        .sendToTarget();
    return true;
  }

  /**
   * Returns the pooled instance equal to the new key while it is still reachable; otherwise it
   * pools and returns the new key. Sharing one instance matters because
   * Handler.removeMessages(what, obj) matches obj by identity, so cancelPendingSend and onPayload
   * can remove messages that were queued with an equal key.
   */
  private static IdentityKey obtainPendingKey(String appId, String msgId,
      long version, String userId) {
    IdentityKey key = new IdentityKey();
    key.setAppId(appId);
    key.setGroupId(msgId);
    key.setVersion(version);
    key.setUserId(userId);
    WeakReference<IdentityKey> reference = IdentityKey.pool.get(key);
    IdentityKey value;
    // When the weak reference is still live, the condition has already assigned the pooled key to
    // value.
    if (reference != null && (value = reference.get()) != null) {
    } else {
      IdentityKey.pool.put(key, new WeakReference<IdentityKey>(key));
      value = key;
    }
    return value;
  }

  private static String buildWaitingKey(String appId, String refId) {
    return StringUtil.join(appId, ",", refId);
  }

  static void scheduleGetMessagesNow(MessageSender2 sender) {
    sender.scheduleGetMessages(true, true);
  }

  private void sendViaAppService(String appId, String messageId, String userId) {
    AppMsgManager.getInstance(context.getApplicationContext())
        .markSendFailed(appId, messageId, userId);
  }

  /**
   * Returns true only when no unfinished files remain. Otherwise it starts an upload for each file
   * in status 2 or -1, sets the file to 1 when the upload is accepted, and returns false. The
   * upload callback in onResult re-queues the message so this check runs again. With no network
   * the message is settled as failed and nothing is uploaded. A null lookup also returns false.
   */
  private boolean checkAttachmentsSent(IdentityKey key) {
    AppLogger.logInfo(SEND_TAG, String.format("checkIfAttachSent %s", key));
    if (checkUserIdChanged(key)) {
      return false;
    }
    String appId = key.getAppId();
    String msgId = key.getGroupId();
    String userId = key.getUserId();
    List<MsgFile> filesToBeSent = MsgFile.findUnfinished(context, appId,
        new String[] { msgId }, userId);
    if (filesToBeSent == null) {
      AppLogger.logWarning(SEND_TAG, String.format(
          "checkIfAttachSent but cursor is Null. %s", key.toString()));
      return false;
    }

    if (filesToBeSent.isEmpty()) {
      AppLogger.logInfo(SEND_TAG,
          String.format("No attach or all are uploaded. %s", key.toString()));
      return true;
    }
    // The list is not empty at this point, so this is false and the method reports the message as
    // not ready while uploads run.
    boolean sent = filesToBeSent.size() <= 0;
    boolean hasNetwork = NetworkUtils2.isNetworkAvailable(context);
    for (MsgFile file : filesToBeSent) {
      int status = file.getStatus();
      if (status == 2 || status == -1) {
        // 如果网络不可用，立即退出；否则继续上传文件
        if (!hasNetwork) {
          if ("515151".equals(appId)) {
            IMManager.getInstance(context).updateMsgStatus(msgId, userId);
          } else {
            sendViaAppService(appId, msgId, userId);
          }
          AppLogger
              .logInfo(
                  SEND_TAG,
                  String.format(
                      "checkIfAttachSent return cause network unavailable. %s",
                      key.toString()));
          return false;
        }
        if (FileTransferManager.getInstance(context).sendFileMessage(file,
            key.getVersion(), userId, this, this)) {
          MsgFile.updateStatus(context, file.getId(), 1);
        }
        AppLogger.logInfo(SEND_TAG, String.format(
            "Added upload task. appId: %s, msgId: %s, attachId: %d", appId,
            msgId, file.getId()));
      }
    }
    return sent;
  }

  /**
   * Compares the message sender with the logged-in user, skipping the sender "All". Unlike
   * checkUserIdChanged, it only logs and does not settle anything.
   */
  private static boolean checkUserIdChangedForMessage(MqttMessage msg) {
    boolean changed = false;
    // "All" is no user: the meeting room list asks for every room with it (MeetingRoomListFragment).
    if (!"All".equals(msg.getFromUserId())
        && !StringUtil.equalsNonNull(UserInfo.getInstance().getUserId(), msg.getFromUserId())) {
      String refId = msg.getRefId();
      AppLogger
          .logWarning(
              SEND_TAG,
              String.format("checkIfUserIdChanged userId not equals. refId: %s",
                  refId != null ? refId : ""));
      changed = true;
    }
    return changed;
  }

  /**
   * Builds get-messages request id 3. Its save path is GetMessagesRequest JSON with the user, the
   * real name, the time stored under "get_message_list_time" (0 if never set) and a new UUID.
   * Pending is set only when the request started, but the next pull is rescheduled five minutes
   * ahead either way.
   */
  static void sendGetMessages(MessageSender2 sender) {
    Request request = new Request();
    request.setId(3);
    DownloadRequest req = new DownloadRequest();
    req.setResumed(true);
    String userId = UserInfo.getInstance().getUserId();
    req.setUri(userId);
    GetMessagesRequest getMessages = new GetMessagesRequest();
    getMessages.setUserId(userId);
    getMessages.setRealName(UserInfo.getInstance().getRealName());
    long lastTime = UserPrefs.getUserPrefs(sender.context, userId).getLong(
        "get_message_list_time", 0L);
    getMessages.setTime(Long.valueOf(lastTime));
    getMessages.setRequestId(UUID.randomUUID().toString());
    req.setSavePath(getMessages.toJson());
    request.setData(req);
    request.setCallback(sender.requestCallback);
    AppLogger.logInfo("SendMsgEvent",
        String.format("sendGetMessages %d", lastTime));
    if (sender.sendRequest(request)) {
      sender.getMessagesPending = true;
    }
    sender.scheduleGetMessages(false, false);
  }

  static String currentUserId() {
    return UserInfo.getInstance().getUserId();
  }

  /**
   * Runs only while MQTT is connected. Each app's stored read and info ids go out as one type
   * "1000" message on topic "sys/readed/<appId>" through sendMessageDirectly, which publishes it
   * over MQTT and arms the 30-second timeout. The loaded lists and map are cleared once queued. IM
   * read ids follow as info ids under "515151".
   */
  private void flushReadReceipts() {
    if (transportManager.isConnected()) {
      String userId = UserInfo.getInstance().getUserId();
      HashMap<String, ReadReceipts> receipts = ReadReceiptStore.load(context, userId);
      if (receipts != null && !receipts.isEmpty()) {
        for (Map.Entry<String, ReadReceipts> entry : receipts.entrySet()) {
          String appId = entry.getKey();
          ReadReceipts value = entry.getValue();
          ArrayList<String> readIds = value.getReadIds();
          ArrayList<String> infoIds = value.getInfoIds();
          PrimitiveContent content = new PrimitiveContent();
          NetworkUtils2.fillMessageHeader(content);
          content.setType("1000");
          content.setAppId(appId);
          if (readIds != null && !readIds.isEmpty()) {
            content.setReadedIds(toLongList(readIds));
            readIds.clear();
          }
          if (infoIds != null && !infoIds.isEmpty()) {
            content.setInfoIds(toLongList(infoIds));
            infoIds.clear();
          }
          content.setTopic(String.format("sys/readed/%s", appId));
          sendMessageDirectly(content, false);
        }
        receipts.clear();
      }
      ArrayList<String> imIds = ImMessage.loadReadIds(context, userId);
      if (imIds != null && !imIds.isEmpty()) {
        ArrayList<Long> longIds = toLongList(imIds);
        imIds.clear();
        if (longIds != null && !longIds.isEmpty()) {
          PrimitiveContent content = new PrimitiveContent();
          NetworkUtils2.fillMessageHeader(content);
          content.setType("1000");
          content.setAppId("515151");
          content.setInfoIds(longIds);
          content.setTopic(String.format("sys/readed/%s", "515151"));
          sendMessageDirectly(content, false);
        }
      }
    }
  }

  /**
   * For every [appId, id] pair stored for the current user, sends a type "3005" message over HTTP
   * with request id 0. Return values are ignored, so a failed start is not retried here.
   */
  private void sendSyncRequests() {
    String userId = UserInfo.getInstance().getUserId();
    ArrayList<String[]> appIds = WaitFor3005Store.loadKeys(context, userId);
    if (appIds != null && !appIds.isEmpty()) {
      for (String[] key : appIds) {
        MqttMessage mqttMessage = new MqttMessage();
        NetworkUtils2.fillMessageHeader(mqttMessage);
        mqttMessage.setAppId(key[0]);
        mqttMessage.setId(key[1]);
        mqttMessage.setType("3005");
        mqttMessage.getAppId();
        mqttMessage.setRefId(AppMsgManager.randomId());
        sendMessageInternal(mqttMessage, 0, true, true, 0);
      }
    }
  }

  /**
   * Handles only request id 256, the end of a file upload. An upload counts as successful only
   * when the status is 2 and the FileResponse has code 1 and a file. Ids starting with "direct_"
   * belong to sendMessageDirectly and resume the waiting message. Any other id is a stored
   * attachment: its record is updated and its message re-queued, or the message is settled as
   * failed.
   */
  @Override
  public final void onResult(Result result) {
    Request request = result.getRequest();
    switch (request.getId()) {
      case 256: {
        // 文件上传结束
        UploadRecord transferRequest = (UploadRecord) request.getData();
        // The UploadRecord fields are used under other names: the remote name carries the app id,
        // the peer id the message id and the local path the user id.
        final String pTransferApp = transferRequest.getRemoteName();
        final String pTransferMsgId = transferRequest.getPeerId();
        final String pTransferUserId = transferRequest.getLocalPath();
        boolean sendSuccess = (result.getStatus() == 2);
        if (sendSuccess) {
          FileResponse fileResponse = (FileResponse) result.getData();
          sendSuccess = (fileResponse != null && fileResponse.getCode() == 1 && fileResponse
              .getFile() != null);
        }
        if (pTransferMsgId.startsWith("direct_")) {
          String uri = transferRequest.getFilePath();
          AppLogger.logInfo(
              PULL_TAG,
              String.format(
                  "File upload %s. appId: %s, msgId: %s, localUri: %s",
                  sendSuccess ? "succeed" : "failed", pTransferApp,
                  pTransferMsgId, uri));

          // Example: "direct_abc" gives refId "abc", which together with the app id rebuilds the
          // waitingMessages key.
          final String refId = pTransferMsgId.substring("direct_".length());
          HashMap<String, MqttMessage> waitingMessages = this.waitingMessages;
          if (waitingMessages == null) {
            AppLogger.logWarning(PULL_TAG, String.format(
                "WaitingMessages is Null. File upload %s. appId: %s, msgId: %s, localUri: %s",
                sendSuccess ? "succeed" : "failed", pTransferApp,
                pTransferMsgId, uri));
            break;
          }

          String key = buildWaitingKey(pTransferApp, refId);
          MqttMessage msg = waitingMessages.get(key);
          if (msg == null) {
            AppLogger.logWarning(PULL_TAG, String.format(
                "WaitingMessage is not found. File upload %s. appId: %s, msgId: %s, localUri: %s",
                sendSuccess ? "succeed" : "failed", pTransferApp,
                pTransferMsgId, uri));
            break;
          }

          if (sendSuccess) {
            FileResponse fileResponse = (FileResponse) result.getData();
            List<AppMessage.Media> medias = msg.getMedias();
            if (medias != null && !medias.isEmpty()) {
              for (AppMessage.Media media : medias) {
                String fileUri = media.getFileUri();
                // Only the first media with the uploaded local URI is updated. The local URI moves
                // to extendUri, so the next pass of sendMessageDirectly no longer sees a local
                // path there.
                if (StringUtil.equalsNonNull(uri, fileUri)) {
                  media.setFileUri(fileResponse.getFile().getUrl());
                  media.setExtendUri(fileUri);
                  break;
                }
              }
            } else {
              AppLogger.logWarning(PULL_TAG, String.format(
                  "Medias is empty. File upload %s. appId: %s, msgId: %s, localUri: %s",
                  "succeed", pTransferApp, pTransferMsgId, uri));
            }
            // Posted with arg1 0, so the resumed message is sent without checkAck and gets the
            // 30-second timeout.
            sendHandler.obtainMessage(3, msg).sendToTarget();
          } else {
            // Reason -4; notifySendFailed also removes the waiting entry.
            notifySendFailed(msg, -4);
          }
        } else {
          AppLogger.logInfo(PULL_TAG, String.format(
              "File upload %s. appId: %s, msgId: %s, attachId: %d",
              sendSuccess ? "succeed" : "failed", pTransferApp,
              pTransferMsgId, transferRequest.getAttachmentId()));
          // On success the attachment record gets the remote URL and 100 of 100 progress, and the
          // message is queued again (what 0), where checkAttachmentsSent decides whether more
          // files remain. The request's file size is passed as the key version.
          if (sendSuccess) {
            FileResponse fileResponse = (FileResponse) result.getData();
            // 文件上传成功
            MsgFile.updateTransfer(context, transferRequest.getAttachmentId(),
                fileResponse.getFile().getUrl(), 100, 100, true);
            // 开始发送消息
            queueAttachmentTask(pTransferApp, pTransferMsgId,
                transferRequest.getFileSize(), pTransferUserId);
          } else {
            // 文件上传失败
            if ("515151".equals(pTransferApp)) {
              // For "515151", a failed upload settles the IM message and then starts the next
              // message to the same contact, so one failure does not stall that contact's queue.
              IMManager.getInstance(context).updateMsgStatus(pTransferMsgId,
                  pTransferUserId);
              ImMessage msg = ImMessage.findByMsgId(context, pTransferMsgId,
                  pTransferUserId);
              if (msg == null) {
                AppLogger.logWarning(PULL_TAG,
                    String
                        .format("IM Message[Id:%s] not found.", pTransferMsgId));
              } else {
                sendNextIMMessage(transferRequest.getFileSize(),
                    pTransferMsgId, msg.getContactId(), pTransferUserId);
              }
            } else {
              sendViaAppService(pTransferApp, pTransferMsgId, pTransferUserId);
            }
          }
        }
        break;
      }
      default:
        break;
    }
  }

  @Override
  public final void onProgress(String appId, String mid, long current, long total,
      long timestamp) {
    broadcaster.notifyProgressChanged(appId, mid, current, total, timestamp);
  }

  /**
   * Removes a queued what 2 for this message. This works because obtainPendingKey returns the same
   * pooled instance, with version 0, that onPayload uses.
   */
  public final void cancelPendingSend(String appId, String msgId, String userId) {
    if (sendHandler != null) {
      sendHandler.removeMessages(2, obtainPendingKey(appId, msgId, 0L, userId));
    }
  }

  /**
   * Returns true without waiting for the contact sync result.
   */
  public final boolean syncContacts() {
    new ContactManager(context).requestContactSync(true, null, UserInfo.getInstance().getUserId());
    return true;
  }

  /**
   * The action runs later through pullHandler as what 0; returns true.
   */
  public final boolean postAction(int actionId, Bundle data, String userId) {
    pullHandler.obtainMessage(0, new ActionMessage(actionId, data, userId)).sendToTarget();
    return true;
  }

  /**
   * Returns whether the request was started. If the built request already has a callback, it is
   * chained with requestCallback so both receive the result.
   */
  public final boolean executeAction(int actionId, Bundle data, String userId,
      String extra) {
    RequestBuilder.init(context);
    Request request = RequestBuilder.build(actionId, data, userId, extra);
    ResultCallback callback = request.getCallback();
    request.setCallback(callback != null ? new ChainedResultCallback(requestCallback, callback)
        : requestCallback);
    if (transportClient == null) {
      transportClient = new HttpMqttRequestor();
    }
    // Group create and modify (784, 785) go to the organisation endpoints of ResultCodeMapper.
    if (actionId == 784 || actionId == 785) {
      return new ResultCodeMapper().executeAsyncForId(request) >= 0;
    }
    return transportClient.executeAsyncForId(request) >= 0;
  }

  /**
   * arg1 1 sends the message with checkAck, that is over HTTP with request id 0 and without the
   * timeout.
   */
  public final boolean sendDirectlyOverHttp(MqttMessage message) {
    sendHandler.obtainMessage(3, 1, 0, message).sendToTarget();
    return true;
  }

  /**
   * arg1 0: attachments are uploaded first, and a 30-second timeout is armed once the send starts.
   */
  public final boolean sendDirectly(String messageJson) {
    sendHandler.obtainMessage(3, messageJson).sendToTarget();
    return true;
  }

  /**
   * Queues the message with version 0 for the current user.
   */
  public final boolean sendMessage(String appId, String messageId) {
    AppLogger.logInfo(SEND_TAG,
        String.format("sendMessage(%s, %s)", appId, messageId));
    return queueAttachmentTask(appId, messageId, 0, UserInfo
        .getInstance().getUserId());
  }

  /**
   * Passes id as the key version, which the "515151" branch of case 0 uses to find the local row.
   */
  public final boolean sendMessageWithId(String appId, String messageId, long id) {
    AppLogger.logInfo(SEND_TAG,
        String.format("sendMessageWithId(%s, %s, %d)", appId, messageId, id));
    return queueAttachmentTask(appId, messageId, id, UserInfo
        .getInstance().getUserId());
  }

  /**
   * Starts an immediate pull only when there is a token, more than five minutes have passed since
   * the last finished pull, more than three minutes since the last forced one, and no pull is
   * pending. Example: a last pull 4 minutes ago does nothing, and so does one 6 minutes ago if the
   * last forced pull was 2 minutes ago. Returns true.
   */
  public final boolean setGetMessagesEnabled(boolean enabled) {
    if (enabled && UserInfo.getInstance().getToken() != null
        && SystemClock.uptimeMillis() - lastGetMessagesTime > GET_MESSAGES_TIME_INTERVAL
        && SystemClock.uptimeMillis() - lastForcedPullTime > FORCED_GET_MESSAGES_INTERVAL) {
      if (!getMessagesPending) {
        lastForcedPullTime = SystemClock.uptimeMillis();
        scheduleGetMessages(false, true);
      } else {
        AppLogger.logWarning("SendMsgEvent", "setGetMessagesEnabled getting, weird!");
      }
    }
    return true;
  }

  /**
   * Each call drops the queued flush (what 5) and queues a new one a second later, so calls less
   * than a second apart lead to a single flush. Returns false, and queues nothing, while MQTT is
   * down.
   */
  public final boolean sendReadReceipts(String[] ids) {
    if (!transportManager.isConnected()) {
      return false;
    }
    sendHandler.removeMessages(5);
    sendHandler.sendMessageDelayed(sendHandler.obtainMessage(5, ids), 1000L);
    return true;
  }

  /**
   * Type "1000" payloads carry ids to apply; all other payloads are handled by topic or app id.
   */
  @Override
  public final void onPayload(MqttMessage msg) {
    final String type = msg.getType();
    if ("1000".equals(type)) {
      // removeMessages matches obj by identity, so only a timeout queued with this very instance
      // is cancelled.
      sendHandler.removeMessages(4, msg);

      PrimitiveContent content = (PrimitiveContent) msg;
      final String appId = content.getAppId();

      @SuppressWarnings("unchecked")
      List<Object> readedIds = (List<Object>) (List<?>) content.getReadedIds();
      @SuppressWarnings("unchecked")
      List<Object> infoIds = (List<Object>) (List<?>) content.getInfoIds();
      List<Object> ids;
      // Merges both id lists. When both exist, infoIds are appended to the payload's own readedIds
      // list.
      if (infoIds == null || infoIds.isEmpty()) {
        ids = readedIds;
      } else {
        if (readedIds == null) {
          ids = infoIds;
        } else {
          readedIds.addAll(infoIds);
          ids = readedIds;
        }
      }

      if (ids != null && !ids.isEmpty()) {
        int size = ids.size();
        ArrayList<String> stringIds = new ArrayList<String>();
        int i = 0;
        for (Object id : ids) {
          stringIds.add(String.valueOf(id));
          ++i;
          // 每 800 条处理一次
          if (i % 800 == 0 || i == size) {
            final String[] itemIds = stringIds.toArray(new String[stringIds
                .size()]);
            // For "515151" the ids remove IM messages, for "10000" they delete app messages, and
            // for any other app id they mark messages read.
            if ("515151".equals(appId)) {
              IMManager.getInstance(context.getApplicationContext())
                  .removeMessages(itemIds, content.getFromUserId());
            } else if ("10000".equals(appId)) {
              AppMsgManager.getInstance(context.getApplicationContext())
                  .deleteMessages(itemIds, appId, content.getFromUserId());
            } else {
              AppMsgManager.getInstance(context.getApplicationContext())
                  .markAsRead(appId, itemIds, content.getFromUserId());
            }
            stringIds.clear();
          }
        }
      }
    } else {
      final String topic = msg.getTopic();
      final String appId = msg.getAppId();

      if ("505050".equals(appId) && "3004".equals(type)) {
        new AppPreferences(context.getApplicationContext())
            .setContactsLastUserId(msg.getFromUserId());
      }

      // The topic checks come before the "515151" check, so a message on topic "userinit" or
      // "userlogout" never reaches the acknowledgement branch.
      if ("userinit".equals(topic)) {
        PreferenceUtils
            .checkAndRecord(context.getApplicationContext(),
                "is_user_init", "1", msg.getFromUserId());
      } else if ("userlogout".equals(topic)) {
        Intent intent = new Intent("cn.soldalix.mforce.action.USER_LOGOUT_SENT");
        broadcaster.dispatch(intent);

        if (logoutListener != null) {
          logoutListener.refresh();
        }
      } else if ("515151".equals(appId)) {
        // An incoming "515151" message acknowledges the message with its refId. Any queued what 2
        // for it is dropped and what 1 is put at the front of the queue, which settles the message
        // with httpOnly true. The key uses version 0.
        IdentityKey key = obtainPendingKey(appId, msg.getRefId(), 0,
            msg.getFromUserId());
        sendHandler.removeMessages(2, key);
        sendHandler.sendMessageAtFrontOfQueue(sendHandler.obtainMessage(
            1, key));
      }
    }
  }

  /**
   * synchronized so two callers cannot start two tasks. A task still running for the same user is
   * kept; a finished or cancelled task, or one for another user, is cancelled and replaced. A new
   * task starts only when the comma-separated "user_init_app_ids" setting is not empty. Returns
   * true.
   */
  public final synchronized boolean sendPullInit() {
    String userId = UserInfo.getInstance().getUserId();
    if (pullInitTask != null) {
      if (!pullInitTask.isCancelled()
          && pullInitTask.getStatus() != AsyncTask.Status.FINISHED
          && StringUtil.equalsNonNull(userId, pullInitTask.getUserId())) {
        AppLogger.logInfo(SEND_TAG, "sendPullInit task is still running.");
        return true;
      } else {
        pullInitTask.cancel();
        AppLogger.logInfo(SEND_TAG, "sendPullInit early task cancel.");
      }
    }
    String joinedIds = UserSetting.queryValue(context, userId,
        "user_init_app_ids");
    if (!StringUtil.isEmpty(joinedIds)) {
      String[] appIds = joinedIds.split(",");
      if (appIds != null && appIds.length > 0) {
        pullInitTask = new UserInitTask(this, context, this.messageStore,
            this.broadcaster, userId);
        HashMap<String, String> appMap = AppRecord.mapNameByAppId(context, appIds,
            userId);
        pullInitTask.execute(new Object[] { appIds, appMap });
      }
    }
    return true;
  }

  /**
   * The JSON form of sendDirectlyOverHttp: arg1 1, so the message goes with checkAck.
   */
  public final boolean sendDirectlyOverHttp(String messageJson) {
    sendHandler.obtainMessage(3, 1, 0, messageJson).sendToTarget();
    return true;
  }

  /**
   * Auto-connect is turned off even when the transport is not connected; in that case false is
   * returned and nothing is sent. When connected, the "userlogout" message is put at the front of
   * the send queue.
   */
  public final boolean sendLogout() {
    transportManager.disableAutoConnect();
    if (!transportManager.isConnected()) {
      return false;
    }
    MqttMessage message = new MqttMessage();
    NetworkUtils2.fillMessageHeader(message);
    message.setTopic("userlogout");
    sendHandler.sendMessageAtFrontOfQueue(sendHandler.obtainMessage(3, message));
    return true;
  }

  /**
   * arg1 2: the message skips attachment upload and the timeout and goes over HTTP with request id
   * 2.
   */
  public final boolean sendUrgently(String messageJson) {
    sendHandler.obtainMessage(3, 2, 0, messageJson).sendToTarget();
    return true;
  }

  /**
   * Returns "a,b" from the running task's current app pair, or null when no task is running or the
   * pair does not have exactly two entries.
   */
  public final String getPullInitProgress() {
    UserInitTask task = pullInitTask;
    if (task != null && !task.isCancelled()
        && task.getStatus() == AsyncTask.Status.RUNNING) {
      String[] apps = task.getCurrentApp();
      if (apps != null && apps.length == 2) {
        return String.format("%s,%s", apps[0], apps[1]);
      }
    }
    return null;
  }

  /**
   * Removing first and then posting means repeated calls leave one queued sync (what 8).
   */
  public final boolean requestSyncMessages() {
    sendHandler.removeMessages(8);
    sendHandler.sendEmptyMessage(8);
    return true;
  }

  /**
   * Drops queued send-thread work for whats 0 and 3 to 7 and all pull work, cancels the init task
   * and zeroes the pull bookkeeping, so the interval checks in setGetMessagesEnabled measure from
   * zero again. The send thread keeps running.
   */
  public final void reset() {
    if (sendHandler != null) {
      sendHandler.removeMessages(0);
      sendHandler.removeMessages(3);
      sendHandler.removeMessages(4);
      sendHandler.removeMessages(5);
      sendHandler.removeMessages(6);
      sendHandler.removeMessages(7);
    }
    if (pullHandler != null) {
      pullHandler.removeMessages(0);
      pullHandler.removeMessages(1);
    }
    UserInitTask task = pullInitTask;
    if (task != null) {
      task.cancel();
    }
    getMessagesPending = false;
    lastForcedPullTime = 0L;
    lastPullTime = 0L;
    lastGetMessagesTime = 0L;
  }

  /**
   * Drops queued sends and then quits the send thread's Looper, which discards whatever is still
   * queued. sendThread is set to null, but sendHandler is kept.
   */
  public final void quit() {
    if (sendHandler != null) {
      sendHandler.removeMessages(0);
      sendHandler.removeMessages(3);
      sendHandler.removeMessages(7);
      sendHandler.removeMessages(6);
      sendHandler.removeMessages(5);
    }
    if (sendThread != null) {
      sendThread.quit();
      sendThread = null;
    }
  }

  /**
   * Runs on the send thread. Returns false only for an unknown what, so the Handler can treat that
   * message as not handled.
   */
  @Override
  public final boolean handleMessage(Message msg) {
    boolean hasMessage = true;
    AppLogger
        .logInfo(
            SEND_TAG,
            String.format(
                "handle what: %d, obj: %s",
                msg.what,
                msg.obj != null ? (msg.obj instanceof Object[] ? Arrays
                    .toString((Object[]) msg.obj) : String.valueOf(msg.obj))
                    : ""));
    switch (msg.what) {
      case 0: {
        // 发送一条待发消息
        IdentityKey key = ((IdentityKey) msg.obj);
        // When the user has changed, checkUserIdChanged has already settled the message.
        if (checkUserIdChanged(key)) {
          break;
        }
        if ("515151".equals(key.getAppId())) {
          String userId = key.getUserId();
          String msgId = key.getGroupId();
          long version = key.getVersion();
          ImMessage message = ImMessage.findWithContactById(context, version);
          if (message == null) {
            AppLogger.logWarning(SEND_TAG, String.format(
                "IM Message[Id:%d, MsgId:%s] not found.", version, msgId));
            break;
          }
          final int localStatus = message.getStatus();
          // Messages in status 3 or 4 are not sent again.
          if (localStatus == 3 || localStatus == 4) {
            break;
          }

          ImMessage prevMessage = ImMessage.findPrevious(context, version,
              message.getContactId(), userId);
          int prevStatus = -1;
          if (prevMessage != null) {
            prevStatus = prevMessage.getStatus();
          }
          // A previous message to the same contact in status 2 or 3 holds this one back;
          // sendNextIMMessage queues it again once the earlier message is settled.
          if (prevStatus == 2 || prevStatus == 3) {
            break;
          }

          int type = message.getType();
          // File messages (type 1) wait until checkAttachmentsSent reports every attachment
          // uploaded; the upload callback re-queues this key.
          if (type == 1) {
            if (!checkAttachmentsSent(key)) {
              break;
            }
          }
          // The local record is marked before the send is tried; a failed start is settled
          // afterwards through sendMqttMessage.
          ImMessage.markSent(context, message.getContactId(),
              msgId, userId);
          MqttMessage imMsg = new MqttMessage();
          imMsg.setAppId("515151");
          String remoteSessionId = UnreadSession.getRemoteSessionIdByContact(
              context, message.getContactId(), userId);
          if (!StringUtil.isEmpty(remoteSessionId)) {
            imMsg.setParentId(remoteSessionId);
          }
          imMsg.setFromUserId(userId);
          UserInfo userInfo = UserInfo.getInstance();
          imMsg.setFromClientId(userInfo.getRealName());
          String mqttType = message.getMt();
          // A record with no stored type is sent as "3006".
          if (mqttType == null) {
            mqttType = "3006";
          }
          imMsg.setType(mqttType);
          imMsg.setRefId(msgId);
          String textContent = message.getTextContent();
          // 发送运营统计
          if ("3017".equals(mqttType) && "##**运营统计**##".equals(textContent)) {
            ImContent imContent = new ImContent();
            imContent
                .setTitle(context.getString(R.string.keyword_operation_title));
            imContent.setContent(context
                .getString(R.string.keyword_operation_content));
            imMsg.setContent(imContent.toJson());
          } else {
            imMsg.setContent(textContent);
          }

          // Without a remote session id the recipient is listed explicitly. A contact of type 13
          // uses its position field as the name, and a missing contact sends an empty name and
          // avatar with type "1".
          if (StringUtil.isEmpty(imMsg.getParentId())) {
            ContactUser contactUser = new ContactUser();
            contactUser.setType("cc");
            contactUser.setUserId(message.getContactId());
            Contact contact = message.getContact();
            if (contact != null) {
              if (13 == contact.getType()) {
                contactUser.setUserName(contact.getPosition());
              } else {
                contactUser.setUserName(contact.getName());
              }
              contactUser.setUserType(String.valueOf(contact.getType()));
              contactUser.setAvatar(contact.getAvatar());
            } else {
              contactUser.setUserName("");
              contactUser.setUserType(String.valueOf(1));
              contactUser.setAvatar("");
            }

            ArrayList<ContactUser> toUsers = new ArrayList<ContactUser>();
            toUsers.add(contactUser);
            imMsg.setToUsers(toUsers);
          }

          if (type == 1) {
            ArrayList<MsgFile> msgFiles = MsgFile.findByMsg(context,
                "515151", msgId, userId);
            if (msgFiles != null && !msgFiles.isEmpty()) {
              imMsg.setMedias(convertAttachments(msgFiles));
            }
          } else if (type == 2) {
            String[] ints = IMManager.splitChars(message.getTextContent());
            // When splitChars yields exactly three parts, they become longitude, latitude and
            // name, and the content is emptied; otherwise the raw text stays as the content.
            if (ints.length == 3) {
              Position position = new Position();
              position.setLongitude(ints[0]);
              position.setLatitude(ints[1]);
              position.setName(ints[2]);
              imMsg.setPosition(position);
              imMsg.setContent("");
            }
          }
          sendMqttMessage(imMsg, key);
        } else {
          // 应用接口发送消息
          String appId = key.getAppId();
          String msgId = key.getGroupId();
          String userId = key.getUserId();
          // Sends only when every attachment is uploaded and the local status is -14 or -12. That
          // status is replaced through markDeleted before the send; any other status stops here.
          boolean sent = checkAttachmentsSent(key);
          if (!sent) {
            break;
          }
          int status = AppMsg.getLocalStatus(context, appId, msgId, userId);
          if (-14 == status || -12 == status) {
            AppMsg.markDeleted(context, appId, msgId, userId);
          } else {
            break;
          }

          MessageRecord messageRecord = MessageRecord.load(context, appId,
              msgId, userId);
          // The stored JSON is sent again with its id cleared, the sender set to the current user
          // and the table's total count nulled.
          MqttMessage mqttMessage = MqttMessage.parse(messageRecord.getData());
          mqttMessage.setId(null);
          mqttMessage.setFromUserId(userId);
          mqttMessage.setFromClientId(UserInfo.getInstance().getRealName());
          Table table = mqttMessage.getTable();
          if (table != null) {
            table.setMfAndroidTotalCount(null);
          }
          List<MsgFile> msgFiles = MsgFile.findByMsg(context, appId, msgId,
              userId);
          List<MqttMessage> children = mqttMessage.getChildren();

          // A message without children gets all of its attachments; a message with children has
          // them bound to the matching media by id.
          if (children == null || children.isEmpty()) {
            if (msgFiles != null && !msgFiles.isEmpty()) {
              List<AppMessage.Media> medias = convertAttachments(msgFiles);
              mqttMessage.setMedias(medias);
            }
          } else {
            bindAttachments(msgFiles, mqttMessage);
          }

          sendMqttMessage(mqttMessage, key);
        }
        break;
      }
      case 1:
        sendPendingMessage((IdentityKey) msg.obj, true);
        break;
      case 2:
        sendPendingMessage((IdentityKey) msg.obj, false);
        break;
      // arg1 2 sends urgently over HTTP with id 2 and no upload; arg1 1 goes through
      // sendMessageDirectly with checkAck; any other value goes without it.
      case 3:
        // 直接发送，arg1 决定发送方式
        if (2 == msg.arg1) {
          Object obj = msg.obj;
          MqttMessage mqttMessage;
          if (obj instanceof MqttMessage) {
            mqttMessage = (MqttMessage) obj;
          } else {
            String defaultJson = (String) obj;
            mqttMessage = MqttMessage.parse(defaultJson);
          }
          if (!checkUserIdChangedForMessage(mqttMessage)
              && !sendMessageInternal(mqttMessage, 0, true, true, 2)) {
            int reason = NetworkUtils2.isNetworkAvailable(context) ? -2 : -1;
            notifySendFailed(mqttMessage, reason);
          }
        } else if (1 == msg.arg1) {
          dispatchSendMessage(msg, true);
        } else {
          dispatchSendMessage(msg, false);
        }
        break;
      case 4:
        // 发送超时
        notifySendFailed((MqttMessage) msg.obj, -3);
        break;
      // Flushes every stored read receipt for the current user.
      case 5: {
        Object obj = msg.obj;
        flushReadReceipts();
        break;
      }
      // Sends a "505050" message of type "3004" over HTTP with request id 2; the return value is
      // ignored.
      case 6: {
        MqttMessage mqttMessage = new MqttMessage();
        NetworkUtils2.fillMessageHeader(mqttMessage);
        mqttMessage.setAppId("505050");
        mqttMessage.setType("3004");
        sendMessageInternal(mqttMessage, 0, true, true, 2);
        break;
      }
      // Sends the "userinit" topic only while MQTT is connected; otherwise the request is dropped.
      case 7:
        if (transportManager.isConnected()) {
          MqttMessage mqttMessage = new MqttMessage();
          NetworkUtils2.fillMessageHeader(mqttMessage);
          mqttMessage.setTopic("userinit");
          this.sendMessageDirectly(mqttMessage, false);
        }
        break;
      case 8:
        sendSyncRequests();
        break;
      default:
        hasMessage = false;
    }

    return hasMessage;
  }
}
