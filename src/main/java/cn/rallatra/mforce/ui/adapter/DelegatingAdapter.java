/*
 * Adapter that forwards counting, item lookup, view types, the header test and row creation to an
 * ItemSource, while BaseListAdapter2 adds the grouped backgrounds. The no-argument constructor
 * leaves delegate null, and every forwarded call reads it.
 */
package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

public final class DelegatingAdapter extends BaseListAdapter2 {
    private ItemSource delegate;

    public DelegatingAdapter() {
        super();
    }

    public DelegatingAdapter(ItemSource itemSource) {
        super();
        this.delegate = itemSource;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent, int type) {
        return delegate.createView(position, convertView, parent, type);
    }

    @Override
    protected final boolean isHeaderType(int itemType) {
        return delegate.isHeaderType(itemType);
    }

    @Override
    public final int getCount() {
        return this.delegate.getCount();
    }

    @Override
    public final Object getItem(int position) {
        return this.delegate.getItems().get(position);
    }

    @Override
    public final long getItemId(int position) {
        return -1;
    }

    @Override
    public final int getItemViewType(int position) {
        return delegate.getItemType(position);
    }

    @Override
    public final int getViewTypeCount() {
        return delegate.getViewTypeCount();
    }
}
