/*
 * Adapter for the food week list. It binds each child row through the base adapter, then sets the
 * row icon to the weekday icon for the item's attachment date. The fragment is kept so the binding
 * can reach its host.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.ui.view.ContactIcon;

import java.util.ArrayList;

public final class FoodListAdapter extends ItemGroupAdapter {

	final FoodWeekListFragment fragment;

	public FoodListAdapter(FoodWeekListFragment fragment, Context context,
			ArrayList<ChatGroup> infoGroups, ReplyItemAdapter categoryHelper) {
		super(fragment, context, infoGroups, categoryHelper);
		this.fragment = fragment;
	}

	@Override
	protected final void bindChildView(View view, MessageHolder holder,
			Object childResId, Object obj, int groupPosition, int childPosition) {
		// The base binding runs first, so the weekday icon set below is the last icon applied to
		// the row.
		super.bindChildView(view, holder, childResId, obj, groupPosition,
				childPosition);
		ContactIcon iconView = holder.icon;
		ChatMessage info = (ChatMessage) obj;
		String time = info.getAttachment();
		Context context = fragment.getHost().getContext();

		// The attachment holds the day's date string; getWeekIcon maps it to an icon indexed from
		// Sunday to Saturday.
		iconView.setImageResource(FoodWeekListFragment.getWeekIcon(time));
	}
}
