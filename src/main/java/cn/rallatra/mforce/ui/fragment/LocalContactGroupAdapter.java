/*
 * Shows each contact group as a single-line row with its name. The holder made by newHolder is
 * filled in createView and reused in bindView, which casts each item to ConfigIdName.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.logic.ConfigIdName;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

final class LocalContactGroupAdapter extends ListBaseAdapter {

    public LocalContactGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public final View createView(ViewHolder holder, ViewGroup parent, int position) {
        // The cast relies on newHolder returning a GroupViewHolder for every row.
        GroupViewHolder groupHolder = (GroupViewHolder) holder;
        View view = getInflater().inflate(R.layout.group_info_item, parent, false);
        groupHolder.groupView = view.findViewById(R.id.group);
        groupHolder.keyView = (TextView) view.findViewById(R.id.widget_form_item_key);
        return view;
    }

    @Override
    public final ViewHolder newHolder() {
        return new GroupViewHolder();
    }

    @Override
    public final void bindView(ViewHolder holder, Object object, int pos) {
        GroupViewHolder groupHolder = (GroupViewHolder) holder;
        ConfigIdName group = (ConfigIdName) object;
        int count = getCount();
        // Every row gets the single-item background whatever its place in the list, and a null
        // group name is shown as an empty label.
        UiUtils.setSingleItemBackground(groupHolder.groupView);
        String name = group.getConfigName();
        groupHolder.keyView.setText(name != null ? name : "");
    }
}
