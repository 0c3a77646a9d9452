package cn.rallatra.mforce.ui;

import android.view.View;

/**
 * Clicks act only in states 0 and 2, and only once version info is present.
 */
final class UpdateInstallClickListener implements View.OnClickListener{


	final UpdateDetail ud;
	
	UpdateInstallClickListener(UpdateDetail updateDetail){
		ud = updateDetail;
	}
	
	@Override
	public final void onClick(View v) {
		if(( ud.state == 2 ||ud.state == 0 ) && ud.versionInfo != null ) {
		    ud.startDownload(ud.versionInfo);
		}
	}


}
