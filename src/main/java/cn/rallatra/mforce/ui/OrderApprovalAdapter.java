/*
 * Shows the operator names in OrderApprovalFragment's list as rows with a checkbox and a label,
 * inflating each row from select_list_item.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.android.framework.ui.view.CheckableView;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class OrderApprovalAdapter extends ListBaseAdapter {

	public OrderApprovalAdapter(Context context) {
		super(context);
	}

	@Override
	public final View createView(ViewHolder holder, ViewGroup parent, int position) {
		ApprovalItemViewHolder vh = (ApprovalItemViewHolder) holder;
		// Rows are inflated from the same layout that OrderApprovalFragment uses for its category
		// rows.
		View view = getInflater().inflate(R.layout.select_list_item, parent, false);
		vh.groupView = view.findViewById(R.id.group);
		vh.checkBox = (CheckBox) view.findViewById(R.id.check);
		vh.textView = (TextView) view.findViewById(R.id.text);
		((CheckableView) vh.groupView).setCheckable(vh.checkBox);
		return view;
	}

	@Override
	public final ViewHolder newHolder() {
		return new ApprovalItemViewHolder();
	}

	@Override
	public final void bindView(ViewHolder holder, Object item, int position) {
		ApprovalItemViewHolder vh = (ApprovalItemViewHolder) holder;
		// The adapter's items must be Strings, as loadOperators supplies them, or this cast
		// throws.
		final String text = (String) item;

		vh.textView.setText(text != null ? text : "");
		final int count = getCount();
		// The total passed is one more than the item count; with 3 names, the last row gets
		// position 2 and total 4.
		UiUtils.setItemDivider(vh.groupView, position, count + 1);
	}

}
