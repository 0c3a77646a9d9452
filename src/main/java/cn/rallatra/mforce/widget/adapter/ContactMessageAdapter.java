/*
 * Binds contact message rows through the shared group adapter, then replaces the time text of rows
 * in states -12 to -14 with a relative time.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.utils.TimeFormatUtil;

import java.util.ArrayList;

public final class ContactMessageAdapter extends ItemGroupAdapter {
	final ContactMessageFragment2 owner;
	private Context context;

	public ContactMessageAdapter(ContactMessageFragment2 contactMessageFragment,
			Context context, ArrayList<ChatGroup> groups, ReplyItemAdapter itemDate) {
		super(contactMessageFragment, context, groups, itemDate);
		this.owner=contactMessageFragment;
		this.context = context;
	}

	@Override
	protected final void bindChildView(View view, MessageHolder holder, Object groupKey, Object childKey,
			int groupPos, int childPos) {
		// Super binds the row first; the time text set below overwrites what it wrote.
		super.bindChildView(view, holder, groupKey, childKey, groupPos, childPos);
		if (childKey instanceof ChatMessage) {
			int status = this.getCallback().getItemState(childKey);
			if (status == -12 
					|| status == -13
					|| status == -14) {
				long t = this.getCallback().getItemId(childKey);
				// The callback's item id is used as a time in milliseconds; zero or less leaves
				// the text set by super.
				if (t > 0) {
					holder.time.setText(
							TimeFormatUtil.formatRelativeTime(context, t));
				}
			}
		}
	}
}
