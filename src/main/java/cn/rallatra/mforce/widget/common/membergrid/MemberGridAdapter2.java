/*
 * BaseAdapter that forwards count, items, view types and views to the MemberGridItem given to
 * setDataSource. While none is set, the count is 0 and the type is 2. isSelectableType tells
 * MemberGridWrapperAdapter which view types are data rows; the type list is taken from the data
 * source on the first call and kept.
 */
package cn.rallatra.mforce.widget.common.membergrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class MemberGridAdapter2 extends BaseAdapter {

    private MemberGridItem dataSource;
    private LayoutInflater inflater;
    private int[] selectableTypes;

    public MemberGridAdapter2(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public final void setDataSource(MemberGridItem dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * If getViewTypes returns {2, 5}, types 2 and 5 are selectable and the extra-row types 0 and 1
     * are not. With no data source, only type 2 counts.
     */
    public final boolean isSelectableType(int viewType) {
        boolean selectable = false;
        if (this.dataSource != null) {
            // Filled once from whichever source is set at the first call; setDataSource leaves it
            // unchanged.
            if (this.selectableTypes == null) {
                this.selectableTypes = this.dataSource.getViewTypes();
            }
            int[] types = this.selectableTypes ;

            int index = 0;

            while (index < types.length) {
                int type = types[index];
                ++index;
                if (type == viewType) {
                    return true;
                }
            }

            return selectable;
        } else {
            if (viewType == 2) {
                selectable = true;
            }

            return selectable;
        }
    }

    @Override
    public final int getCount() {
        return this.dataSource != null ? this.dataSource.getCount() : 0;
    }

    @Override
    public final Object getItem(int position) {
        // Requires a data source to be set.
        return this.dataSource.getItem(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    @Override
    public final int getItemViewType(int position) {
        return this.dataSource != null ? this.dataSource.getItemViewType(position) : 2;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The source's getView takes convertView first and position last, unlike BaseAdapter's
        // order.
        View view = dataSource.getView(convertView, this.inflater, parent, position);
        return view;
    }
}
