/*
 * Adapter for the service package list. ListBaseAdapter calls newHolder and createView to build a
 * row and fill a ServicePkgViewHolder, then calls bindView to put an item's logo, name,
 * description and availability into it. Only items with status "1" are enabled; the rest show the
 * available-later marker and cannot be picked.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.android.framework.ui.view.CheckableView;
import cn.rallatra.mforce.logic.transport.data.LabeledItem;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.soldalix.mforce.R;

public final class ServicePkgAdapter<T extends LabeledItem> extends ListBaseAdapter {
        
    public ServicePkgAdapter(Context context) {
        super(context);
    }
    
    @Override
    public final boolean isEnabled(int position) {
        // Any status other than "1", null included, disables the row; for example "2" gives false.
        return "1".equals(((LabeledItem) getItem(position)).getStatus());
    }
    
    @Override
    public final View createView(ViewHolder holder, ViewGroup parent,
            int position) {
        ServicePkgViewHolder vh = (ServicePkgViewHolder) holder;
        View view = getInflater().inflate(R.layout.service_pkg_list_item, parent, false);
        vh.icon = (ImageView) view.findViewById(R.id.icon);
        vh.title = (TextView) view.findViewById(R.id.title);
        vh.desc = (TextView) view.findViewById(R.id.desc);
        vh.availableLaterView = view.findViewById(R.id.available_later);
        // The row root is a CheckableView given the inner check control, so the checked state from
        // the list's choice mode appears on that control.
        CheckableView cv = (CheckableView) view;
        Checkable check = (Checkable) view.findViewById(R.id.check);
        cv.setCheckable(check);
        return view;
    }
    
    @Override
    public final ViewHolder newHolder() {
        return new ServicePkgViewHolder();
    }
    
    @Override
    public final void bindView(ViewHolder holder, Object data, int position) {
        ServicePkgViewHolder vh = (ServicePkgViewHolder) holder;
        LabeledItem item = (LabeledItem) data;
        
        ImageDisplay.displayPkgIcon(vh.icon, item.getLogo());
        
        TextView textView = vh.title;
        String title = item.getName();
        // A null name or description becomes an empty string, so each bind overwrites the text
        // left by any earlier item.
        if (title == null) {
            title = "";
        }
        textView.setText(title);
        
        textView = vh.desc;
        String desc = item.getDescription();
        if (desc == null) {
            desc = "";
        }
        textView.setText(desc);
        
        // Same rule as isEnabled: the marker is visible exactly on the rows that cannot be chosen.
        if ("1".equals(item.getStatus())) {
            vh.availableLaterView.setVisibility(View.GONE);
        } else {
            vh.availableLaterView.setVisibility(View.VISIBLE);
        }
    }
        
}
