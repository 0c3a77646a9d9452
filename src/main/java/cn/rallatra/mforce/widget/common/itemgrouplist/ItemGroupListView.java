/*
 * ListView that shows grouped sections through a CompositeGroupAdapter. The adapter is built
 * lazily by createAdapter, which subclasses override to change the adapter type. The first
 * setSections call adds a padding header, creates and fills the adapter, and attaches it. Later
 * calls refill the same adapter and notify the list. clear empties the sections and notifies the
 * list.
 */
package cn.rallatra.mforce.widget.common.itemgrouplist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.soldalix.mforce.R;

import java.util.List;

public class ItemGroupListView extends ListView {
    private CompositeGroupAdapter adapter;
    private View headerView;

    public ItemGroupListView(Context context) {
        super(context);
    }

    public ItemGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemGroupListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected CompositeGroupAdapter createAdapter() {
        return new CompositeGroupAdapter(getContext());
    }

    public final void setSections(List<GroupSection> sections) {
        // The header is added only once and before setAdapter runs on the first call; older
        // Android versions reject addHeaderView after an adapter is set.
        if (headerView == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_padding_for_list_widget, this, false);
            // Null data and isSelectable false keep the padding header from being clicked or
            // selected.
            addHeaderView(view, null, false);
            headerView = view;
        }

        if (adapter == null) {
            adapter = createAdapter();
            adapter.setSections(sections);
            setAdapter(adapter);
        } else {
            adapter.setSections(sections);
            // The list is told to re-read count and rows, because setSections alone only updates
            // the adapter's offsets.
            adapter.notifyDataSetChanged();
        }
    }

    public final void clear() {
        // Empties the sections and tells the list, so it lays out no row of the old sections.
        if (adapter != null) {
            adapter.clearSections();
            adapter.notifyDataSetChanged();
        }
    }
}
