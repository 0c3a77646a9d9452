package cn.rallatra.mforce.utils;

import android.app.ProgressDialog;
import android.content.Context;

import cn.soldalix.mforce.R;

import java.lang.ref.WeakReference;

/**
 * Shows a progress dialog while a MessageSender request is waiting: the submitting text for a
 * submit, the loading text otherwise. The dialog closes when the reply arrives.
 */
public class ProgressDialogCallback implements SendCallback {
    /**
     * Weak so the callback does not keep the activity alive.
     */
    private WeakReference<Context> contextRef;

    private ProgressDialog dialog;

    public ProgressDialogCallback(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void showLoading(boolean submit) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (dialog == null) {
            dialog = UiUtils.createProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setMessage(context.getString(submit ? R.string.submitting_data
                : R.string.loading_data));
        // A submit cannot be cancelled by the user; loading can.
        dialog.setCancelable(!submit);
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (RuntimeException e) {
                // the window of a finishing activity is gone
                AppLogger.logError("ProgressDialogCallback", "show error.", e);
            }
        }
    }

    @Override
    public void hideLoading() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (RuntimeException e) {
                    AppLogger.logError("ProgressDialogCallback", "dismiss error.", e);
                }
            }
            dialog = null;
        }
    }

    @Override
    public void onRefReceived(MessageSender sender, String refId) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                AppLogger.logError("ProgressDialogCallback", "dismiss error.", e);
            }
        }
    }
}
