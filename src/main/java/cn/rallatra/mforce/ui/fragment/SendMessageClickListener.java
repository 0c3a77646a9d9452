/*
 * When the dialog is clicked, sends an MQTT message built from defaults that carries the chat's
 * pendingDeleteId. It sends through a MessageSender kept on the fragment.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;

final class SendMessageClickListener implements DialogInterface.OnClickListener {
	final ChatFragment chat;

	SendMessageClickListener(ChatFragment fragment) {
		chat = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The sender is created on the first click and reused after that, with a progress dialog
		// as its callback.
		if (chat.resourceHolder == null) {
			chat.resourceHolder = new MessageSender(chat.getActivity(),
					new ProgressDialogCallback(chat.getActivity()));
		}
		MqttMessage deleteMessage = new MqttMessage();
		// Defaults are filled first, so the fixed app id, id, status and type set next take their
		// place.
		NetworkUtils2.fillDefaults(deleteMessage);
		deleteMessage.setAppId("515151");
		deleteMessage.setId(chat.pendingDeleteId);
		deleteMessage.setStatus("d");
		deleteMessage.setType("3002");
		chat.resourceHolder.sendAndNotify(deleteMessage, false);
	}
}
