/*
 * A row view holder that keeps the PageListAdapter whose getItemView created it.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.ui.view.ActivityViewHolder;

public final class ListItemHolder extends ActivityViewHolder {
    final PageListAdapter adapter;

    public ListItemHolder(PageListAdapter adapter) {
        this.adapter = adapter;
    }
}
