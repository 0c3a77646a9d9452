/*
 * Receives a notice before each cell edit, with the cell's position and key, and another after it.
 */
package cn.rallatra.mforce.widget.common.table;

import android.text.Editable;

public interface CellChangeListener {
    void onCellBeforeChange(int row, int column, String columnId);
    void onCellTextChanged(Editable editable);
}
