/*
 * Watches one editable table cell. Before each edit it reports the cell's row, column and key to
 * the change listener. During the edit it passes the new text to the totals calculator and stores
 * it in the row item. After the edit it trims the text to the column's length or decimal limit.
 * The row comes from the tag that bindRow stores on the EditText under key Integer.MAX_VALUE, so
 * the watcher follows whatever row the recycled view currently shows. When the tag is missing,
 * nothing is reported or stored. Editing s in afterTextChanged runs the watcher callbacks again,
 * so onTextChanged then stores the trimmed text.
 */
package cn.rallatra.mforce.widget.common.table;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtil;

final class CellTextWatcher implements TextWatcher {
    final TableAdapter owner;
    
    private final EditText cell;
    private final String cellKey;
    private final int column;
    private final TotalsCalculator schemaListener;
    private final CellChangeListener changeListener;
    private final int inputType;

    public CellTextWatcher(TableAdapter adapter, EditText cell, String cellKey, int column, 
                    TotalsCalculator schemaListener, CellChangeListener listener, int inputType) {
        this.owner = adapter;
        
        this.cell = cell;
        this.cellKey = cellKey;
        this.column = column;
        this.schemaListener = schemaListener;
        this.changeListener = listener;
        this.inputType = inputType;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String value = s.toString();
        
        // Integer columns keep at most 8 characters, counting a minus sign, so "123456789" becomes
        // "12345678".
        if (inputType == ColumnSpec.TYPE_INTEGER) {
            if (!StringUtil.isEmpty(value) && value.length() > 8) {
                s.delete(8, value.length());
            }
        } else if (inputType == 4) {
            if (!StringUtil.isEmpty(value)) {
                if (value.startsWith(".")) {
                    s.insert(0, "0");
                    // The text is read again so that the point index below matches the text after
                    // the insert.
                    value = s.toString();
                }
                
                int index = value.indexOf('.');
                if (index != -1) { //包含小数点
                    int len =  value.length() - index - 1;
                    if (len > 4) {
                        s.delete(index + 5, value.length());
                    }
                }
            }
        }
        
        if (changeListener != null) {
            // Only cells already bound to a row are reported, and the listener gets the Editable
            // after any trimming above.
            Integer rowIndex = (Integer)cell.getTag(Integer.MAX_VALUE);
            if (rowIndex != null) {
                changeListener.onCellTextChanged(s);
            }
        }
    }
    
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (changeListener != null) {
            Integer rowIndex = (Integer)cell.getTag(Integer.MAX_VALUE);
            if (rowIndex != null) {
                changeListener.onCellBeforeChange(rowIndex.intValue(), column, cellKey);
            }
        }
    }
    
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // The row is looked up from the tag on every change because the view may have been rebound
        // to a different row since the watcher was attached.
        Integer rowIndex = (Integer)cell.getTag(Integer.MAX_VALUE);
        if (rowIndex != null) {
            String sValue = s.toString();
            
            // For type 4, more than four characters after the point are rounded to four decimals,
            // so "2.123456" becomes "2.1235". With no point, indexOf gives -1 and len is the whole
            // length, so "12345" becomes "12345.0000".
            if (inputType == 4) {
                if (!StringUtil.isEmpty(sValue)) {
                    int index = sValue.indexOf(".");
                    int len =  sValue.length() - index - 1;
                    if (len > 4) {
                        sValue = String.format("%.4f", Double.parseDouble(sValue));
                    }
                } 
            }
            
            // The calculator receives the value before the row item is updated on the next step.
            if (schemaListener != null) {
                schemaListener.updateTotal(rowIndex, column, cellKey, sValue);
            }
            
            owner.getItemAt(rowIndex).setCellText(column, cellKey, sValue);
        }
    }
}
