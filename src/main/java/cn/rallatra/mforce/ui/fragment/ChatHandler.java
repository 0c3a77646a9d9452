/*
 * Runs chat-screen updates on the handler's thread, picking the work by the message's what code.
 * Codes 1 to 6 each start one refresh or action on the shared ChatFragment state, and any other
 * code is ignored.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.utils.UiUtils;

final class ChatHandler extends Handler {
	final ChatFragment chat;

	ChatHandler(ChatFragment fragment) {
		chat = fragment;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				// Reloads the message cursor, takes the first row's timestamp as the latest
				// message time, then restores the scroll position.
				ChatFragment.reloadCursor(chat, chat.useAltQuery);
				if (chat.cursor != null) {
					if (chat.cursor.moveToFirst()) {
						chat.lastMessageTime = MessageCursorHelper.getTimestamp(chat.cursor);
					}
					ChatFragment.restoreScrollPosition(chat, chat.cursor);
				}
				break;
			case 2:
				// Selecting the position equal to the item count scrolls the list to its end.
				chat.listView.setSelectionFromTop(chat.adapter.getCount(), 0);
				break;
			case 3:
				try {
					ServiceCalls.deleteDataList(new String[]{"515151"});
				} catch (Exception e) {
					AppLogger.logError("ChatFragment", "syncRead error", e);
				}
				break;
			case 4:
				View rootView = chat.getView();
				// The title lives in the fragment's view, so the lookup is skipped once that view
				// is gone. A contact with a null name shows an empty title.
				if (rootView != null) {
					Contact contact = Contact.getContactDetail(chat.context,
							chat.contactId, ChatFragment.currentUserId());
					if (contact != null) {
						chat.chatName = contact.getName();
						chat.avatarUrl = contact.getAvatar();
						String title = chat.chatName != null ? chat.chatName : "";
						UiUtils.setTitleTextOf(rootView, title);
					}
				}
				break;
			case 5:
				chat.updateFooterVisibility();
				break;
			case 6:
				ChatFragment.reloadMessages(chat);
				break;
			default:
				break;
		}
	}
}
