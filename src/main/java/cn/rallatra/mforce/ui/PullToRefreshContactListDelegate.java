/*
 * Adapts a pull-to-refresh list to ListViewAccessor. The base class keeps the inner ListView,
 * while empty-view, item-click and adapter calls go to the pull wrapper.
 */
package cn.rallatra.mforce.ui;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.rallatra.mforce.ui.fragment.ListViewAccessor;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

public final class PullToRefreshContactListDelegate extends ListViewAccessor {

    /**
     * listView is the pull wrapper and list is its inner refreshable view, as ContactListFragment
     * passes them.
     */
    public PullToRefreshContactListDelegate(PullToRefreshListView listView, ListView list) {
        super(list);
        this.listView = listView;
    }

    @Override
    public final View getEmptyView() {
        return listView.getEmptyView();
    }

    @Override
    public final void setEmptyView(View view) {
        listView.setEmptyView(view);
        // Clearing the empty view also clears it on the inner list.
        if(view == null) {
        	((EmptyViewMethodAccessor)listView.getRefreshableView()).setEmptyViewInternal(null);
        }
    }

    @Override
    public final void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    @Override
    public final void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * The pull wrapper that the overrides in this class forward to.
     */
    private PullToRefreshListView listView;
}
