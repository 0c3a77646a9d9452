/*
 * Closes the builder's dialog on click, reading the dialog only when the click happens.
 */
package cn.rallatra.mforce.ui.view;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final OptionsDialogBuilder builder;

    DismissClickListener(OptionsDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(View v) {
        builder.dialog.dismiss();
    }
}
