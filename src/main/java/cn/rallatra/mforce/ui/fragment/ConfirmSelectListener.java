/*
 * Positive-button handler for the name-conflict dialog. It finishes FileChooserFragment with its
 * current directory path as the result.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class ConfirmSelectListener
    implements DialogInterface.OnClickListener {
    
    final FileChooserFragment fileChooser;
    
    ConfirmSelectListener(FileChooserFragment fileChooser) {
        this.fileChooser = fileChooser;
    }
    

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fileChooser.finishWithPath(fileChooser.getSelectedPath());
    }
    

}
