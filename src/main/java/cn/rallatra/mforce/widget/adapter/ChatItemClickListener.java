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

/**
 * Handles taps on chat rows. The view's tag holds the message id, which is used to look up that
 * message's attached files in mediaByMsgId.
 */
public final class ChatItemClickListener implements View.OnClickListener {
	final ReplyListFragment2 adapter;

	protected ChatItemClickListener(final ReplyListFragment2 paramReplyListFragment2) {
		this.adapter = paramReplyListFragment2;
	}

	@Override
	public final void onClick(View paramView) {
		String str1 = (String) paramView.getTag();
		if (!StringUtil.isEmpty(str1) && this.adapter.mediaByMsgId != null && !this.adapter.mediaByMsgId.isEmpty()) {
			ArrayList localArrayList = (ArrayList) this.adapter.mediaByMsgId.get(str1);
			if ((localArrayList != null) && (!localArrayList.isEmpty())) {
				// Only the first attached file of a message is acted on.
				MsgFile localMsgFile = (MsgFile) localArrayList.get(0);
				// Nothing happens unless NetworkUtils2.isMediaReady returns true for the view's
				// context.
				if ((localMsgFile != null) && (NetworkUtils2.isMediaReady(paramView.getContext()))) {
					int i = localMsgFile.getType();
					String str2 = localMsgFile.getLocalUri();
					switch (i) {
					case 0:
						WidgetEnvironment localWidgetEnvironment = adapter.getHost();
						Cursor localCursor1 = (Cursor) paramView.getTag(R.id.tag_obj);
						// Type 0 needs the row cursor stored under R.id.tag_obj. Without it the
						// tap does nothing.
						if (localCursor1 != null) {
							int j = localCursor1.getInt(5);
							// A failed message (status -14) opens the options dialog instead; the
							// image viewer opens only otherwise.
							if (!adapter.handleNotEditable(str1, j)) {
								Intent localIntent = ViewImages.createAppImagesIntent(localWidgetEnvironment.getContext(), localWidgetEnvironment.getAppId(), str1, localMsgFile.getId());
								WidgetHelper.startIntentFromWidget(localWidgetEnvironment, ViewImages.setTitleBarStrategy(ViewImages.enableSave(localIntent), 9));
							}
						}
						break;
					case 1:
						int k = localMsgFile.getStatus();
						// Playback needs a local path, status 100 and a file that exists on disk.
						// Otherwise the tap is ignored.
						if ((StringUtil.isEmpty(str2)) || (k != 100) || (!FileUtil.fileExists(str2)))
							break;
						// Tapping another message clears the playing flag first, so togglePlay
						// starts the new voice; a second tap on the playing message stops it.
						if ((adapter.playingMsgId != null) && (!adapter.playingMsgId.equals(str1)))
							this.adapter.playing = false;
						this.adapter.playingMsgId = str1;
						this.adapter.playPath = str2;
						this.adapter.playingView = ((MusicPlayerImageView) paramView.findViewById(R.id.image_chatvoice_chat_item_voice));
						long l = localMsgFile.getId();
						this.adapter.togglePlay();
						// Marks the voice file as listened to.
						MsgFile.markViewed(adapter.getHost().getContext(), l);
					}
				}
			}
		}

	}
}
