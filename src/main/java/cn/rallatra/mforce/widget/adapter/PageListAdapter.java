/*
 * Backs a list of FootItem rows: setItems swaps in the list, getCount and getItem read it, and
 * getItemView inflates or recycles a row and binds it. Binding runs ListWidgetBase.bindItemView
 * and then ItemViewBinder.bind, both given the ItemDataProvider passed at construction. The list
 * starts null, which reads as empty until setItems is called.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.ui.adapter.BaseListAdapter;
import cn.rallatra.mforce.ui.adapter.FootItem;
import cn.rallatra.mforce.ui.view.ActivityViewHolder;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class PageListAdapter extends BaseListAdapter {

    private ItemDataProvider dataSource;
    private ArrayList<FootItem> items;
    private Context context;
    private LayoutInflater inflater;

    public PageListAdapter(final WidgetEnvironment env, ItemDataProvider dataSource) {
        this.dataSource = dataSource;
        items = null;
        context = env.getContext();
        inflater = LayoutInflater.from(env.getContext());
    }

    @Override
    public final View getItemView(int position, View convertView, ViewGroup parent) {
        ListItemHolder vh;
        // A new row gets a fresh holder stored as its tag; a recycled row reuses that tag, so a
        // convertView not made here would fail the cast.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_msg_list_item_normal,
                    parent, false);
            vh = new ListItemHolder(this);
            ActivityViewHolder.bindActivityViews(convertView, vh);
            // The icon is made visible only when the row is created, not on reuse.
            vh.icon.setVisibility(View.VISIBLE);
            convertView.setTag(vh);
        } else {
            vh = (ListItemHolder) convertView.getTag();
        }
        FootItem fi = (FootItem) getItem(position);
        bindView(vh, fi);

        return convertView;
    }

    protected void bindView(ListItemHolder vh, FootItem fi) {
        ListWidgetBase.bindItemView(context, vh, dataSource, fi);
        ItemViewBinder.bind(context, vh, dataSource, fi);
    }

    /**
     * Keeps the list reference as given; the caller must call notifyDataSetChanged afterwards, as
     * PageListHandler does.
     */
    public final void setItems(ArrayList<FootItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int index) {
        return items == null ? null : items.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The id is the position itself, e.g. the third row gets id 2.
        return index;
    }
}
