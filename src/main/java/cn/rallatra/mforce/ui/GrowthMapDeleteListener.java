/*
 * Confirm handler for the growth map delete dialog: it finishes the fragment with an empty
 * "growth_map" extra instead of position JSON, then hides the soft keyboard.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;
import android.content.Intent;

import cn.rallatra.android.framework.util.UiUtil;

final class GrowthMapDeleteListener implements DialogInterface.OnClickListener {
    final GrowthMapFragment fragment;
    GrowthMapDeleteListener(GrowthMapFragment f) {
    	this.fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.putExtra("growth_map", "");
		fragment.finishWithResult(intent);
    	UiUtil.hideSoftInput(fragment.getActivity(), fragment.getView());
    }
}
