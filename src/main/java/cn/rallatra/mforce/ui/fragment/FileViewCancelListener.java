/*
 * Runs when the size confirmation dialog is cancelled, by back or by its Cancel button, and leaves
 * the viewer through the activity's back handling.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;

final class FileViewCancelListener implements DialogInterface.OnCancelListener {
    final FileViewFragment fragment;
    
    FileViewCancelListener(FileViewFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onCancel(DialogInterface arg0) {
        Activity activity = fragment.getActivity();
        activity.onBackPressed();
    }
}
