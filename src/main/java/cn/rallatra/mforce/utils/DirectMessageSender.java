/*
 * Sends a request through ServiceCalls tagged with a reference id, then waits for the matching
 * reply or failure broadcast. It reports the outcome either to a ResultListener3 as a numeric code
 * or as a toast or host-view message. sendMessage creates the Handler on first use and registers
 * one DirectMessageReceiver for two actions. The receiver posts intents to that handler, and
 * handleMessage matches each intent's ref_id against pendingRefId. Only one request is tracked at
 * a time, and the replied flag lets the first outcome for it through and ignores the rest. After
 * destroy, sendMessage returns false and handleMessage ignores every message.
 */
package cn.rallatra.mforce.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.message.ContentWrapper;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.base.ToastActivity;
import cn.rallatra.mforce.ui.base.ToastLifecycleActivity;
import cn.rallatra.mforce.widget.adapter.WidgetHelper;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.lang.ref.WeakReference;
import java.util.UUID;

public final class DirectMessageSender implements Handler.Callback {
    private WeakReference<Context> contextRef;
    private WidgetEnvironment hostView;
    
    private ProgressController callback;
    
    private DirectMessageReceiver receiver;
    /**
     * Package-private so DirectMessageReceiver can post to it. It is created on the first
     * sendMessage with this object as callback, so handleMessage runs on the looper of the thread
     * that made that call.
     */
    Handler handler;
    
    /**
     * Reference id of the request still awaiting an outcome; it is cleared to null as soon as an
     * outcome is taken.
     */
    private String pendingRefId;
    /**
     * Reset to false by each send and set to true by the first matching reply, failure or timeout.
     * Later intents for the same id are then ignored.
     */
    private boolean replied = false;
    
    private MessageDataListener messageListener;
    private ResultListener3 resultListener;
    
    /**
     * When false, an error reply (type "11") ends handling after the error is shown, so neither
     * listener is called.
     */
    private boolean keepOpen;
    private boolean showResultError = true;
    /**
     * Set by destroy and never cleared, so a destroyed instance cannot be reused.
     */
    private boolean finished;
    
    private DirectMessageSender(Context context) {
        contextRef = new WeakReference<Context>(context);
    }
    
    private DirectMessageSender(Context context, ProgressController callback) {
        this(context);
        this.callback = callback;
    }
    
    /**
     * Progress mode: the controller is shown after each accepted send, and the data listener
     * receives the raw msg_data of a reply.
     */
    public DirectMessageSender(Context context,
            ProgressController callback, MessageDataListener listener) {
        this(context, callback);
        this.messageListener = listener;
    }
    
    /**
     * Result mode: no progress controller is set, and every outcome is passed to the listener as a
     * code instead of being shown.
     */
    public DirectMessageSender(Context context, ResultListener3 listener) {
        this(context);
        this.resultListener = listener;
    }
    
    /**
     * Prefers the host view. Otherwise it toasts only when the weakly held context is still alive
     * and is one of the two base activity types; any other context shows nothing.
     */
    private void showMessage(int messageRes) {
        if (hostView != null) {
            WidgetHelper.showMessageRes(hostView, messageRes);
        } else {
            WeakReference<Context> ref = this.contextRef;
            if (ref != null) {
                Context context = ref.get();
                
                if (context instanceof MFBaseActivity) {
                    ((ToastActivity) context).showShortToast(messageRes);
                } else if (context instanceof MFBaseFragmentActivity) {
                    ((ToastLifecycleActivity) context).showToastRes(messageRes);
                }
            }
        }
    }
    
    /**
     * Each of these three reports one fixed code (-1 network, -2 server, -3 timeout) to the result
     * listener, and falls back to a shown message only when there is no listener.
     */
    private void onNetworkBroken(String refId, Intent data) {
        ResultListener3 listener = this.resultListener;
        if (listener != null) {
            listener.onResult(this, -1, refId, data);
        } else {
            showMessage(R.string.connect_status_network_broken);
        }
    }
    
    private void hideProgress() {
        ProgressController callback = this.callback;
        if (callback != null) {
            callback.hide();
        }
    }
    
    private void onServerError(String refId, Intent data) {
        ResultListener3 listener = this.resultListener;
        if (listener != null) {
            listener.onResult(this, -2, refId, data);
        } else {
            showMessage(R.string.connect_status_server_error);
        }
    }
    
    private void onTimeout(String refId, Intent data) {
        ResultListener3 listener = this.resultListener;
        if (listener != null) {
            listener.onResult(this, -3, refId, data);
        } else {
            showMessage(R.string.action_timeout);
        }
    }
    
    /**
     * Unregisters the receiver before nulling it, so no further broadcasts reach this sender.
     * reset lets the controller dispose of its UI, and the null callback turns later hideProgress
     * calls into no-ops.
     */
    public final void destroy() {
        finished = true;
        
        if (receiver != null) {
            MForceApp.removeListener(receiver);
            receiver = null;
        }
        
        messageListener = null;
        resultListener = null;
        
        if (callback != null) {
            callback.reset();
            callback = null;
        }
    }
    
    /**
     * Returns true only when ServiceCalls accepted the request; the outcome itself arrives later
     * through handleMessage. main chooses sendRequest over sendRequestAsync. showProgress is
     * passed to the controller as its submit flag.
     */
    public final synchronized boolean sendMessage(int messageType, Bundle data,
            String refId, boolean showProgress, boolean main) {
        
        boolean sent = false;
        
        if (!finished) {
            if (handler == null) {
                handler = new Handler(this);
            }
            
            // A generated UUID keeps the reply matchable; the caller sees that id only in the
            // result listener callback.
            if (refId == null) {
                refId = UUID.randomUUID().toString();
            }
            
            // Overwriting the pending id means a reply to an earlier unfinished request no longer
            // matches and is ignored.
            pendingRefId = refId;
            replied = false;
            
            // Registered once and reused by later sends until destroy removes it.
            if (receiver == null) {
                receiver = new DirectMessageReceiver(this);
                
                MForceApp.addListener(receiver,
                        "cn.soldalix.mforce.action.RECV_MQTT_MSG");
                MForceApp.addListener(receiver,
                        "cn.soldalix.mforce.action.SEND_MESSAGE_DIRECTLY_FAILED");
            }
            
            // 0 means the request was accepted, -1 means ServiceCalls returned false, and -2 means
            // the call threw.
            int ret;
            
            try {
                if (main) {
                    if (ServiceCalls.sendRequest(messageType, data, refId)) {
                        ret = 0;
                    } else {
                        ret = -1;
                    }
                } else {
                    if (ServiceCalls.sendRequestAsync(messageType, data, refId)) {
                        ret = 0;
                    } else {
                        ret = -1;
                    }
                }
            } catch (Exception e) {
                AppLogger.logError("DirectSendMsgtil",
                        "send error.", e);
                
                ret = -2;
            }
            
            if (ret == 0) {
                sent = true;
                
                if (callback != null) {
                    callback.show(showProgress);
                }
            } else if (ret == -1) {
                // A rejected send is reported as network broken (-1) when no network is available,
                // and as a server error (-2) otherwise. The context for that check comes from the
                // host view first, then from the weak reference.
                Context context;
                if (hostView != null) {
                    context = hostView.getContext();
                } else if (contextRef != null) {
                    context = contextRef.get();
                } else {
                    context = null;
                }
                
                if (!NetworkUtils2.isNetworkAvailable(context)) {
                    onNetworkBroken(refId, null);
                } else {
                    onServerError(refId, null);
                }
            } else {
                // An exception during sending is reported as code -4, or as the generic failure
                // message when there is no result listener.
                ResultListener3 listener = this.resultListener;
                if (listener != null) {
                    listener.onResult(this, -4, refId, null);
                } else {
                    showMessage(R.string.action_failed);
                }
            }
        }
        
        return sent;
    }
    
    /**
     * Shortcut that sends message type 5 asynchronously with the non-submit progress style. A null
     * refId is replaced by a generated one.
     */
    public final synchronized boolean sendMessageDefault(Bundle data,
            String refId) {
        return sendMessage(5, data,
                refId, false, false);
    }
    
    /**
     * Returns true for what 0, 1 and 2 once they are processed. It returns false for other codes,
     * after destroy, and when an error reply breaks out early.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        boolean handled = false;
        
        if (!finished) {
            switch (msg.what) {
                case 0: {
                    // message received
                    Intent recvIntent = (Intent) msg.obj;
                    
                    // Replies for another id, or arriving after an outcome was already taken, are
                    // consumed without effect.
                    if (!replied) {
                        String refId = recvIntent.getStringExtra("ref_id");
                        
                        if (StringUtil.equalsNonNull(refId, pendingRefId)) {
                            // Drops queued what-2 messages whose obj is this id. Setting replied
                            // also makes any later timeout for it a no-op.
                            handler.removeMessages(2, pendingRefId);
                            
                            replied = true;
                            pendingRefId = null;
                            
                            hideProgress();
                            
                            // Type "11" marks an error reply. Its message text is the content
                            // parsed from msg_data. A missing, unparsable or empty text falls back
                            // to the generic action_failed string.
                            if ("11".equals(
                                    recvIntent.getStringExtra("type"))) {
                                if (showResultError) {
                                    String msgData = recvIntent.getStringExtra("msg_data");
                                    
                                    String errorMessage;
                                    ContentWrapper contentWrapper;
                                    if (msgData != null
                                            && (contentWrapper = ContentWrapper.parse(msgData)) != null) {
                                        errorMessage = contentWrapper.getContent();
                                    } else {
                                        errorMessage = null;
                                    }
                                    
                                    if (!StringUtil.isEmpty(errorMessage)) {
                                        if (hostView != null) {
                                            // The error text is shown as a message through the
                                            // host view, as showMessage does.
                                            WidgetHelper.showMessage(hostView, errorMessage);
                                        } else if (contextRef != null) {
                                            Context context = contextRef.get();
                                            
                                            if (context instanceof MFBaseActivity) {
                                                ((ToastActivity) context).showShortToast(errorMessage);
                                            } else if (context instanceof MFBaseFragmentActivity) {
                                                ((ToastLifecycleActivity) context).showToast(errorMessage);
                                            }
                                        }
                                    } else {
                                        showMessage(R.string.action_failed);
                                    }
                                }
                                
                                // With keepOpen false this break leaves the switch before handled
                                // is set, so neither listener hears about the error reply.
                                if (!keepOpen) {
                                    break;
                                }
                            }
                            
                            // Success path: the data listener gets the raw msg_data string, and
                            // the result listener gets code 0 with the whole intent.
                            MessageDataListener listener = messageListener;
                            if (listener != null) {
                                listener.onMessageData(recvIntent.getStringExtra(
                                        "msg_data"));
                            }
                            
                            ResultListener3 listener3 = this.resultListener;
                            if (listener3 != null) {
                                listener3.onResult(this, 0, refId, recvIntent);
                            }
                        }
                    }
                    
                    handled = true;
                    break;
                }
                case 1: {
                    Intent intent = (Intent) msg.obj;
                    
                    if (!replied) {
                        String refId = intent.getStringExtra("ref_id");
                        
                        if (StringUtil.equalsNonNull(refId, pendingRefId)) {
                            handler.removeMessages(2, pendingRefId);
                            
                            replied = true;
                            pendingRefId = null;
                            
                            hideProgress();
                            
                            // A missing failed_reason defaults to -1 and so is reported as network
                            // broken. Reasons -2 and -3 map to server error and timeout. Any other
                            // value, say 7, gives code -5.
                            int reason = intent.getIntExtra(
                                    "failed_reason",
                                    -1);
                            if (reason == -1) {
                                onNetworkBroken(refId, intent);
                            } else if (reason == -2) {
                                onServerError(refId, intent);
                            } else if (reason == -3) {
                                onTimeout(refId, intent);
                            } else {
                                ResultListener3 listener0 = this.resultListener;
                                if (listener0 != null) {
                                    listener0.onResult(this, -5, refId, intent);
                                } else {
                                    showMessage(R.string.action_failed);
                                }
                            }
                        }
                    }
                    
                    handled = true;
                    break;
                }
                // Timeout message: obj is an Object[] whose first element is the ref id. It only
                // acts while that id is still pending and unanswered.
                case 2: {
                    // timeout
                    String refId = (String) ((Object[]) msg.obj)[0];
                    if (!replied
                            && StringUtil.equalsNonNull(refId, pendingRefId)) {
                        replied = true;
                        pendingRefId = null;
                        
                        hideProgress();
                        
                        onTimeout(refId, null);
                    }
                    
                    handled = true;
                    break;
                }
            }
        }
        
        return handled;
    }
}
