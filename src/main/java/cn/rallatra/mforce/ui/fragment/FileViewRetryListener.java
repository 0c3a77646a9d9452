/*
 * Positive button of the size confirmation dialog shown without Wi-Fi; clicking it starts the
 * download that the dialog held back.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class FileViewRetryListener implements DialogInterface.OnClickListener {
    final FileViewFragment fragment;
    
    FileViewRetryListener(FileViewFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        FileViewFragment f = fragment;
        f.startDownload();
    }
}
