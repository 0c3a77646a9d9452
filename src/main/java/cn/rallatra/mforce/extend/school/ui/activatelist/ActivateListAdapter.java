/*
 * Binds a list of items to key/value rows with an optional crown icon, asking a ListItemProvider
 * for each row's two texts and its crown flag. setItems only swaps the backing list and does not
 * notify, so callers must do that themselves.
 */
package cn.rallatra.mforce.extend.school.ui.activatelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.adapter.BaseListAdapter;
import cn.soldalix.mforce.R;

import java.util.List;

public final class ActivateListAdapter extends BaseListAdapter {
	
	private LayoutInflater inflater;
	private ListItemProvider provider;
	
	private List items;
	
	public ActivateListAdapter(Context context, ListItemProvider provider) {
		this.inflater = LayoutInflater.from(context);
		this.provider = provider;
	}

	@Override
	protected int getDividerRes() {
		return R.drawable.bg_pref_item_divider_normal;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ActivateItemHolder holder = null;
		// A new row is inflated and its holder stored as the view tag, while a recycled row reuses
		// that tag, so every row view passed back here must have come from this method.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_activate_list_item,
					parent, false);
			holder = new ActivateItemHolder();
			convertView.setTag(holder);
			holder.keyView = (TextView) convertView.findViewById(R.id.key);
			holder.valueView = (TextView) convertView
					.findViewById(R.id.value);
			holder.crownView = (ImageView) convertView
					.findViewById(R.id.crown);
		} else {
			holder = (ActivateItemHolder) convertView.getTag();
		}
		
		Object obj = getItem(position);
		
		// Null texts from the provider become empty strings so a recycled row never keeps the
		// previous item's text.
		String name = provider.getKey(obj);
		holder.keyView.setText((name == null) ? "" : name);

		String value = provider.getValue(obj);
		holder.valueView.setText((value == null) ? "" : value);
		
		// GONE rather than INVISIBLE, so an uncrowned row gives up the icon's space.
		holder.crownView.setVisibility(provider.isCrowned(obj) ? View.VISIBLE : View.GONE);

		return convertView;
	}

	public void setItems(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// With no list set the adapter reports zero rows, so the list asks for no items.
		return (null != items) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
