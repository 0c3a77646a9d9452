/*
 * Fragment-activity version of the delayed-result and progress-dialog support. onResult posts the
 * Result to the shared handler with code 2 after 500 ms, and handleInternalMessage then passes it
 * to onDelayedResult. Every other code goes up to the base kick-out handling. Dialog id 1 is a
 * progress dialog whose message and cancelable flag are reapplied each time it is prepared.
 */
package cn.rallatra.mforce.ui.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.utils.UiUtils;

@SuppressLint("Registered")
public class MFExtendFragmentActivity extends MFBaseFragmentActivity implements Handler.Callback,
        ResultCallback {
    private CharSequence progressMessage;
    private boolean progressCancelable;

    {
        // Starts true, so the progress dialog can be cancelled by default.
        progressCancelable = true;
    }

    @Override
    public final void onResult(Result result) {
        Handler handler = getHandler();
        // The Result travels in obj. Example: delivered at t=0, it reaches onDelayedResult at
        // about t=500 ms on the handler's thread.
        handler.sendMessageDelayed(handler.obtainMessage(0x2, result), 500);
    }

    @Override
    final boolean handleInternalMessage(Message msg) {
        boolean result = true;
        final int what = msg.what;
        switch (what) {
            case 0x2:
                // The cast matches the object that onResult posted.
                onDelayedResult((Result) msg.obj);
                break;
            default:
                // Code 1 reaches the kick-out handling in MFBaseFragmentActivity.
                result = super.handleInternalMessage(msg);
        }
        return result;
    }

    /**
     * Hook for subclasses, called 500 ms after onResult; it does nothing by default.
     */
    protected void onDelayedResult(Result result) {

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {

            case 1:
                dialog = UiUtils.createProgressDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the managed progress dialog after the base class has done its own cleanup.
        removeDialog(1);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                ProgressDialog progressDialog = (ProgressDialog) dialog;
                // Both values are read fresh on every showing, so changes to the fields take
                // effect the next time the dialog appears.
                progressDialog.setMessage(progressMessage);
                progressDialog.setCancelable(progressCancelable);
                break;
        }
    }

}
