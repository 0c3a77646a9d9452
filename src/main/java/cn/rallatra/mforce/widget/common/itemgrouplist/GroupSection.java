/*
 * One section of a grouped list: its adapter plus a clear hook.
 */
package cn.rallatra.mforce.widget.common.itemgrouplist;

public interface GroupSection {
    ClearableListAdapter getAdapter();

    void clear();
}
