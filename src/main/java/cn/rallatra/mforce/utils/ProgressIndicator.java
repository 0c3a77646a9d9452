/*
 * Shows a progress dialog while data loads. The dialog is built lazily from a weakly held context
 * and reused across show and hide until dismiss drops it.
 */
package cn.rallatra.mforce.utils;

import android.app.ProgressDialog;
import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.soldalix.mforce.R;

import java.lang.ref.WeakReference;

public final class ProgressIndicator implements LoadingIndicator {
    private ProgressDialog dialog;

    private String message;

    private WeakReference<Context> contextRef;

    public ProgressIndicator(Context ctx) {
        contextRef = new WeakReference<Context>(ctx);
    }

    /**
     * Needs the context still reachable, because it builds the dialog on the first call and reads
     * the default loading_data text from it when message is empty.
     */
    public final void show() {
        final Context ctx = contextRef.get();
        if (dialog == null) {
            dialog = UiUtils.createProgressDialog(ctx);
            dialog.setCanceledOnTouchOutside(false);
        }

        dialog.setMessage(StringUtil.isEmpty(message) ? ctx
                .getString(R.string.loading_data) : message);

        // The back key may cancel the dialog, but touches outside it may not.
        dialog.setCancelable(true);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public final void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Unlike hide, this drops the instance, so the next show builds a fresh dialog.
     */
    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
