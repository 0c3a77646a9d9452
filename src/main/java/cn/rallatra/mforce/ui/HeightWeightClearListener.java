/*
 * Handles the positive button of HeightWeightFragment's delete dialog. It finishes the fragment
 * with an empty "height_info" extra, the same key that carries the JSON on save, and then hides
 * the keyboard.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;
import android.content.Intent;

import cn.rallatra.android.framework.util.UiUtil;

final class HeightWeightClearListener implements DialogInterface.OnClickListener {
    final HeightWeightFragment fragment;

    HeightWeightClearListener(HeightWeightFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent();
        i.putExtra("height_info", "");
        fragment.finishWithResult(i);
        UiUtil.hideSoftInput(fragment.getActivity(), fragment.getView());
    }
}
