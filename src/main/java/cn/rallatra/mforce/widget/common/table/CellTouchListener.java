/*
 * On each touch release in an editable cell, records the row tagged on that cell and the cell's
 * column as the adapter's focused cell. bindRow uses that cell to restore focus when views are
 * rebound. onTouch returns false, so the EditText still handles the touch itself.
 */
package cn.rallatra.mforce.widget.common.table;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class CellTouchListener implements View.OnTouchListener {
    final TableAdapter owner;
    
    private EditText cell;
    private String cellKey;
    private int column;

    public CellTouchListener(TableAdapter adapter, EditText cell, String cellKey, int column) {
        this.owner = adapter;
        
        this.cell = cell;
        this.cellKey = cellKey;
        this.column = column;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Integer rowIndex = (Integer)cell.getTag(Integer.MAX_VALUE);
            owner.focusedRow = rowIndex;
            owner.focusedColumn = column;
        }
        return false;
    }
}
