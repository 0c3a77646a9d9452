/*
 * Binds plain strings to form-item rows with the arrow hidden. ItemHolder keeps the views looked
 * up in createView so bindView can reuse them.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class TextItemAdapter extends ListBaseAdapter {

	public TextItemAdapter(Context context) {
		super(context);
	}
	
	@Override
	public final View createView(ViewHolder viewholder, ViewGroup parent, int position) {
		ItemHolder itemholder = (ItemHolder) viewholder;
		LayoutInflater inflater = getInflater();
		View view = inflater.inflate(R.layout.widget_form_item, parent, false);
		itemholder.childContainer = view.findViewById(R.id.widget_child_container);
		itemholder.keyText = (TextView) view.findViewById(R.id.widget_form_item_key);
		// The shared form-item layout includes an arrow view, which this adapter always hides.
		View view2 = view.findViewById(R.id.widget_form_item_arrow);
		view2.setVisibility(View.GONE);
		return view;
	}

	@Override
	public final ViewHolder newHolder() {
		return new ItemHolder();
	}

	@Override
	public final void bindView(ViewHolder viewholder, Object obj, int position) {
		ItemHolder itemholder = (ItemHolder) viewholder;
		// Items must be Strings; any other type throws ClassCastException here.
		String s = (String) obj;
		itemholder.keyText.setText(s);
		int i = getCount();
		View view = itemholder.childContainer;
		// The divider call gets the item count plus one, so with three items it receives 4 as the
		// total while positions run from 0 to 2.
		UiUtils.setItemDivider(view, position, i + 1);
	}
}
