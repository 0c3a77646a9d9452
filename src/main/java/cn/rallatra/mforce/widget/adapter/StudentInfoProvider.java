/*
 * Supplies the display fields of each row for PickerItemAdapter's binding. Each getter casts the
 * item to ChatMessage and returns one field, with no shared state. With the loader's columns, the
 * subtitle is userName, the status text is title, the item key is memberUserId, the item id is the
 * last-modify timestamp, and the item state is the parsed status.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.ui.ContactInfo2;

/**
 * 为列表项提供{@link ChatMessage}的显示内容
 */
public final class StudentInfoProvider extends PickerItemAdapter {

	@Override
	public final String getReplyBy(Object data) {
		ChatMessage msg = (ChatMessage) data;
		String senderName = msg.getSenderName();
		if (!StringUtil.isEmpty(senderName)) {
			// A sender name is looked up in findTemplate. An empty name or no match yields null.
			ContactInfo2 contact = findTemplate(senderName);
			if (contact != null) {
				return contact.getName();
			}
		}
		return null;
	}

	@Override
	public final int getReplyCount(Object data) {
		ChatMessage msg = (ChatMessage) data;
		return msg.getUnreadCount();
	}

	@Override
	public final String getContent(Object data) {
		ChatMessage msg = (ChatMessage) data;
		return msg.getUrl();
	}

	@Override
	public final String getStatusText(Object data) {
		ChatMessage msg = (ChatMessage) data;
		return msg.getAvatar();
	}

	@Override
	public final String getSubtitle(Object data) {
		ChatMessage msg = (ChatMessage) data;
		return msg.getNickname();
	}

	@Override
	public final String getItemKey(Object data) {
		ChatMessage msg = (ChatMessage) data;
		return msg.getSummary();
	}

	@Override
	public final long getItemId(Object data) {
		ChatMessage msg = (ChatMessage) data;
		return msg.getTimestamp();
	}

	@Override
	public final String getServerName() {
		// Always null for this list.
		return null;
	}

	@Override
	public final int getItemState(Object data) {
		ChatMessage msg = (ChatMessage) data;
		// AttendanceLoader writes the status column into mediaType, not status.
		// The column is text; a value that is not a number reads as 0, the unset state.
		int status = 0;
		try {
			// Integer.parseInt(null) also throws NumberFormatException, so a missing status gives
			// 0 too. For example, "11" gives 11.
			status = Integer.parseInt(msg.getMediaType());
		} catch (NumberFormatException e) {
		}
		return status;
	}

	@Override
	public final int getItemStatus(Object data) {
		ChatMessage msg = (ChatMessage) data;
		return msg.getType();
	}
}
