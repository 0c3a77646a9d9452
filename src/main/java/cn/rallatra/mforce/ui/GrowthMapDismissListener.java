/*
 * Dismiss callback for the growth map delete dialog; it keeps the fragment but does nothing on
 * dismissal.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

final class GrowthMapDismissListener implements DialogInterface.OnDismissListener {
    final GrowthMapFragment fragment;
    GrowthMapDismissListener(GrowthMapFragment f) {
        fragment = f;
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}
}
