/*
 * When a dialog button is pressed, passes the stored message id and text to
 * ChatFragment.requestResend. It does not check which button was pressed.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class DeleteMessageListener implements DialogInterface.OnClickListener {
	final ChatFragment chat;
	final long messageId;
	final String text;

	DeleteMessageListener(ChatFragment fragment, long id, String s) {
		chat = fragment;
		messageId = id;
		text = s;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ChatFragment.requestResend(chat, messageId, text);
	}
}
