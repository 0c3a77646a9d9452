package cn.rallatra.mforce.widget.common.table;

import android.content.Context;
import android.graphics.Rect;

/**
 * Table row that does not pass focus to its cells while the focused row index is at or past this row.
 */
final class FocusableRow extends ScrollableTable {
    private int rowIndex;

    final TableAdapter owner;

    public FocusableRow(TableAdapter adapter, Context context, boolean shrinkable) {
        super(context, shrinkable);
        this.owner = adapter;
        // The row is offered focus before its cells, so onRequestFocusInDescendants can intercept
        // it.
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    }

    public final void setRowIndex(int index) {
        rowIndex = index;
    }

    @Override
    protected final boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Returning true reports focus as handled without giving it to a cell. For example,
        // focusedRow 5 blocks rows 0 to 5.
        if (owner.focusedRow != -1 && owner.focusedRow >= rowIndex) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }
}
