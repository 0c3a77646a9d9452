/*
 * Supplies list rows that show each ProductInfo's name and marks the row at selectedIndex as
 * selected. Rows are recycled through a ViewHolder stored as the view tag, so only newly inflated
 * rows look up their label.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rallatra.mforce.logic.db.ProductInfo;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * 表盘数据适配器.
 * 
 * 
 */
final class ChartItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ProductInfo> items;
	/**
	 * Changing this does not redraw anything; rows pick up the new value the next time getView
	 * runs.
	 */
	private int selectedIndex = 0;

	public ChartItemAdapter(Context context) {
		this.context = context;

		items = new ArrayList<ProductInfo>();
	}

	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public final void setItems(ArrayList<ProductInfo> items) {
		// Null becomes an empty list; otherwise the given list itself is held, not copied, so
		// outside changes show up on the next refresh.
		this.items = (items == null) ? new ArrayList<ProductInfo>() : items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.linechart_gallery_item, null);
			holder.label = (TextView) convertView.findViewById(R.id.txt_linechart_gridview_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProductInfo info = (ProductInfo) getItem(position);
		holder.label.setText(info.getName());

		// 如果当前选中
		if (selectedIndex == position) {
			holder.label.setSelected(true);
		} else {
			holder.label.setSelected(false);
		}

		return convertView;
	}
}
