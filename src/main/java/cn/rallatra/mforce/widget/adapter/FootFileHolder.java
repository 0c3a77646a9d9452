/*
 * Caches the list view of an inflated link or file section; getView uses this one class for both.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.widget.base.grid.FootFileMediaListView;

final class FootFileHolder {
    
    FootFileHolder(EventListAdapter owner) {
        this.owner = owner;
    }
    FootFileMediaListView fileList;
    final EventListAdapter owner;
}
