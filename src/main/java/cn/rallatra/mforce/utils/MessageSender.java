package cn.rallatra.mforce.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.IntentHandler;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.message.ContentWrapper;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.adapter.WidgetHelper;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Sends one MqttMessage at a time through the core service and matches the reply, delivered by
 * broadcast, to it by ref_id. A new send replaces the pending one, so replies to earlier requests
 * are dropped. The progress side goes to a SendCallback; the reply data goes to a ResultListener2
 * and every outcome to a StatusListener. Without either listener, failures are shown as a
 * message.
 *
 * Listener arguments are checked for each of the three roles, so one object can play several.
 */
public final class MessageSender implements Handler.Callback, ResultSource {
    private static final String TAG = "MessageSender";

    static final String ACTION_RECEIVED = "cn.soldalix.mforce.action.RECV_MQTT_MSG";
    static final String ACTION_FAILED = "cn.soldalix.mforce.action.SEND_MESSAGE_DIRECTLY_FAILED";

    private static final int MSG_RECEIVED = 0;
    private static final int MSG_FAILED = 1;
    /**
     * The message carries its ref id, so a timeout left over from an earlier request cannot finish
     * a newer one.
     */
    private static final int MSG_TIMEOUT = 2;

    /**
     * A request without any answer for this long counts as timed out.
     */
    private static final long TIMEOUT = 60000L;

    /**
     * Weak so the sender does not keep a screen alive; getContext can return null once the screen
     * is gone.
     */
    private WeakReference<Context> contextRef;
    private WidgetEnvironment host;

    private SendCallback callback;
    private SendProgressListener progressListener;
    private ResultListener2 resultListener;
    private StatusListener statusListener;

    private Receiver receiver;
    private Handler handler;

    private String pendingRefId;
    private boolean pendingForce;
    /**
     * At most one request is pending. true means nothing is waiting, which is also the state
     * before the first send.
     */
    private boolean replied = true;

    /**
     * When false, the content of a type "11" error reply is not shown.
     */
    private boolean showReply = true;
    /**
     * When true, a type "11" error reply is still passed on to the listeners.
     */
    private boolean keepSession;
    private boolean finished;

    public MessageSender(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    public MessageSender(WidgetEnvironment host) {
        this(host.getContext());
        this.host = host;
    }

    /**
     * listener may be a SendCallback, a ResultListener2 and/or a StatusListener.
     */
    public MessageSender(Context context, Object listener) {
        this(context);
        attach(listener);
    }

    public MessageSender(WidgetEnvironment host, Object listener) {
        this(host);
        attach(listener);
    }

    public MessageSender(Context context, Object callback, Object listener) {
        this(context);
        attach(callback);
        attach(listener);
    }

    public MessageSender(WidgetEnvironment host, Object callback, Object listener) {
        this(host);
        attach(callback);
        attach(listener);
    }

    /**
     * Each role is checked on its own, so one object can fill several. A later object replaces an
     * earlier one in the same role, and null sets nothing.
     */
    private void attach(Object o) {
        if (o instanceof SendCallback) {
            callback = (SendCallback) o;
        }
        if (o instanceof SendProgressListener) {
            progressListener = (SendProgressListener) o;
        }
        if (o instanceof ResultListener2) {
            resultListener = (ResultListener2) o;
        }
        if (o instanceof StatusListener) {
            statusListener = (StatusListener) o;
        }
    }

    private Context getContext() {
        if (host != null) {
            return host.getContext();
        }
        return contextRef != null ? contextRef.get() : null;
    }

    public final void setShowReply(boolean show) {
        this.showReply = show;
    }

    public final void keepSession() {
        this.keepSession = true;
    }

    /**
     * Sends with the progress shown as a submit (true) or as loading (false).
     */
    public final boolean sendAndNotify(MqttMessage message, boolean submit) {
        return sendInternal(message, submit, false, true);
    }

    public final boolean send(MqttMessage message) {
        return sendInternal(message, true, false, true);
    }

    public final boolean send(MqttMessage message, boolean submit) {
        return sendInternal(message, submit, false, true);
    }

    /**
     * A reply to a request sent with force is reported with code 1 instead of 0.
     */
    public final boolean sendWithOptions(MqttMessage message, boolean submit, boolean force) {
        return sendInternal(message, submit, force, true);
    }

    /**
     * Sends without showing progress.
     */
    public final boolean sendDirectly(MqttMessage message) {
        return sendInternal(message, false, false, false);
    }

    private synchronized boolean sendInternal(MqttMessage message, boolean submit,
            boolean force, boolean notify) {
        if (finished || message == null) {
            return false;
        }
        // Created on the first send on the sending thread's looper, or on the main looper when
        // that thread has none. Every reply, failure and timeout is handled there.
        if (handler == null) {
            Looper looper = Looper.myLooper();
            handler = new Handler(looper != null ? looper : Looper.getMainLooper(), this);
        }
        // A message without ref id gets one so the reply can be matched.
        String refId = message.getRefId();
        if (StringUtil.isEmpty(refId)) {
            refId = UUID.randomUUID().toString();
            message.setRefId(refId);
        }
        // Drops the earlier request's timeout. Its reply no longer matches pendingRefId and is
        // ignored.
        if (pendingRefId != null) {
            handler.removeMessages(MSG_TIMEOUT);
        }
        pendingRefId = refId;
        pendingForce = force;
        replied = false;

        // Registered once, on the first send, and removed only in destroy.
        if (receiver == null) {
            receiver = new Receiver(this);
            MForceApp.addListener(receiver, ACTION_RECEIVED);
            MForceApp.addListener(receiver, ACTION_FAILED);
        }

        // 0 means handed to the service, -1 means the service refused it, -2 that the call threw.
        int ret;
        SendProgressListener pl = progressListener;
        if (pl != null) {
            // Called before every send attempt, including one that then fails.
            pl.onMediaUploaded(message);
        }
        try {
            if (!ServiceCalls.isServiceAvailable()) {
                ret = -1;
            } else if (ServiceCalls.sendMessage(message.toJson())) {
                ret = 0;
            } else {
                ret = -1;
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "send error.", e);
            ret = -2;
        }

        if (ret == 0) {
            if (notify && callback != null) {
                callback.showLoading(submit);
            }
            Context context = getContext();
            if (notify && pl != null && context != null) {
                pl.onProgress(context.getString(submit ? R.string.submitting_data
                        : R.string.loading_data));
            }
            // The timeout is armed only for a request the service accepted.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMEOUT, refId), TIMEOUT);
            return true;
        }
        replied = true;
        pendingRefId = null;
        if (ret == -1) {
            // A refusal reports -1 when the network is down and -2 when it is up. A thrown call
            // reports -4, which shows the generic failure text.
            finish(refId, NetworkUtils2.isNetworkAvailable(getContext()) ? -2 : -1, null);
        } else {
            finish(refId, -4, null);
        }
        return false;
    }

    /**
     * Forgets the pending request and asks the service to drop it; the sender stays usable.
     */
    public final synchronized void cancel() {
        // A reply or timeout that arrives later finds nothing pending and is dropped.
        String refId = pendingRefId;
        pendingRefId = null;
        replied = true;
        if (handler != null) {
            handler.removeMessages(MSG_TIMEOUT);
        }
        if (refId != null) {
            try {
                if (ServiceCalls.isServiceAvailable()) {
                    ServiceCalls.cancelRequest(refId);
                }
            } catch (Exception e) {
                AppLogger.logError(TAG, "cancel error.", e);
            }
        }
        if (callback != null) {
            callback.hideLoading();
        }
    }

    /**
     * After this nothing is sent or delivered any more; messages already posted are dropped.
     */
    public final synchronized void destroy() {
        if (finished) {
            return;
        }
        // cancel runs before the listeners are cleared, so hideLoading still reaches the callback.
        cancel();
        finished = true;
        if (receiver != null) {
            MForceApp.removeListener(receiver);
            receiver = null;
        }
        if (handler != null) {
            // null removes every queued message, including replies already posted.
            handler.removeCallbacksAndMessages(null);
        }
        callback = null;
        progressListener = null;
        resultListener = null;
        statusListener = null;
    }

    public final void release() {
        destroy();
    }

    private void showMessage(int messageRes) {
        if (host != null) {
            WidgetHelper.showMessageRes(host, messageRes);
        } else {
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showMessage(String message) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports a failure (code below 0) to the callback and the status listener, or shows it.
     */
    private void finish(String refId, int code, Intent intent) {
        SendCallback cb = callback;
        if (cb != null) {
            cb.onRefReceived(this, refId);
        }
        SendProgressListener pl = progressListener;
        if (pl != null) {
            pl.onFailed();
        }
        StatusListener sl = statusListener;
        if (sl != null) {
            sl.onStatus(this, code, refId, intent);
        } else if (resultListener == null || code < 0) {
            switch (code) {
                case -1:
                    showMessage(R.string.connect_status_network_broken);
                    break;
                case -2:
                    showMessage(R.string.connect_status_server_error);
                    break;
                case -3:
                    showMessage(R.string.action_timeout);
                    break;
                default:
                    showMessage(R.string.action_failed);
                    break;
            }
        }
    }

    private boolean matchPending(String refId) {
        // A reply counts once, and only for the pending ref id; its timeout is then dropped.
        if (!replied && StringUtil.equalsNonNull(refId, pendingRefId)) {
            // handler is set here, because matchPending runs only from handleMessage.
            handler.removeMessages(MSG_TIMEOUT);
            replied = true;
            pendingRefId = null;
            return true;
        }
        return false;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Nothing is delivered once destroy has run.
        if (finished) {
            return false;
        }
        switch (msg.what) {
            case MSG_RECEIVED: {
                Intent intent = (Intent) msg.obj;
                String refId = intent.getStringExtra("ref_id");
                // Replies to other or earlier requests are consumed and ignored.
                if (!matchPending(refId)) {
                    return true;
                }
                SendCallback cb = callback;
                if (cb != null) {
                    cb.onRefReceived(this, refId);
                }
                SendProgressListener pl = progressListener;
                if (pl != null) {
                    pl.onFinished();
                }
                String msgData = intent.getStringExtra("msg_data");
                // Type "11" is an error reply; its content is shown unless showReply is off, and
                // without keepSession the listeners are not called.
                if ("11".equals(intent.getStringExtra("type"))) {
                    if (showReply) {
                        ContentWrapper wrapper = msgData != null ? ContentWrapper.parse(msgData) : null;
                        String error = wrapper != null ? wrapper.getContent() : null;
                        if (!StringUtil.isEmpty(error)) {
                            showMessage(error);
                        } else {
                            showMessage(R.string.action_failed);
                        }
                    }
                    if (!keepSession) {
                        return true;
                    }
                }
                ResultListener2 rl = resultListener;
                if (rl != null) {
                    rl.onResult(this, refId, msgData);
                }
                StatusListener sl = statusListener;
                if (sl != null) {
                    // Success reports 0, or 1 for a request sent with force.
                    sl.onStatus(this, pendingForce ? 1 : 0, refId, intent);
                }
                return true;
            }
            case MSG_FAILED: {
                Intent intent = (Intent) msg.obj;
                String refId = intent.getStringExtra("ref_id");
                if (matchPending(refId)) {
                    // A missing reason counts as a broken network; -2 and -3 are server error and
                    // timeout, anything else -5.
                    int reason = intent.getIntExtra("failed_reason", -1);
                    // Example: reason -7 is reported as -5.
                    int code = (reason == -1 || reason == -2 || reason == -3) ? reason : -5;
                    finish(refId, code, intent);
                }
                return true;
            }
            case MSG_TIMEOUT: {
                String refId = (String) msg.obj;
                if (matchPending(refId)) {
                    finish(refId, -3, null);
                }
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Turns broadcasts into handler messages. Weak so the registration does not keep the sender
     * alive.
     */
    private static final class Receiver extends IntentHandler {
        private final WeakReference<MessageSender> senderRef;

        Receiver(MessageSender sender) {
            senderRef = new WeakReference<MessageSender>(sender);
        }

        @Override
        protected void handleIntent(Intent intent) {
            MessageSender sender = senderRef.get();
            // The broadcast is dropped once the sender has been collected.
            if (sender == null || sender.handler == null) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_RECEIVED.equals(action)) {
                // Handed to the sender's handler, so matching runs on its looper together with the
                // timeouts.
                sender.handler.obtainMessage(MSG_RECEIVED, intent).sendToTarget();
            } else if (ACTION_FAILED.equals(action)) {
                sender.handler.obtainMessage(MSG_FAILED, intent).sendToTarget();
            }
        }
    }
}
