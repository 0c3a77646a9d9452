/*
 * Handles the finish button of the APK download dialog. It closes the dialog and finishes the
 * DownloadApk activity.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

final class DownloadApkFinishListener implements DialogInterface.OnClickListener {
	final DownloadApk downloadApk;
	
	DownloadApkFinishListener(DownloadApk downloadApk) {
		this.downloadApk = downloadApk;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		downloadApk.dismissUpdateDialog();
        downloadApk.finish();
	}
}
