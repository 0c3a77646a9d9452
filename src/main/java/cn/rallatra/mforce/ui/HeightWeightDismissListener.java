/*
 * Dismiss listener for HeightWeightFragment's confirm dialog. It holds the fragment, and its
 * onDismiss body is empty.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

final class HeightWeightDismissListener implements DialogInterface.OnDismissListener {
    final HeightWeightFragment fragment;

    HeightWeightDismissListener(HeightWeightFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        
    }
}
