/*
 * Handles the exit button of the APK download dialog. It closes the dialog and finishes the
 * DownloadApk activity.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

final class DownloadApkExitListener implements DialogInterface.OnClickListener {
	final DownloadApk downloadApk;
	
	DownloadApkExitListener(DownloadApk downloadApk) {
		this.downloadApk = downloadApk;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		downloadApk.dismissUpdateDialog();
		downloadApk.finish();
	}
}
