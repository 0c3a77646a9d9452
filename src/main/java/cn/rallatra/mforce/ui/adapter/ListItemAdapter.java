/*
 * Stores the item list it is given by reference, so setItems swaps it and clearItems empties the
 * caller's own list. For view type 0, which getItemViewType gives unless overridden, getItemView
 * takes the row from newItemView, binds a WidgetHolder when the row has no tag and passes the item
 * with that holder to bindItem; any other type returns convertView unchanged.
 */
package cn.rallatra.mforce.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.mforce.R;

import java.util.List;

/**
 * List adapter that builds item views per view type; type 0 binds a {@link WidgetHolder}.
 */
public abstract class ListItemAdapter<T extends WidgetHolder> extends BaseListAdapter {
    private LayoutInflater inflater;
    private List items;
    

    public ListItemAdapter(List items, Context context) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public final void setItems(List items) {
        this.items = items;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public final void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    protected final LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list gives null; a position outside a non-null list throws from List.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Default returns null; getItemView calls getTag on whatever this returns, so the row view
     * comes wholly from this method.
     */
    protected View newItemView(View v) {
        return null;
    }
    
    protected void bindItem(Object obj, T holder){
    	
    }

    @SuppressWarnings("unchecked")
	@Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);

        switch (type) {
        case 0:
            view = newItemView(view);
        	WidgetHolder holder = new WidgetHolder();
            // Views are bound only once; a view that already has a tag keeps its holder, and the
            // one just created is dropped.
            if (view.getTag() == null) {
                WidgetHolder.bindActivityViews(view, holder);
                holder.widgetContainer = view.findViewById(R.id.widget_container);
                view.setTag(holder);
            }
            holder = (WidgetHolder) view.getTag();
            // WidgetHolder is final, so T can only be WidgetHolder and this unchecked cast matches
            // whatever holder the tag carries.
            bindItem(getItem(position), (T)holder);
            break;
        }

        return view;
    }
}
