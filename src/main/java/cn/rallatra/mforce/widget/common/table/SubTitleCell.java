/*
 * A ScrollableTable for a sub-title whose applyPadding sets the inner table's bottom padding to
 * the sub-title dimension and keeps its other paddings.
 */
package cn.rallatra.mforce.widget.common.table;

import android.content.Context;

import cn.soldalix.mforce.R;

/**
 * 子标题
 */
public final class SubTitleCell extends ScrollableTable {

    public SubTitleCell(Context context, byte ignored) {
        // The byte argument is never read; this constructor always passes false to super.
        super(context, false);
    }

    public SubTitleCell(Context context) {
        super(context);
    }

    public final void applyPadding() {
        ShapedLayout child = getInnerTable();
        child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), getContext().getResources().getDimensionPixelSize(R.dimen.widget_sub_title_padding_bottom_size));
    }
}
