/*
 * Filters a SearchAdapter's complete item list by a text constraint. performFiltering builds a
 * match list, and publishResults either shows that list or restores the full list.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.Filter;

import cn.rallatra.mforce.logic.message.SchoolInfo;

import java.util.ArrayList;
import java.util.List;

final class SearchFilter extends Filter {
    final SearchAdapter owner;

    SearchFilter(SearchAdapter owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        final FilterResults results = new FilterResults();
        // An empty constraint yields null values, which publishResults treats as a request to show
        // the full list again.
        if (constraint.length() <= 0) {
            results.values = null;
            results.count = 0;
        } else {
            List<SchoolInfo> resultList = new ArrayList<SchoolInfo>();

            // 有关键字查询时，把文字包含关键字的内容项加入到列表里
            if (owner.items2 != null && !owner.items2.isEmpty()) {
                for (SchoolInfo item : owner.items2) {
                    // Only items whose group name is "TITLE_CONTENT_ITEM" are searched, and they
                    // match when their org id contains the constraint as a case-sensitive
                    // substring.
                    if("TITLE_CONTENT_ITEM".equals(item.getGroupName())) {
                        String key = item.getOrgId();
                        if (key != null && key.contains(constraint)) {
                            resultList.add(item);
                        }
                    }
                }
            }

            results.values = resultList;
            results.count = resultList.size();
        }

        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        List<? extends SchoolInfo> filteredList = (List<? extends SchoolInfo>) results.values;
        if (owner.filteredItems != null) {
            owner.filteredItems.clear();
        }
        // Null means the search was cleared, so the full list is shown again through setItemList,
        // which also records it as the full list once more.
        if (filteredList == null) {
            // 置空搜索项
            owner.setItemList(owner.items2);
        } else {
            // 填入过滤数据
            owner.filteredItems = filteredList;
            owner.setDisplayedItems(filteredList);
        }
        owner.notifyDataSetChanged();
    }
}
