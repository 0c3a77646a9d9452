/*
 * Expandable list adapter for the plan and log groups. After the base class binds a row, each
 * child's icon is chosen from its media type, attachment and extra values. Each group header uses
 * the plan section layout and shows a visible add icon.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.ui.adapter.SectionHolder;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class PlanItemListAdapter extends ItemGroupAdapter {
	final PlanLogListFragment fragment;
	private Context context;
	public PlanItemListAdapter(PlanLogListFragment fragment, Context context,
			ArrayList<ChatGroup> objs, ReplyItemAdapter helper) {
		super(fragment, context, objs, helper);
		this.fragment = fragment;
		this.context = context;
	}
	@Override
	protected final void bindChildView(View view, MessageHolder holder,
			Object helper, Object item, int groupPos, int childPos) {
		super.bindChildView(view, holder, helper, item, groupPos, childPos);
		ChatMessage o = (ChatMessage) item;
		String mediaType = o.getMediaType();
		String extra = o.getExtra();
		String att = o.getAttachment();
		// For placeholder rows built in PlanLogListFragment these values are media type "13", the
		// formatted interval start and the interval type.
		int icon = PlanListWidget.getIconResId(mediaType, att, extra);
		holder.icon.setImageResource(icon);
	}
	@Override
	protected final void bindGroupView(SectionHolder holder,
			Object helper, boolean expanded, int position, View convertView) {
		super.bindGroupView(holder, helper, expanded, position, convertView);
		// Group holders must be ShrinkHolder instances here, or this cast throws
		// ClassCastException.
		ShrinkHolder h = (ShrinkHolder) holder;
		h.shrinkIcon.setImageResource(R.drawable.ic_add);
		h.shrinkIcon.setVisibility(View.VISIBLE);
	}
	@Override
	protected final int getGroupLayoutId() {
		return R.layout.list_section_plan_item;
	}
}
