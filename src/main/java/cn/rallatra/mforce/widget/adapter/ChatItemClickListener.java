/*
 * Handles taps on chat rows whose view tag holds a message id, acting on the first file the
 * adapter has stored for that id in mediaByMsgId. An image file (type 0) opens the image viewer
 * through the adapter's host. A voice file (type 1) plays only when it is fully downloaded and
 * present on disk. Playback goes through state shared with the adapter: the listener writes
 * playingMsgId, playing, playPath and playingView, and only then calls togglePlay.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.common.bubble.MusicPlayerImageView;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class ChatItemClickListener implements View.OnClickListener {
	/**
	 * Source of the media map, the playback fields and the host; every tap reads from and writes
	 * to this adapter.
	 */
	final ReplyListFragment2 adapter;

	protected ChatItemClickListener(final ReplyListFragment2 replyListFragment2) {
		this.adapter = replyListFragment2;
	}

	@Override
	public final void onClick(View view) {
		String str1 = (String) view.getTag();
		// Does nothing when the tag is empty or the adapter has no media at all.
		if (!StringUtil.isEmpty(str1) && this.adapter.mediaByMsgId != null && !this.adapter.mediaByMsgId.isEmpty()) {
			ArrayList files = (ArrayList) this.adapter.mediaByMsgId.get(str1);
			if ((files != null) && (!files.isEmpty())) {
				// Only the first file of a message is acted on.
				MsgFile msgFile = (MsgFile) files.get(0);
				if ((msgFile != null) && (NetworkUtils2.isMediaReady(view.getContext()))) {
					int i = msgFile.getType();
					String str2 = msgFile.getLocalUri();
					switch (i) {
					case 0:
						WidgetEnvironment widgetEnvironment = adapter.getHost();
						// The row cursor is stored under tag_obj, and column 5 supplies the status
						// given to handleNotEditable.
						Cursor rowCursor = (Cursor) view.getTag(R.id.tag_obj);
						if (rowCursor != null) {
							int j = rowCursor.getInt(5);
							// A failed message (status -14) opens the options dialog instead; the
							// image viewer opens only otherwise.
							if (!adapter.handleNotEditable(str1, j)) {
								Intent intent = ViewImages.createAppImagesIntent(widgetEnvironment.getContext(), widgetEnvironment.getAppId(), str1, msgFile.getId());
								WidgetHelper.startIntentFromWidget(widgetEnvironment, ViewImages.setTitleBarStrategy(ViewImages.enableSave(intent), 9));
							}
						}
						break;
					case 1:
						int k = msgFile.getStatus();
						// Voice plays only with a local path, status 100 and an existing file;
						// otherwise the tap is ignored.
						if ((StringUtil.isEmpty(str2)) || (k != 100) || (!FileUtil.fileExists(str2)))
							break;
						// Tapping another message clears the playing flag first, so togglePlay
						// starts the new voice; a second tap on the playing message stops it.
						if ((adapter.playingMsgId != null) && (!adapter.playingMsgId.equals(str1)))
							this.adapter.playing = false;
						// These three fields are written before togglePlay, so the call runs with
						// this message's id, path and view.
						this.adapter.playingMsgId = str1;
						this.adapter.playPath = str2;
						this.adapter.playingView = ((MusicPlayerImageView) view.findViewById(R.id.image_chatvoice_chat_item_voice));
						// Id saved before playback so the same file can be marked viewed right
						// after.
						long l = msgFile.getId();
						this.adapter.togglePlay();
						// Marks the voice file as listened to.
						MsgFile.markViewed(adapter.getHost().getContext(), l);
					}
				}
			}
		}

	}
}
