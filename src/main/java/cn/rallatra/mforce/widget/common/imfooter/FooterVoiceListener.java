package cn.rallatra.mforce.widget.common.imfooter;

import android.view.View;

/**
 * Told of a recorded voice clip and of a tap on the send button. Implementers name these
 * callbacks differently, so each one is a default that hands on to the next name: an
 * implementer overrides the name it uses and the footer reaches it.
 */
public interface FooterVoiceListener {

	/** A voice clip was recorded: its file and its length in seconds. */
	default void onVoiceRecorded(String voicePath, int voiceDuration) {
		// The chain runs onVoiceRecorded, sendAudioFile, onFooterSendMessage; overriding one stops
		// the call from reaching the later names.
		sendAudioFile(voicePath, voiceDuration);
	}

	default void sendAudioFile(String voicePath, int voiceDuration) {
		onFooterSendMessage(voicePath, voiceDuration);
	}

	default void onFooterSendMessage(String voicePath, int voiceDuration) {
	}

	/** The send button was tapped; the text is in the footer's input. */
	default void addFooterItem(View sendButton) {
		// The same chain for the send button: addFooterItem, onSendClick, onSendText.
		onSendClick(sendButton);
	}

	default void onSendClick(View sendButton) {
		onSendText(sendButton);
	}

	default void onSendText(View sendButton) {
	}
}
