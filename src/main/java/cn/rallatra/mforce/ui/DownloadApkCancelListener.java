/*
 * Handles the cancel button of the APK download dialog. It closes the dialog and cancels the
 * running download with a short toast, then finishes the DownloadApk activity.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.DialogInterface;

import cn.rallatra.mforce.logic.ApkDownloadManager;
import cn.rallatra.mforce.ui.base.ToastActivity;
import cn.soldalix.mforce.R;

final class DownloadApkCancelListener implements DialogInterface.OnClickListener {
	final DownloadApk downloadApk;
	
	DownloadApkCancelListener(DownloadApk downloadApk) {
		this.downloadApk = downloadApk;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		downloadApk.dismissUpdateDialog();

		Context context = downloadApk.getApplicationContext();
        ApkDownloadManager dm = ApkDownloadManager.getInstance(context);
        // Both the cancel and the toast are skipped when no manager instance is returned. The cast
        // assumes DownloadApk is a ToastActivity.
        if (null != dm) {
        	dm.cancelDownload();
        	((ToastActivity) downloadApk).showShortToast(R.string.download_apk_cancelled);
        }

        downloadApk.finish();
	}
}
