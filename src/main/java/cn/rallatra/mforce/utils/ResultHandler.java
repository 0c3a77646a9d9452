/*
 * Takes data-layer results on any thread, reposts them to the thread that built it, hides the
 * loading indicator, can show a success or failure message, and then hands the result to a weakly
 * held listener. A result moves from onResult through a Handler message to handleMessage.
 * release() sets a cancel flag that both steps check, so results already queued before release are
 * dropped too.
 */
package cn.rallatra.mforce.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.widget.adapter.WidgetHelper;
import cn.soldalix.mforce.R;

import java.lang.ref.WeakReference;

public final class ResultHandler implements Handler.Callback,
        cn.rallatra.data.ResultCallback {
    private LoadingIndicator loading;

    private WeakReference<ResultListener> listenerRef;

    private WeakReference<Context> contextRef;

    private Handler handler;

    private cn.rallatra.mforce.widget.core.WidgetEnvironment view;

    // 0 passes every result to the listener; other values filter by status and response code
    private int mode;

    private boolean cancelled;

    /**
     * Must run on a thread with a Looper, since Handler(Callback) binds to the current thread's
     * looper and throws otherwise. The listener is held weakly, so the caller must keep its own
     * reference.
     */
    public ResultHandler(cn.rallatra.mforce.widget.core.WidgetEnvironment view,
                         ResultListener listener) {
        this.mode = 0;
        this.view = view;
        this.listenerRef = new WeakReference<ResultListener>(listener);
        this.handler = new Handler(this);
    }

    /**
     * Switches to mode 2, where only status 2 with response code 1 passes silently; every other
     * result first shows the response message or action_failed.
     */
    public final void setMode() {
        this.mode = 2;
    }

    @Override
    public final void onResult(cn.rallatra.data.Result result) {
        if (cancelled) {
            return;
        }
        // Posting instead of calling directly makes the listener and UI code run on the handler's
        // thread.
        handler.obtainMessage(0, result).sendToTarget();
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (cancelled) {
            return false;
        }
        cn.rallatra.data.Result result = (cn.rallatra.data.Result) message.obj;

        // Hidden, not dismissed, so the same indicator can be shown again for the next request.
        if (loading != null) {
            loading.hide();
        }

        ResultListener listener = listenerRef.get();

        final int mode = this.mode;
        if (0 == mode) {
            if (listener != null) {
                listener.onResult(result);
            }
            return true;
        }

        cn.rallatra.mforce.logic.transport.data.BaseResp response = null;
        // Example in mode 2: status 2 with code 1 reaches the listener with no message, and status
        // 2 with code 0 and msg "x" shows "x". Any other status leaves response null and shows
        // action_failed.
        if (2 == result.getStatus()) {
            if (1 == mode) {
                if (listener != null) {
                    listener.onResult(result);
                }
                return true;
            }

            response = (cn.rallatra.mforce.logic.transport.data.BaseResp) result
                    .getData();
            if (response != null
                    && 1 == response
                    .getCode()) {
                if (2 == mode) {
                    if (listener != null) {
                        listener.onResult(result);
                    }
                    return true;
                } else if (3 == mode) {
                    String msg = response.getMsg();
                    if (!cn.rallatra.android.framework.util.StringUtil
                            .isEmpty(msg)) {
                        showMessage(msg);
                    } else {
                        showResource(R.string.action_successful);
                    }

                    if (listener != null) {
                        listener.onResult(result);
                    }
                    return true;
                }
            }
        }

        // Each case that does not pass outside mode 0 ends here: it shows the server message if
        // present, else action_failed, and still calls the listener.
        if (response != null) {
            String msg = response.getMsg();
            if (!cn.rallatra.android.framework.util.StringUtil.isEmpty(msg)) {
                showMessage(msg);
            } else {
                showResource(R.string.action_failed);
            }
        } else {
            showResource(R.string.action_failed);
        }

        if (listener != null) {
            listener.onResult(result);
        }

        return true;
    }

    public final void setLoadingIndicator(final LoadingIndicator indicator) {
        this.loading = indicator;
    }

    public final LoadingIndicator getLoadingIndicator() {
        return loading;
    }

    /**
     * Nothing clears cancelled, so a released handler drops all later results for good.
     */
    public final void release() {
        this.cancelled = true;

        if (this.loading != null) {
            this.loading.dismiss();
            this.loading = null;
        }
    }

    /**
     * Prefers the widget environment. Otherwise it toasts through the context only if that is one
     * of the two base activity types, and shows nothing for any other or collected context.
     */
    private void showResource(int resId) {
        if (view != null) {
            WidgetHelper.showMessageRes(view, resId);
        } else if (contextRef != null) {
            Context ctx = contextRef.get();

            if (ctx instanceof MFBaseActivity) {
                ((MFBaseActivity) ctx).showShortToast(resId);
            } else if (ctx instanceof MFBaseFragmentActivity) {
                ((MFBaseFragmentActivity) ctx).showToastRes(resId);
            }
        }
    }

    private void showMessage(CharSequence msg) {
        if (view != null) {
            WidgetHelper.showMessage(view, msg);
        } else if (contextRef != null) {
            Context ctx = contextRef.get();

            if (ctx instanceof MFBaseActivity) {
                ((MFBaseActivity) ctx).showShortToast(msg);
            } else if (ctx instanceof MFBaseFragmentActivity) {
                ((MFBaseFragmentActivity) ctx).showToast(msg);
            }
        }
    }
}
