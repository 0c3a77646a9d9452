/*
 * Supplies views for the rows that the wrapper does not take from the data adapter, keyed by
 * position and view type (0 header, 1 footer).
 */
package cn.rallatra.mforce.widget.common.membergrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface MemberGridViewFactory {
    public abstract View getView(int position, int viewType, View convertView,
                                 LayoutInflater inflater, ViewGroup parent);
}
