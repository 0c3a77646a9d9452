/*
 * Supplies grid cells from a list of PanelItem records. Each cell is inflated once from a layout
 * holding an image button and a caption, and its PanelItemHolder is kept as the view's tag so
 * recycled cells skip the lookups. Every bind copies the item's id, image and text onto the cell.
 * The shared clickListener, when set, goes onto every bound button. Items come from setItems;
 * until then the grid reports zero cells.
 */
package cn.rallatra.mforce.widget.common.imfooter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldalix.mforce.R;

import java.util.List;

final class PanelGridAdapter extends BaseAdapter{
	private List<PanelItem> items;
	private Context context;
	final PanelViewPager pager;
	
	View.OnClickListener clickListener;
	
	public PanelGridAdapter(PanelViewPager pager, Context context){
		this.pager = pager;
		this.context = context;
	}
	
	public final void setItems(List<PanelItem> items){
		this.items = items;
	}
	
	@Override
	public final int getCount() {
		// A null list means no items have been set yet, so the grid shows nothing instead of
		// failing.
		return items != null ? items.size() : 0;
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
		PanelItemHolder holder;
		if(convertView == null){
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_panel_item, parent, false);
			holder = new PanelItemHolder();
			convertView.setTag(holder);
			holder.button = (ImageButton) convertView.findViewById(R.id.panel_item_image_btn);
			holder.text = (TextView) convertView.findViewById(R.id.panel_item_text);
			// This tag is written only when the cell is first inflated; a recycled cell keeps the
			// position it was created for.
			holder.button.setTag(position);
		}else{
			holder = (PanelItemHolder) convertView.getTag();
		}
		
		PanelItem item = (PanelItem) getItem(position);
		// The button's view id becomes item.id on each bind, replacing the id from the layout.
		holder.button.setId(item.id);
		holder.button.setImageResource(item.imageRes);
		holder.text.setText(item.text);
		
		// Set clickListener before the grid binds its cells; buttons bound while it was null get
		// no listener until they are bound again.
		if(clickListener != null){
			holder.button.setOnClickListener(clickListener);
		}
		
		return convertView;
	}
}
