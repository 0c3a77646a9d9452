/*
 * A MessageListAdapter that SearchFilter can narrow. It keeps the complete list so that filtered
 * views can be swapped in and later undone.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import cn.rallatra.mforce.logic.message.SchoolInfo;
import cn.rallatra.mforce.ui.adapter.MessageListAdapter;

import java.util.List;

public final class SearchAdapter extends MessageListAdapter implements Filterable {

    private SearchFilter filter;

    List<? extends SchoolInfo> items2;

    List<? extends SchoolInfo> filteredItems;

    public SearchAdapter(Context context, String schoolId) {
        super(context, schoolId);
    }

    @Override
    public final void setItemList(List<? extends SchoolInfo> list) {
        super.setItemList(list);

        // items2 is the complete list that SearchFilter searches and restores, so it is updated
        // only by this public path.
        items2 = list;
    }

    // 只显示过滤结果，不替换完整列表
    final void setDisplayedItems(List<? extends SchoolInfo> list) {
        // Changes only what the list shows, so items2 still holds the full list for later
        // searches.
        super.setItemList(list);
    }

    public final SearchFilter getSearchFilter() {
        if (filter == null) {
            filter = new SearchFilter(this);
        }
        return filter;
    }

    @Override
    public final Filter getFilter() {
        return getSearchFilter();
    }
}
