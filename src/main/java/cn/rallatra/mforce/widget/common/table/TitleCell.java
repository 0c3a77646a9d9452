/*
 * A ScrollableTable for a title whose applyPadding sets the inner table's top and bottom padding
 * from the title dimensions and keeps its left and right padding.
 */
package cn.rallatra.mforce.widget.common.table;

import android.content.Context;

import cn.soldalix.mforce.R;

public final class TitleCell extends ScrollableTable {

    public TitleCell(Context context, boolean fixedWidth) {
        super(context, fixedWidth);
    }

    public TitleCell(Context context) {
        super(context);
    }

    public final void applyPadding() {
        ShapedLayout rl = getInnerTable();
        // getDimensionPixelSize returns pixels with screen density already applied.
        rl.setPadding(rl.getPaddingLeft(), getContext().getResources().getDimensionPixelSize(R.dimen.widget_title_padding_top_size), rl.getPaddingRight(), getContext().getResources().getDimensionPixelSize(R.dimen.widget_title_padding_bottom_size));
    }
}
