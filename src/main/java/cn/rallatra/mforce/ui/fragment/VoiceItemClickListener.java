/*
 * Handles a tap on a voice row while the network is available. It reads the tapped row's cursor
 * and, for a downloaded clip, toggles playback and resets the attachment state. The list refreshes
 * after every tap while online, whatever the row type.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.Cursor;
import android.view.View;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.common.bubble.MusicPlayerImageView;
import cn.soldalix.mforce.R;

final class VoiceItemClickListener implements View.OnClickListener {
	final ChatFragment outer;

	VoiceItemClickListener(ChatFragment fragment) {
		outer = fragment;
	}

	@Override
	public final void onClick(View clickedView) {
		if (NetworkUtils2.isNetworkAvailable(outer.context)) {
			// selectedPosition is one less than the tapped view's list position, while the row is
			// read at the full position.
			int targetPos = outer.listView.getPositionForView(clickedView) - 1;
			outer.selectedPosition = targetPos;
			int itemPos = outer.listView.getPositionForView(clickedView);
			Cursor targetCursor = (Cursor) outer.listView.getItemAtPosition(itemPos);
			String pendingText = targetCursor.getString(1);
			int msgType = targetCursor.getInt(4);
			int direction = targetCursor.getInt(3);
			String mediaPath = MessageCursorHelper.getMediaPath(targetCursor);
			switch (msgType) {
				case 1:
					int progress = MessageCursorHelper.getProgress(targetCursor);
					// A clip plays only when column 4 is 1, the media path is non-empty, progress
					// is 100 and the file exists.
					if (!StringUtil.isEmpty(mediaPath) && progress == 100 && FileUtil.fileExists(mediaPath)) {
						int status = MessageCursorHelper.getVoiceFlag(targetCursor);
						long fileSize = 0L;
						// Tapping a clip other than the pending one calls resetPlaying first.
						if (outer.pendingText != null && !outer.pendingText.equals(pendingText)) {
							ChatFragment.resetPlaying(outer);
						}
						outer.pendingText = pendingText;
						outer.draftKey = mediaPath;
						outer.voiceIcon = (MusicPlayerImageView) clickedView.findViewById(R.id.image_chatvoice_chat_item_voice);
						fileSize = MessageCursorHelper.getFileSize(targetCursor);
						// Playback toggles only when column 11 is 1 and column 3 is 1 or 0.
						if (direction == 1) {
							if (status == 1) {
								outer.togglePlaying();
								ChatFragment.resetAttachmentState(outer, fileSize);
							}
						} else if (direction == 0 && status == 1) {
							outer.togglePlaying();
							ChatFragment.resetAttachmentState(outer, fileSize);
						}
					}
					break;
			}
			outer.adapter.notifyDataSetChanged();
		}
	}
}
