/*
 * Supplies the text for message rows: no title, rows disabled, and the message's avatar field used
 * as both content and subtitle. The category name is the nickname; when that is empty, it is the
 * name of the entry findTemplate returns for the summary, or "" when there is none.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.ui.ContactInfo2;

/**
 * 消息标题和内容解析器
 */
public final class MessageTitleResolver extends ItemDataAdapter {

	final MessageListFragment2 owner;

	public MessageTitleResolver(MessageListFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public final String getItemTitle(Object object) {
		return null;
	}

	@Override
	public final boolean isEnabled() {
		return false;
	}
	
	@Override
	public final String getContent(Object object) {
		final ChatMessage message = (ChatMessage) object;
		return message.getAvatar();
	}
	
	@Override
	public final String getCategoryName(ChatMessage message) {
		String msg = message.getNickname();
		if (StringUtil.isEmpty(msg)) {
			msg = "";
			String category = message.getSummary();
			ContactInfo2 categoryItem = findTemplate(category);
			if (categoryItem != null) {
				msg = categoryItem.getName();
			}
		}
		return msg;
	}
	
	@Override
	public final String getSubtitle(ChatMessage message) {
		return message.getAvatar();
	}

}
