/*
 * List adapter that shows each product's name in a row with an optional check box. newHolder and
 * createView give each row a SelectListHolder whose check box is linked to the row's checkable
 * container. bindItem sets the name and divider and, when the adapter is checkable, ticks rows
 * whose info id is among the selected keys.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.android.framework.ui.view.CheckableView;
import cn.rallatra.mforce.logic.db.ProductInfo;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

final class SelectListAdapter extends FormItemAdapter {
	
	private boolean checkable;
	
	/**
	 * Stored as given by setSelectedKeys, not copied, so later changes to the list show on the
	 * next bind; null ticks nothing.
	 */
	private ArrayList<String> selectedKeys;

	public SelectListAdapter(Context context, boolean checkable) {
		super(context);
		this.checkable = checkable;
	}
	
	@Override
	public final View inflateItemView(FormItemHolder holder, ViewGroup parent) {
		
		LayoutInflater inflater = getInflater();
		
		View view = inflater.inflate(R.layout.select_list_item, parent, false);
		
		// The holder must come from newHolder, or this cast fails.
		SelectListHolder listHolder = (SelectListHolder)holder;
		
		// R.id.group must be a CheckableView, since it is cast to one and given the row's check
		// box.
		holder.childContainer = view.findViewById(R.id.group);
		((SelectListHolder)holder).checkBox = (CheckBox) view.findViewById(R.id.check);
		holder.keyView = (TextView) view.findViewById(R.id.text);

		((CheckableView)holder.childContainer).setCheckable(listHolder.checkBox);
		
		return view;
	}

	@Override
	public final ViewHolder newHolder() {
		return new SelectListHolder();
	}
	
	@Override
	public final View createView(ViewHolder holder, ViewGroup parent, int position) {
		return inflateItemView((FormItemHolder) holder, parent);
	}

	@Override
	public final void bindItem(FormItemHolder holder, ProductInfo item, int position) {
		
		holder.keyView.setText(item.getName());
		
		int count = getCount();
		
		UiUtils.setItemDivider(holder.childContainer, position, count + 1);
		
		SelectListHolder listHolder = (SelectListHolder)holder;
		
		if (checkable) {
			listHolder.checkBox.setVisibility(View.VISIBLE);
			
			// Both branches set the checked state, because a reused row would otherwise keep the
			// tick from its previous item.
			if (null != selectedKeys && selectedKeys.contains(item.getInfoId())) {
				listHolder.checkBox.setChecked(true);
			} else {
				listHolder.checkBox.setChecked(false);
			}
		} else {
			listHolder.checkBox.setVisibility(View.GONE);
		}
	}
	
	public final void setSelectedKeys(ArrayList<String> selectedKeys) {
		this.selectedKeys = selectedKeys;
	}
}
