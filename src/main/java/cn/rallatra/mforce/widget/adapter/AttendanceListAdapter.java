/*
 * Binds the child rows of a grouped, expandable attendance list. Each child is a ChatMessage, and
 * the group list goes to the base adapter. Every bind runs the base binding first and then two
 * binders that share one context and one StudentInfoProvider.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.ui.adapter.SectionedExpandableAdapter;

/**
 * 分组列表的适配器，子项通过{@link StudentInfoProvider}绑定
 */
final class AttendanceListAdapter extends
		SectionedExpandableAdapter {
	/**
	 * Supplies the row text for both binder calls; the fragment creates it once and reuses it
	 * across reloads.
	 */
	private StudentInfoProvider provider;
	private Context context;

	public AttendanceListAdapter(
			Context context, final ArrayList groups,
			StudentInfoProvider provider) {
		super(context, groups);
		this.provider = provider;
		this.context = context;
	}

	@Override
	protected final void bindChildView(final View view,
			MessageHolder holder, Object group, Object child,
			int groupPosition, int childPosition) {
		super.bindChildView(view, holder, group, child, groupPosition,
				childPosition);

		// Each child in the groups must be a ChatMessage; any other type throws ClassCastException
		// here.
		final ChatMessage chatMessage = (ChatMessage) child;
		ListWidgetBase.bindItemView(context, holder, provider,
				chatMessage);
		ItemViewBinder.bind(context, holder, provider, chatMessage);
	}
}
