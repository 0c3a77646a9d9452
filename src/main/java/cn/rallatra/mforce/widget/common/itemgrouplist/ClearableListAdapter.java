/*
 * A list adapter whose backing data can be emptied with clear.
 */
package cn.rallatra.mforce.widget.common.itemgrouplist;

import android.widget.ListAdapter;

public interface ClearableListAdapter extends ListAdapter {
    void clear();
}
