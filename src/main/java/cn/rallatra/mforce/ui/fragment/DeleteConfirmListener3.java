/*
 * Positive-button handler for the delete confirmation dialog; it forwards any click to the
 * fragment's onDeleteConfirmed hook and ignores the dialog and button arguments.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class DeleteConfirmListener3 implements DialogInterface.OnClickListener {

    final MultiTextEditorFragment fragment;

    DeleteConfirmListener3(MultiTextEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.onDeleteConfirmed();
    }
}
