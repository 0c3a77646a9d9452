/*
 * When a voice clip finishes, moves the chat's selected position to the next row that is ready to
 * play and starts that clip. If no such row is found, it clears the play state. Every read
 * repositions the shared chat cursor to selectedPosition.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.Cursor;
import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final ChatFragment chat;

	PlaybackCompletionListener(ChatFragment fragment) {
		chat = fragment;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		synchronized (this) {
			int nextState = -1;
			Cursor cursor = chat.cursor;
			// advance to the next voice message that is ready to play
			do {
				// Example: from position 3, if row 4 has column 16 equal to 0 and row 5 has
				// columns 16 and 11 both equal to 1, the loop stops at 5. Running past the last
				// row also ends it.
				chat.selectedPosition = chat.selectedPosition + 1;
				if (!cursor.moveToPosition(chat.selectedPosition)) {
					break;
				}
				nextState = cursor.getInt(16);
			} while (nextState != 1 || cursor.getInt(11) != 1);
			Cursor loopCursor = chat.cursor;
			int failedState = -2;
			if (loopCursor.moveToPosition(chat.selectedPosition)) {
				failedState = loopCursor.getInt(16);
			}
			// -2 marks a missing row, so playback stops unless the row exists and its column 16 is
			// 1.
			if (failedState == -2 || failedState != 1) {
				chat.clearPlayState();
				chat.adapter.notifyDataSetChanged();
			} else {
				Cursor msgCursor = chat.cursor;
				int msgType = -1;
				if (msgCursor.moveToPosition(chat.selectedPosition)) {
					msgType = msgCursor.getInt(3);
				}
				String mediaPath = MessageCursorHelper.getMediaPath(chat.cursor);
				Cursor textCursor = chat.cursor;
				String pendingText = null;
				if (textCursor.moveToPosition(chat.selectedPosition)) {
					pendingText = textCursor.getString(1);
				}
				// A missing row, a null media path or null column 1 text also stops playback
				// instead of starting a clip.
				if (msgType == -1 || mediaPath == null || pendingText == null) {
					chat.clearPlayState();
					chat.adapter.notifyDataSetChanged();
				} else {
					String currentText = chat.cursor.getString(1);
					long fileSize = MessageCursorHelper.getFileSize(chat.cursor);
					chat.pendingText = pendingText;
					chat.adapter.notifyDataSetChanged();
					ChatFragment.playVoice(chat, mediaPath, chat.voiceIcon);
					ChatFragment.resetAttachmentState(chat, fileSize);
				}
			}
		}
	}
}
