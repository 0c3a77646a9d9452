/*
 * Holds the ListItem rows and view-type count that DelegatingAdapter reads, and leaves row
 * creation to subclasses through createView.
 */
package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class ItemSource {

    private ArrayList<ListItem> items;

    private int viewTypeCount;

    public abstract View createView(int position, View convertView, ViewGroup parent, int type);

    public final ArrayList<ListItem> getItems() {
        return items;
    }

    public final void setItems(ArrayList<ListItem> items) {
        this.items = items;
    }

    /**
     * An unset list counts as empty, but getItemType and getItems give no such default, so items
     * must be set before rows are asked for.
     */
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    public boolean isHeaderType(int itemType) {
        return false;
    }

    public final int getItemType(int position) {
        return items.get(position).getType();
    }

    public final int getViewTypeCount() {
        return viewTypeCount;
    }

    /**
     * The only way viewTypeCount changes; without this call it stays 0.
     */
    public final void useThreeViewTypes() {
        this.viewTypeCount = 3;
    }
}
