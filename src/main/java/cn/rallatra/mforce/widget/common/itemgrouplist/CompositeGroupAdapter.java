/*
 * Joins several sections, each with its own list adapter, into one list. setSections records each
 * section's cumulative end offset and the total row count. locate turns a list position into a
 * section index and a position inside that section, and item, id and view calls are handed to that
 * section's adapter. getView then passes the row to a decorate hook chosen by the row's place in
 * its section, and subclasses override those hooks to style it. Offsets and count are snapshots
 * taken in setSections, so a section whose item count changes needs another setSections call.
 */
package cn.rallatra.mforce.widget.common.itemgrouplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class CompositeGroupAdapter extends BaseAdapter {
    private List<GroupSection> sections;
    /**
     * Total rows across all sections, fixed when setSections runs.
     */
    private int count;
    /**
     * Cumulative end positions: sections of 3, 2 and 4 rows give {3, 5, 9}.
     */
    private int[] offsets;
    private LayoutInflater inflater;

    public CompositeGroupAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    // maps a list position to {section index, position inside that section}
    private int[] locate(int position) {
        // Example with offsets {3, 5, 9} and position 4: 4 >= 3 makes idx 1 and rp 3, then 4 < 5
        // gives p = 1, so the result is {1, 1}. A position at or past the last offset never
        // reaches the else branch and yields idx equal to the section count with p 0.
        int[] offsets = this.offsets;
        int len = offsets.length;
        int idx = 0;
        int p = 0;
        int rp = 0;
        for (int i = 0; i < len; ++i) {
            int b = offsets[i];
            if (position >= b) {
                ++idx;
                rp = b;
            } else {
                p = position - rp;
                break;
            }
        }
        return new int[] { idx, p };
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] po = locate(position);
        return sections.get(po[0]).getAdapter().getItem(po[1]);
    }

    @Override
    public long getItemId(int position) {
        int[] po = locate(position);
        return sections.get(po[0]).getAdapter().getItemId(po[1]);
    }

    /**
     * Default path with no wrapping; subclasses may override it to wrap the section's row.
     */
    protected View getSectionView(GroupSection group, int position, View convertView, ViewGroup parent) {
        return group.getAdapter().getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] po = locate(position);
        GroupSection group = sections.get(po[0]);
        int sectionPos = po[1];
        View ret = getSectionView(group, sectionPos, convertView, parent);
        int cnt = group.getAdapter().getCount();
        // In a 3-row section, row 0 goes to decorateFirst, row 1 to decorateMiddle and row 2 to
        // decorateLast. A 1-row section goes to decorateSingle. First and single also receive the
        // overall list position, so a subclass can treat list row 0 differently.
        return sectionPos == 0 ? ((cnt == 1) ? decorateSingle(ret, position) : decorateFirst(ret, position)) : sectionPos == --cnt ? decorateLast(ret) : decorateMiddle(ret);
    }

    protected View decorateSingle(View view, int position) {
        return view;
    }

    protected View decorateFirst(View view, int position) {
        return view;
    }

    protected View decorateLast(View view) {
        return view;
    }

    protected View decorateMiddle(View view) {
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Clears each section's data and empties the list given to setSections, since the adapter
     * shares that list. It then resets count and offsets, so locate returns {0, 0}.
     */
    public final void clearSections() {
        if (sections != null) {
            for (GroupSection section : sections) {
                section.clear();
            }
            sections.clear();
        }
        count = 0;
        offsets = new int[0];
    }

    /**
     * The adapter takes over the given list. A null or empty list only zeroes count, leaving the
     * old offsets and sections in place.
     */
    public final void setSections(List<GroupSection> sections) {
        if (sections != null && !sections.isEmpty()) {
            int[] indexs = new int[sections.size()];
            int i = 0;
            int count = 0;

            for (GroupSection section : sections) {
                count += section.getAdapter().getCount();
                indexs[i++] = count;
            }
            this.offsets = indexs;
            this.count = count;

            // Skipped when the same list is passed again; otherwise the sections just counted
            // would be cleared and the list emptied.
            if (this.sections != null && this.sections != sections) {
                for (GroupSection section : this.sections) {
                    section.clear();
                }
                this.sections.clear();
            }
            this.sections = sections;
        } else {
            this.count = 0;
        }
    }
}
