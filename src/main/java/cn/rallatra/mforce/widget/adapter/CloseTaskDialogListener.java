/*
 * Routes the close-confirmation dialog buttons back to the owning CloseTaskButton. Disagree sends
 * status "6" and agree sends status "7", each with the matching button label as the reason.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.DialogInterface;

import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

final class CloseTaskDialogListener implements DialogInterface.OnClickListener {

    private CloseTaskButton owner;

    CloseTaskDialogListener(CloseTaskButton owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WidgetEnvironment host = owner.getHost();
        // Any other button, such as a neutral one, does nothing.
        if (which == DialogInterface.BUTTON_NEGATIVE) { // disagree
            Context context = host.getContext();
            owner.sendResult("6", context.getString(R.string.widget_task_close_disagree));
        } else if (which == DialogInterface.BUTTON_POSITIVE) { // agree
            Context context = host.getContext();
            owner.sendResult("7", context.getString(R.string.widget_task_close_agree));
        }
    }
}
