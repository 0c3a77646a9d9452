/*
 * Wraps one clearable adapter as a group section; clear forwards to the adapter only when one is
 * set.
 */
package cn.rallatra.mforce.widget.common.itemgrouplist;

public final class ItemGroupWrapper implements GroupSection {
    private ClearableListAdapter section;

    public final ClearableListAdapter getAdapter() {
        return section;
    }

    public final void setSection(ClearableListAdapter section) {
        this.section = section;
    }

    public final void clear() {
        if (section != null) {
            section.clear();
        }
    }

}
