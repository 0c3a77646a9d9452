/*
 * When the dialog is clicked, builds an image message for the chat's contact from the stored id
 * and passes it to requestSend.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.mforce.logic.TimedLabel;

final class ResendDialogListener implements DialogInterface.OnClickListener {
	final ChatFragment chat;
	final String messageId;

	ResendDialogListener(ChatFragment fragment, String id) {
		chat = fragment;
		messageId = id;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		TimedLabel refreshedMessage = ChatFragment.createImageMessage(chat, chat.contactId, messageId);
		ChatFragment.requestSend(chat, refreshedMessage);
	}
}
