/*
 * Handles a tap on an option row, handing the OptionItem's index to the listener and dismissing
 * when it returns true or no listener is set.
 */
package cn.rallatra.mforce.ui.view;

import android.view.View;
import android.widget.AdapterView;

final class OptionClickListener implements AdapterView.OnItemClickListener {
    final OptionsDialogBuilder builder;

    OptionClickListener(OptionsDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean shouldDismiss = true;
        if (builder.listener != null) {
            // Every adapter row is an OptionItem whose index comes from addItems, not from the
            // list position.
            final Object object = parent.getItemAtPosition(position);
            final OptionItem temp = (OptionItem) object;
            shouldDismiss = builder.listener.onDialogItemClick(builder, temp.index);
        }

        if (shouldDismiss) {
            builder.dialog.dismiss();
        }
    }
}
