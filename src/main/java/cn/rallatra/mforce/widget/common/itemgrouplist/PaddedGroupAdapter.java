/*
 * Composite adapter that wraps each section row in a GroupPaddingItem padded left and right by the
 * page padding. After the base class picks the row's place in its section, the row content gets a
 * single, top, bottom or center background. The wrapper's top padding is the divider height only
 * on a section's first or single row that is not list row 0, which puts gaps between sections. All
 * dimensions are read once in the constructor.
 */
package cn.rallatra.mforce.widget.common.itemgrouplist;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.soldalix.mforce.R;

final class PaddedGroupAdapter extends CompositeGroupAdapter {
    /**
     * Created lazily and shared by every child that arrives without its own layout params.
     */
    private LinearLayout.LayoutParams itemParams;
    private int paddingLeft;
    private int paddingRight;
    private int dividerHeight;

    public PaddedGroupAdapter(Context context) {
        super(context);
        Resources res = context.getResources();
        paddingLeft = res.getDimensionPixelSize(R.dimen.page_padding_left);
        paddingRight = res.getDimensionPixelSize(R.dimen.page_padding_right);
        dividerHeight = res.getDimensionPixelSize(R.dimen.widget_item_group_item_divider_height);
    }

    private void addContent(GroupPaddingItem parent, View child) {
        // A child with its own params keeps them; otherwise it fills the width and wraps its
        // height.
        if (child.getLayoutParams() == null) {
            if (itemParams == null) {
                itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            parent.addView(child, itemParams);
        } else {
            parent.addView(child);
        }
    }

    /**
     * Expects the wrapper made by getSectionView. The drawable goes on child 0, the section's row,
     * so the wrapper's padding shows as space outside the background.
     */
    private static View setBackground(View view, int resId) {
        GroupPaddingItem paddingItem = (GroupPaddingItem) view;
        View content = paddingItem.getChildAt(0);
        content.setBackgroundResource(resId);
        return paddingItem;
    }

    // wraps each section row in a padded container, reusing it when possible
    @Override
    protected final View getSectionView(GroupSection group, int position, View convertView, ViewGroup parent) {
        GroupPaddingItem paddingItem;
        if (convertView == null) {
            paddingItem = new GroupPaddingItem(parent.getContext());
            paddingItem.setPadding(paddingLeft, 0, paddingRight, 0);
            // The wrapper is passed as the parent so the section adapter can build layout params
            // against it.
            convertView = group.getAdapter().getView(position, convertView, paddingItem);
            addContent(paddingItem, convertView);
        } else {
            paddingItem = (GroupPaddingItem) convertView;
            View child = paddingItem.getChildAt(0);
            View newChild = group.getAdapter().getView(position, child, paddingItem);
            // The section adapter may return a different view than the recycled child; in that
            // case the old child is swapped out so the wrapper still holds one content view.
            if (newChild != child) {
                paddingItem.removeView(child);
                addContent(paddingItem, newChild);
            }
        }
        return paddingItem;
    }

    @Override
    protected final View decorateSingle(View view, int position) {
        View decorated = setBackground(view, R.drawable.bg_pref_item_single);
        // The position is the overall list row: the first section's row at position 0 gets no gap,
        // while a section starting at position 3 gets dividerHeight of top padding.
        if (position == 0) {
            decorated.setPadding(decorated.getPaddingLeft(), 0, decorated.getPaddingRight(), 0);
        } else {
            decorated.setPadding(decorated.getPaddingLeft(), dividerHeight, decorated.getPaddingRight(), 0);
        }
        return decorated;
    }

    @Override
    protected final View decorateFirst(View view, int position) {
        View decorated = setBackground(view, R.drawable.bg_pref_item_top);
        if (position == 0) {
            decorated.setPadding(decorated.getPaddingLeft(), 0, decorated.getPaddingRight(), 0);
        } else {
            decorated.setPadding(decorated.getPaddingLeft(), dividerHeight, decorated.getPaddingRight(), 0);
        }
        return decorated;
    }

    @Override
    protected final View decorateLast(View view) {
        View decorated = setBackground(view, R.drawable.bg_pref_item_bottom);
        // Top padding is reset to 0 here and in decorateMiddle, because a recycled wrapper may
        // still carry the divider padding from an earlier first row.
        decorated.setPadding(decorated.getPaddingLeft(), 0, decorated.getPaddingRight(), 0);
        return decorated;
    }

    @Override
    protected final View decorateMiddle(View view) {
        View decorated = setBackground(view, R.drawable.bg_pref_item_center);
        decorated.setPadding(decorated.getPaddingLeft(), 0, decorated.getPaddingRight(), 0);
        return decorated;
    }

}
