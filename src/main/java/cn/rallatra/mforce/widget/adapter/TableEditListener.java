/*
 * Watches cell edits for BaseTable: before a change it stores the cell's current text, and on the
 * first text that differs it marks the owner's input as changed. Nothing is recorded until enable
 * is called, and after one change it stops comparing.
 */
package cn.rallatra.mforce.widget.adapter;

import android.text.Editable;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.common.table.CellChangeListener;

public final class TableEditListener implements CellChangeListener {

    private String lastValue;

    private boolean changed;
    private boolean enabled;

    final BaseTable owner;

    protected TableEditListener(BaseTable owner) {
        this.owner = owner;
    }

    @Override
    public final void onCellBeforeChange(int row, int col, String text) {
        if (enabled && !changed) {
            // The row index reads from the owner's rows data; a null cell text is stored as empty
            // so the later comparison has a value.
            String s = owner.getRowsData().get(row).getCellText(col, text, true);
            lastValue = s != null ? s : "";
        }
    }

    @Override
    public final void onCellTextChanged(Editable e) {
        if (enabled && !changed) {
            if (!StringUtil.equalsNonNull(e.toString(), lastValue)) {
                changed = true;
                owner.markInputChanged();
            }
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void enable() {
        enabled = true;
    }
}
