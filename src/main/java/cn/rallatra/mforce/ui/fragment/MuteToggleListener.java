/*
 * After a dialog confirm, updates an attachment's status in the database, refreshes the chat list
 * and starts the download.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.mforce.logic.db.MsgFile;

final class MuteToggleListener implements DialogInterface.OnClickListener {
	final ChatFragment chat;
	final int mode;
	final long messageId;
	final String sessionId;
	final String detail;

	MuteToggleListener(ChatFragment fragment, int m, long id, String session, String det) {
		chat = fragment;
		mode = m;
		messageId = id;
		sessionId = session;
		detail = det;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Mode 0 updates only the thumbnail status, and any other mode sets the file status to 1.
		// The same mode is passed to downloadAttachment.
		if (mode == 0) {
			MsgFile.updateThumbStatus(chat.context, messageId);
		} else {
			MsgFile.updateStatus(chat.context, messageId, 1);
		}
		chat.adapter.notifyDataSetChanged();
		ChatFragment.downloadAttachment(chat, sessionId, messageId, mode, detail);
	}
}
