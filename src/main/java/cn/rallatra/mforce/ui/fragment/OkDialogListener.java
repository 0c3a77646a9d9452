/*
 * Positive-button listener for the gift-card dialog; a click closes its owning fragment through
 * closeWithoutResult, which returns no result data.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class OkDialogListener implements DialogInterface.OnClickListener {

        final GiftCardEditorFragment owner;

        OkDialogListener(GiftCardEditorFragment owner) {
                this.owner = owner;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
                owner.closeWithoutResult();
        }

}
