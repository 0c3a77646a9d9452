/*
 * Dialog button handler that, whichever button is pressed, sends a delete request with the owner's
 * stored syncKey and syncValue.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

final class RetryDialogListener implements
		android.content.DialogInterface.OnClickListener {
	final ListWidgetBase owner;

	RetryDialogListener(ListWidgetBase owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.owner.sendDeleteRequest(this.owner.syncKey,
				this.owner.syncValue);
	}
}
