/*
 * Fills the order history rows from ShortRecord items. Each row shows the remark, the code and a
 * month-and-day date made from the unit field, in a layout with three text views. createHolder
 * supplies the OrderHistoryViewHolder that initViews and bindView cast to.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.logic.ShortRecord;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.common.itemgrouplist.ItemViewHolder;
import cn.rallatra.mforce.widget.common.itemgrouplist.ObjectGroupAdapter;
import cn.soldalix.mforce.R;

final class OrderHistoryAdapter extends ObjectGroupAdapter<ShortRecord> {

	public OrderHistoryAdapter(Context context) {
		super(context);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.order_history_item;
	}

	@Override
	protected final void bindView(int position, ItemViewHolder holder) {
		ShortRecord info = getItem(position);
		// Null remark and code fields show as empty text.
		holder.primaryText.setText(info.remark != null ? info.remark : "");
		holder.secondaryText.setText(info.code != null ? info.code : "");
		getContext();
		((OrderHistoryViewHolder) holder).centerText.setText(TimeFormatUtil.formatMonthDayMillis(Long.valueOf(info.unit)));
	}

	@Override
	protected final void initViews(View view, ItemViewHolder holder) {
		// The cast holds because createHolder returns an OrderHistoryViewHolder.
		OrderHistoryViewHolder vh = (OrderHistoryViewHolder) holder;
		vh.primaryText = (TextView) view.findViewById(R.id.widget_form_item_key);
		vh.secondaryText = (TextView) view.findViewById(R.id.widget_form_item_value);
		vh.centerText = (TextView) view.findViewById(R.id.widget_form_item_center);
	}

	@Override
	protected final ItemViewHolder createHolder() {
		return new OrderHistoryViewHolder();
	}

}
