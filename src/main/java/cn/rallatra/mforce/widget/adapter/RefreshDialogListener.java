/*
 * Dialog button handler that, whichever button is pressed, calls updateMessageState with the
 * session and message ids the owner stored as pending.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

final class RefreshDialogListener implements
		android.content.DialogInterface.OnClickListener {
	final ListWidgetBase owner;

	RefreshDialogListener(ListWidgetBase owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.owner.updateMessageState(this.owner.pendingSessionId,
				this.owner.pendingMessageId);
	}
}
