/*
 * Base for sectioned list adapters: subclasses build each row for its view type, and getView then
 * gives every non-header row a background chosen by whether the next row starts a new header
 * group. Header rows keep their own background and are reported as disabled through isEnabled and
 * isSelectable. The chosen drawable id is stored in the view's tag_bg tag so recycled rows are
 * restyled only when the id changes.
 */
package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.soldalix.mforce.R;

public abstract class BaseListAdapter2 extends BaseAdapter {

    public abstract View getView(int position, View convertView, ViewGroup parent, int type);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        convertView = getView(position, convertView, parent, type);
        boolean hasItemAfter = !isHeaderType(type);
        if (hasItemAfter) {
            int bkgResId;
            // A row followed by a header row asks for lastInGroup false; any other row, and the
            // final row, asks for true. With types [0,1,1,0,1], position 2 gets false while
            // positions 1 and 4 get true.
            if (position < getCount() - 1) {
                boolean isEndOfHeader = isHeaderType(getItemViewType(position + 1));
                if (isEndOfHeader) {
                    bkgResId = getItemBackgroundResId(position, false);
                } else {
                    bkgResId = getItemBackgroundResId(position, true);
                }
            } else {
                bkgResId = getItemBackgroundResId(position, true);
            }
            // Comparing with the tagged id skips setBackgroundResource, and the padding save and
            // restore, when a recycled row already shows the wanted drawable.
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

    protected boolean isHeaderType(int itemType) {
        return itemType == 0;
    }

    protected boolean isSelectable(int position, int type) {
        return type != 0;
    }

    protected int getItemBackgroundResId(int position, boolean lastInGroup) {
        if (lastInGroup) {
            return R.drawable.bg_pref_item_divider;
        }
        return R.drawable.bg_pref_item_divider_none;
    }

    @Override
    public boolean isEnabled(int position) {
        return isSelectable(position, getItemViewType(position));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

}
