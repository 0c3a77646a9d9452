/*
 * Adapter for tag choice rows of TagItem objects. Each row shows a name and an icon, and its
 * container is linked to a checkbox. createView inflates and fills a TagSelectHolder, newHolder
 * supplies that holder type, and bindView fills it with one item.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.android.framework.ui.view.CheckableView;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class TagSelectAdapter extends ListBaseAdapter {

    public TagSelectAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewHolder holder, ViewGroup parent, int position) {
        TagSelectHolder h = (TagSelectHolder) holder;
        LayoutInflater inflater = getInflater();
        View view = inflater.inflate(R.layout.tag_select_item, parent, false);
        
        h.container = view.findViewById(R.id.widget_child_container);
        h.nameText = (TextView) view.findViewById(R.id.name);
        h.icon = (ContactIcon) view.findViewById(R.id.icon);
        h.checkBox = (CheckBox) view.findViewById(R.id.check);

        final CheckableView checkableView = (CheckableView) h.container;
        // Links the container to its checkbox, so the list's checked state is shown on the box.
        checkableView.setCheckable(h.checkBox);
        
        return view;
    }

    @Override
    public ViewHolder newHolder() {
        return new TagSelectHolder();
    }

    @Override
    public void bindView(ViewHolder holder, Object item, int position) {
        TagSelectHolder h = (TagSelectHolder) holder;
        TagItem i = (TagItem) item;
        String name = i.getLabel();
        h.nameText.setText(name);
        int counts = getCount();
        h.icon.setImageResource(i.getIconRes());
        // Passes one more than the item count, so the divider helper sees the last real row as not
        // the final one.
        UiUtils.setItemDivider(h.container, position, counts + 1);
    }
    
}
