/*
 * Data contract for a member grid: count, items, per-position view type, view creation, and the
 * full list of data view types. That list decides which types MemberGridAdapter2 treats as
 * selectable.
 */
package cn.rallatra.mforce.widget.common.membergrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface MemberGridItem {
    public abstract View getView(View convertView,
                                 LayoutInflater layoutInflater, ViewGroup parent, int position);

    public abstract int getItemViewType(int position);

    public abstract Object getItem(int position);

    public abstract int getCount();

    public abstract int[] getViewTypes();
}
