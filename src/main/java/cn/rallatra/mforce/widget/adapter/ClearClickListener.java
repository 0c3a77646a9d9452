/*
 * Shows a confirmation dialog for clearing the selected members. The dialog is built once, cached
 * on the fragment, and reused until the fragment resets it.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.utils.NetworkUtils2;

final class ClearClickListener implements android.view.View.OnClickListener {
    final ContactSelectorFragment owner;
    ClearClickListener(ContactSelectorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final synchronized void onClick(View v) {
        if (owner.clearDialog == null) {
            owner.clearDialog = NetworkUtils2.buildConfirmDialog(owner.getHost().getContext(),
                    new ClearConfirmListener(this));
        }
        // Shows the dialog only when it is not already open, so repeated taps do not stack
        // dialogs.
        if (owner.clearDialog != null && !owner.clearDialog.isShowing()) {
            owner.clearDialog.show();
        }
    }
}
