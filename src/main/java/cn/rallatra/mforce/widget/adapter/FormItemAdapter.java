/*
 * List adapter for form rows that follows ListBaseAdapter's holder pattern. newHolder and
 * createView inflate a row and keep its views in a FormItemHolder, and bindView fills them from a
 * ProductInfo. Each row shows the item name and, when the map given to setGroupedItems has a
 * non-empty list under the item's info id, the size of that list.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.logic.db.ProductInfo;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FormItemAdapter extends ListBaseAdapter {

	/**
	 * Maps an info id to the items grouped under it; only each list's size is shown. May be null
	 * until setGroupedItems is called.
	 */
	private HashMap<String, ArrayList<ProductInfo>> groupedItems;

	public FormItemAdapter(Context context) {
		super(context);
	}

	@Override
	public View createView(ViewHolder holder, ViewGroup parent, int position) {
		return inflateItemView((FormItemHolder) holder, parent);
	}

	/**
	 * Holds the row's container, key and value views so that bindItem can reach them without
	 * further lookups.
	 */
	public View inflateItemView(FormItemHolder holder, ViewGroup parent) {
		View view = getInflater().inflate(R.layout.widget_form_item, parent, false);
		holder.childContainer = view.findViewById(R.id.widget_child_container);
		holder.keyView = (TextView) view.findViewById(R.id.widget_form_item_key);
		holder.valueView = (TextView) view.findViewById(R.id.widget_form_item_value);
		return view;
	}

	@Override
	public ViewHolder newHolder() {
		return new FormItemHolder();
	}

	@Override
	public void bindView(ViewHolder holder, Object obj, int position) {
		bindItem((FormItemHolder) holder, (ProductInfo) obj, position);
	}

	public void bindItem(FormItemHolder holder, ProductInfo item, int position) {
		holder.keyView.setText(item.getName());
		String key = item.getInfoId();
		// With a map {"a": [x, y]}, an item whose info id is "a" shows "2". An empty list, a
		// missing key or a null map hide the count.
		if (groupedItems != null && groupedItems.containsKey(key)) {
			int count = groupedItems.get(key).size();
			if (count > 0) {
				holder.valueView.setVisibility(View.VISIBLE);
				holder.valueView.setText(String.valueOf(count));
			} else {
				// INVISIBLE rather than GONE keeps the value's space, so row layouts stay aligned
				// whether or not a count is shown.
				holder.valueView.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.valueView.setVisibility(View.INVISIBLE);
		}

		int count = getCount();
		// Uses the row position and the adapter's total count so UiUtils can choose the divider
		// for first, middle or last rows.
		UiUtils.setItemDivider(holder.childContainer, position, count);
	}

	/**
	 * Stores the map as given. Rows bound after this call use it.
	 */
	public final void setGroupedItems(HashMap<String, ArrayList<ProductInfo>> items) {
		this.groupedItems = items;
	}

}
