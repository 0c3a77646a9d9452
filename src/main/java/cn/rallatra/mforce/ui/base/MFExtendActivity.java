/*
 * Adds delayed result delivery and a progress dialog to MFBaseActivity. onResult posts the Result
 * to the shared handler with code 2 after 500 ms. handleInternalMessage claims that code and
 * passes every other code up to the kick-out handling. Dialog id 1 is a progress dialog whose
 * message and cancelable flag are reapplied each time it is prepared.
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

/**
 * Activity 的扩展
 */
@SuppressLint("Registered")
public class MFExtendActivity extends MFBaseActivity implements Handler.Callback, ResultCallback {

    private CharSequence progressMessage;
    private boolean progressCancelable;

    {
        // Starts true, so the progress dialog can be cancelled by default.
        progressCancelable = true;
    }

    @Override
    public final void onResult(Result result) {
        Handler handler = getHandler();
        // Example: a Result arriving at t=0 reaches the handler's thread at about t=500 ms.
        handler.sendMessageDelayed(handler.obtainMessage(0x2, result), 500);
    }

    @Override
    final boolean handleInternalMessage(Message msg) {
        boolean result = true;
        final int what = msg.what;
        switch (what) {
            case 0x2:
                // 结果在此不做处理
                break;
            default:
                // Any code other than 2 falls through to the base class, which handles code 1 as
                // kick-out.
                result = super.handleInternalMessage(msg);
        }
        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {

            case 1:
                // Dialog id 1 is the progress dialog; onPrepareDialog fills it in before each
                // showing.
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
        // Clears the managed progress dialog after the base class has released its listener,
        // receiver and kick-out dialog.
        removeDialog(1);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                // 进度dialog设置，进度的消息和progressCancelable
                ProgressDialog progressDialog = (ProgressDialog) dialog;
                // Both values are read fresh on every showing, so changes to the fields take
                // effect the next time the dialog appears.
                progressDialog.setMessage(progressMessage);
                progressDialog.setCancelable(progressCancelable);
                break;
        }
    }
}
