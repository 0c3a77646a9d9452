/*
 * Cancel button of the size confirmation dialog. It calls cancel rather than dismiss, so the
 * cancel listener still leaves the viewer.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class FileViewDismissListener implements DialogInterface.OnClickListener {
    final FileViewFragment fragment;
    
    FileViewDismissListener(FileViewFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
