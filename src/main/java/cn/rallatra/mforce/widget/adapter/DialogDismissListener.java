/*
 * Dismiss listener tied to a RecorderPopupController; dismissing the dialog takes no action here.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {

	final RecorderPopupController owner;

	DialogDismissListener(RecorderPopupController owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
	}
}
