/*
 * A ScrollableTable variant whose applyPadding sets the inner table's bottom padding to the table
 * divider size and keeps its other three paddings.
 */
package cn.rallatra.mforce.widget.common.table;

import android.content.Context;

import cn.soldalix.mforce.R;

final class DividerCell extends ScrollableTable {

    public DividerCell(Context context, boolean fixedWidth) {
        super(context, fixedWidth);
    }

    public DividerCell(Context context) {
        super(context);
    }

    public final void applyPadding() {
        ShapedLayout child = getInnerTable();
        // The value is set, not added, so repeated calls leave the same padding.
        child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), getContext().getResources().getDimensionPixelSize(R.dimen.widget_table_divider_size));
    }
}
