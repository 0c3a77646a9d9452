/*
 * List adapter for popup menus that keeps items in its own list and inflates one title row per
 * item, reusing rows through a holder stored in the view tag. Filling a row is left to
 * bindViewHolder, which does nothing here, so subclasses supply the text.
 */
package cn.rallatra.mforce.widget.base.popupmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> items;
    private LayoutInflater inflater;

    public PopupMenuAdapter(Context context) {
        this.context = context;
        items = new ArrayList<T>();
        inflater = LayoutInflater.from(context);
    }

    public final void clear() {
        items.clear();
    }

    protected void bindViewHolder(PopupMenuViewHolder viewHolder, int position) {

    }

    public final void addItems(List<T> items) {
        // Copies the element references into the internal list, so later changes to the passed
        // list do not alter the menu.
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids; every position returns -1.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopupMenuViewHolder holder;
        // New rows get their holder attached as the tag and recycled rows reuse it, so the title
        // lookup happens once per row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popup_menu_list_item,
                    parent, false);
            holder = new PopupMenuViewHolder();
            convertView.setTag(holder);
            holder.title = (TextView) convertView.findViewById(R.id.title);
        } else {
            holder = (PopupMenuViewHolder) convertView.getTag();
        }
        bindViewHolder(holder, position);
        return convertView;
    }
}
