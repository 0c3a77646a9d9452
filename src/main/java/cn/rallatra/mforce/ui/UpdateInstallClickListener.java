/*
 * On click, starts the update download, but only when the UpdateDetail state is failed or not
 * started and version info is present.
 */
package cn.rallatra.mforce.ui;

import android.view.View;

final class UpdateInstallClickListener implements View.OnClickListener{


	final UpdateDetail ud;
	
	UpdateInstallClickListener(UpdateDetail updateDetail){
		ud = updateDetail;
	}
	
	@Override
	public final void onClick(View v) {
		if(( ud.state == UpdateDetail.DOWNLOAD_FAILED ||ud.state == UpdateDetail.DOWNLOAD_NOT_START ) && ud.versionInfo != null ) {
		    ud.startDownload(ud.versionInfo);
		}
	}


}
