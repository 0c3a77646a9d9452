/*
 * Supplies display text for plan and log messages. The subtitle is the nickname; when that is
 * empty it is the name of the template found for the summary, or an empty string if no template is
 * found. Content and summary both return the avatar field, items have no title, and isEnabled
 * reports false.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.ui.ContactInfo2;

public final class PlanItemAdapterHelper extends ItemDataAdapter {
	final PlanLogListFragment fragment;
	public PlanItemAdapterHelper(PlanLogListFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final String getSubtitle(ChatMessage item) {
		String name = item.getNickname();
		if (StringUtil.isEmpty(name)) {
			ContactInfo2 c = findTemplate(item.getSummary());
			name = c != null ? c.getName() : "";
		}
		return name;
	}
	@Override
	public final String getItemTitle(Object item) {
		return null;
	}
	@Override
	public final boolean isEnabled() {
		return false;
	}
	@Override
	public final String getContent(Object item) {
		ChatMessage msg = (ChatMessage) item;
		return msg.getAvatar();
	}
	@Override
	public final String getSummary(ChatMessage item) {
		return item.getAvatar();
	}
}
