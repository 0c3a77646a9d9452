/*
 * Wraps the confirm listener of the dialog built by UiUtils.createConfirmDialog. If the context
 * implements DialogCallback, it can veto the positive button and is told when the dialog is
 * dismissed.
 */
package cn.rallatra.mforce.utils;

import android.content.Context;
import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
	private Context context;
	private DialogInterface.OnClickListener listener;
	
	ConfirmDialogListener(Context context, DialogInterface.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only the positive button is forwarded, and any other button value is ignored here.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (context instanceof DialogCallback) {
				// A true result swallows the confirm, so the wrapped listener is not called.
				if (((DialogCallback)context).interceptConfirm(context))
					return;
			}
			listener.onClick(dialog, which);
		}
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (context instanceof DialogCallback) {
			((DialogCallback)context).onDialogDismissed(context);
		}
	}
}
