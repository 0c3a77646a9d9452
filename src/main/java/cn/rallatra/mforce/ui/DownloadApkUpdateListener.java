/*
 * Handles the update button of the version dialog. It starts the APK download with the URI, size
 * and version from versionInfo, then closes the dialog and finishes the activity.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp.VersionInfo;

final class DownloadApkUpdateListener implements DialogInterface.OnClickListener {
	final DownloadApk downloadApk;
	final VersionInfo versionInfo;

	DownloadApkUpdateListener(DownloadApk downloadApk, VersionInfo versionInfo) {
		this.downloadApk = downloadApk;
		this.versionInfo = versionInfo;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String downloadUri = versionInfo.getDownloadUri();
		long fileSize = versionInfo.getFileSize();
		String currentVersion = versionInfo.getCurrentVersion();
		versionInfo.getBuildCount();
		// The download is started before the dialog is dismissed and the activity finished. This
		// keeps the values read above in use after the screen goes away.
		DownloadApk.startDownload(downloadApk, downloadUri, fileSize, currentVersion);
		downloadApk.dismissUpdateDialog();
        downloadApk.finish();
	}
}
