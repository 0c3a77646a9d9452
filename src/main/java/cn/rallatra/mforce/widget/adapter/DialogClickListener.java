/*
 * Dialog button listener tied to a RecorderPopupController; a button click takes no action here.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

final class DialogClickListener implements
		DialogInterface.OnClickListener {

	final RecorderPopupController owner;

	DialogClickListener(RecorderPopupController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
