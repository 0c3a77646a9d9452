/*
 * Sends request messages through one MessageSender, with this card as its result listener, and
 * ignores the replies because onResult does nothing.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.ResultListener2;

public class BaseCardList extends ReplyAdapterStub implements ResultListener2 {
	private MessageSender requestTask;

	/**
	 * The sender is created on first use and reused until onStart destroys it.
	 */
	public final void sendIgnoringResult(MqttMessage requestMessage) {
		if (this.requestTask == null) {
			this.requestTask = new MessageSender(getHost(), this);
		}
		this.requestTask.sendAndNotify(requestMessage, false);
	}

	@Override
	public final void onResult(MessageSender requestTask, String refId, String payload) {
	}

	@Override
	protected void onStart() {
		// Discards the sender, so the next sendIgnoringResult creates a new one.
		if (requestTask != null) {
			requestTask.destroy();
			requestTask = null;
		}
		super.onStart();
	}

}
