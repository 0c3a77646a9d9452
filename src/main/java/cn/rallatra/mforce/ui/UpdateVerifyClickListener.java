/*
 * On click, compares the downloaded update file at the UpdateDetail path with the expected size,
 * and installs it only when the two match.
 */
package cn.rallatra.mforce.ui;

import android.view.View;

import cn.rallatra.mforce.utils.AppLogger;
import cn.soldalix.mforce.R;

import java.io.File;

final class UpdateVerifyClickListener implements View.OnClickListener{


	final UpdateDetail ud;
	
	UpdateVerifyClickListener(UpdateDetail updateDetail){
		ud = updateDetail;
	}
	
	@Override
	public final void onClick(View v) {
		File f = new File(ud.filePath);
		// A missing or truncated download is fetched again before installing.
		if(!(f.exists() && f.length() == ud.versionInfo.getFileSize())) {
			// Logs the expected and actual size, using 0 for a missing file. It then shows a
			// notice, restarts the download and updates the title to the download-started state.
			AppLogger.logWarning("UpdateDetail", String.format("download update size mismatch. info: %d, actual: %d, versionCode: %s", ud.versionInfo.getFileSize(), f.exists() ? f.length() : 0L, String.valueOf(ud.versionInfo.getBuildCount())));
		    ud.showToastRes(R.string.update_detail_err_damaged_redownloading);
		    ud.startDownload(ud.versionInfo);
		    ud.updateTitle(UpdateDetail.DOWNLOAD_STATED);
		}
		else {
			ud.installApk();
		}
		
	}


}
