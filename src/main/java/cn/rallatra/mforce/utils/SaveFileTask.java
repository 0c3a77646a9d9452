/*
 * Copies a file to a target path on a background thread, optionally behind a progress dialog. On
 * success it asks the media scanner to index the copy and toasts the saved path. The task takes
 * exactly two String parameters, source then target. onPreExecute shows the dialog, doInBackground
 * copies and records the target, and onPostExecute or onCancelled dismisses the dialog.
 */
package cn.rallatra.mforce.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.soldalix.mforce.R;

import java.io.File;

/*
 * 保存媒体文件
 */
public final class SaveFileTask extends
        ParallelAsyncTask {
    private Context context;
    private boolean showProgress;
    private ProgressDialog progressDialog;
    private String targetPath;

    public SaveFileTask(Context context, boolean showProcess) {
        this.context = context;
        this.showProgress = showProcess;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String[] files = (String[]) params;

        // Any count other than two, or an empty source, yields false without copying; the target
        // path is not checked here.
        if (files == null || files.length != 2) {
            return false;
        }

        String fromPath = files[0];
        String toPath = files[1];

        if (StringUtil.isEmpty(fromPath)) {
            return false;
        } else {
            // Kept in a field because onPostExecute needs the target path for the scan broadcast
            // and the toast.
            targetPath = toPath;
        }

        return FileUtil.copyFile(new File(fromPath), new File(targetPath));
    }

    @Override
    protected final void onCancelled() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected final void onPostExecute(Object result0) {
        final Boolean result = (Boolean) result0;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // A failed copy only dismisses the dialog; nothing is shown to the user.
        if (result) {
            Context context = this.context;
            // Scanning the copied file lets media apps list it.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(targetPath))));

            Toast toast = UiUtils.makeToastWithText(context,
                    context.getString(R.string.saved_path, targetPath),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    protected final void onPreExecute() {
        // The dialog exists only when showProgress was set, which is why the dismiss paths check
        // for null.
        if (showProgress) {
            progressDialog = UiUtils.createProgressDialog(context);
            progressDialog.setMessage(context
                    .getString(R.string.saving_file));
            progressDialog.show();
        }
    }
}
