/*
 * Renders ScheduleEvent items as key/value rows, with the title as key and the content as value,
 * and with the row's check box hidden. newHolder supplies the WeekPlanItemHolder that createView
 * fills and bindView reads, so the three must stay in step or the casts fail.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.mforce.R;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.android.framework.ui.view.CheckableView;
import cn.rallatra.mforce.logic.transport.data.ScheduleEvent;

final class WeekPlanItemAdapter extends ListBaseAdapter
{
	public WeekPlanItemAdapter(Context context) {
		super(context);
	}

	@Override
	public final View createView(ViewHolder viewHolder, ViewGroup viewGroup,
			int position) {
		WeekPlanItemHolder itemHolder = (WeekPlanItemHolder) viewHolder;
		View view = getInflater().inflate(R.layout.meeting_room_list_item,
				viewGroup, false);
		itemHolder.groupView = view.findViewById(R.id.group);
		itemHolder.checkBox = ((CheckBox) view.findViewById(R.id.check));
		// The hidden check box is still handed to the group view as its checkable target, and the
		// cast below requires the layout's group view to be a CheckableView.
		itemHolder.checkBox.setVisibility(View.GONE);
		itemHolder.keyView = ((TextView) view
				.findViewById(R.id.widget_form_item_key));
		itemHolder.valueView = ((TextView) view
				.findViewById(R.id.widget_form_item_value));
		((CheckableView) itemHolder.groupView)
				.setCheckable(itemHolder.checkBox);
		itemHolder.groupView.setBackgroundResource(R.drawable.bg_pref_item_single);
		return view;
	}

	@Override
	public final ViewHolder newHolder() {
		return new WeekPlanItemHolder();
	}

	@Override
	public final void bindView(ViewHolder viewHolder, Object item,
			int position) {
		WeekPlanItemHolder itemHolder = (WeekPlanItemHolder) viewHolder;
		ScheduleEvent event = (ScheduleEvent) item;
		TextView keyView = itemHolder.keyView;
		String title = event.getTitle();
		// A null title or content shows as empty text, so a recycled row never keeps the previous
		// event's text. Most generated weeks have no content and show an empty value.
		keyView.setText(title != null ? title : "");
		TextView valueView = itemHolder.valueView;
		String content = event.getContent();
		valueView.setText(content != null ? content : "");
	}
}
