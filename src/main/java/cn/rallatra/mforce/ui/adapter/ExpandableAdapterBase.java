/*
 * Base for expandable-list adapters: subclasses build group and child rows, and getChildView then
 * sets each child's background from getChildBackgroundRes. The chosen drawable id is stored in the
 * tag_bg tag so recycled rows are restyled only when it changes. Group rows are returned
 * unchanged.
 */
package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import cn.soldalix.mforce.R;

public abstract class ExpandableAdapterBase extends BaseExpandableListAdapter {

    public abstract View getChildItemView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent);

    public abstract View getGroupItemView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent);

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        convertView = getChildItemView(groupPosition, childPosition, isLastChild, convertView,
                parent);
        int bkgResId = -1;
        // The last child of any group except the final one asks for isLastChild false; other
        // children, and every child of the final group, ask for true. With 3 groups, the last
        // child of group 0 gets false while the last child of group 2 gets true.
        if (isLastChild && groupPosition != getGroupCount() - 1) {
            bkgResId = getChildBackgroundRes(groupPosition, childPosition, false);
        } else {
            bkgResId = getChildBackgroundRes(groupPosition, childPosition, true);
        }
        // An override returning 0 or a negative id leaves the row's background untouched.
        if (bkgResId > 0) {
            Integer lastBkgResIdObj = (Integer) convertView.getTag(R.id.tag_bg);
            if (lastBkgResIdObj == null || lastBkgResIdObj.intValue() != bkgResId) {
                int pt = convertView.getPaddingTop();
                int pb = convertView.getPaddingBottom();
                int pl = convertView.getPaddingLeft();
                int pr = convertView.getPaddingRight();
                convertView.setBackgroundResource(bkgResId);
                convertView.setPadding(pl, pt, pr, pb);
                convertView.setTag(R.id.tag_bg, bkgResId);
            }
        }
        return convertView;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        convertView = getGroupItemView(groupPosition, isExpanded, convertView, parent);
        return convertView;
    }

    protected int getChildBackgroundRes(int groupPosition, int childPosition, boolean isLastChild) {
        if (isLastChild) {
            return R.drawable.bg_pref_item_divider;
        }
        return R.drawable.bg_pref_item_divider_none;
    }
}
