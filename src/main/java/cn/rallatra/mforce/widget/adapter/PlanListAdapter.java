/*
 * Draws grouped plan messages. Each child row is bound by the parent adapter first, then its icon
 * is replaced by the resource PlanListWidget.getIconResId picks from the message's media type,
 * attachment and extra, the time and extension columns set by MessageListFragment2. Group rows use
 * list_section_plan_item and always show a visible add icon. The cast in bindGroupView requires
 * the holder made for that layout to be a ShrinkHolder.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.ui.adapter.SectionHolder;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class PlanListAdapter extends ItemGroupAdapter {

	private Context context;
	final MessageListFragment2 owner;

	public PlanListAdapter(MessageListFragment2 owner, Context context,
			ArrayList categoryListList, ReplyItemAdapter itemAdatper) {
		super(owner, context, categoryListList, itemAdatper);
		this.owner = owner;
		this.context = context;
	}

	@Override
	protected final void bindChildView(View view, MessageHolder holder, Object groupEntity, Object itemEntity,
			int groupPosition, int childPosition) {
		super.bindChildView(view, holder, groupEntity, itemEntity, groupPosition, childPosition);
		
		ChatMessage message = (ChatMessage) itemEntity;
		String mime = message.getMediaType();
		String alias = message.getExtra();
		String icon = message.getAttachment();
		int iconResId = PlanListWidget.getIconResId(mime, icon, alias);
		holder.icon.setImageResource(iconResId);
	}

	@Override
	protected final int getGroupLayoutId() {
		return R.layout.list_section_plan_item;
	}

	@Override
	protected final void bindGroupView(SectionHolder holder, Object itemEntity, boolean isExpanded,
			int groupPosition, View convertView) {
		super.bindGroupView(holder, itemEntity, isExpanded, groupPosition, convertView);

		ShrinkHolder sh = (ShrinkHolder) holder;
		sh.shrinkIcon.setImageResource(R.drawable.ic_add);
		sh.shrinkIcon.setVisibility(View.VISIBLE);
	}

}
