/*
 * Adapts a RowData to TableItem so a table widget can render it as a non-selectable row with no
 * header or title. Cell text comes from the RowData. Text stored through setCellText overrides it
 * for any column except "name".
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.util.SparseArray;

import cn.rallatra.mforce.widget.common.table.TableItem;

public final class TableRowAdapter implements TableItem {

    private Context context;
    private RowData rowData;
    private SparseArray<String> extraValues;

    public TableRowAdapter(Context context, RowData rowData) {
        this.context = context;
        this.rowData = rowData;
    }

    public String getCategoryId() {
        return rowData.getCategoryId();
    }

    @Override
    public boolean isSectionHeader() {
        return false;
    }

    @Override
    public void clearCells() {
    }

    /**
     * The first argument is the lookup key. Text stored by setCellText under the same number wins
     * over result and productName, but never over name. Unknown names return null.
     */
    @Override
    public String getCellText(int fixedWidth, String name, boolean isFixed) {
        String result = null;
        if ("name".equals(name)) {
            result = rowData.getDisplayName();
        } else if (extraValues != null && extraValues.indexOfKey(fixedWidth) >= 0) {
            result = extraValues.get(fixedWidth);
        } else if ("result".equals(name)) {
            result = rowData.getResultValue();
        } else if ("productName".equals(name)) {
            result = rowData.getProductName();
        }
        return result;
    }

    @Override
    public void setCellText(int minWidth, String propertyKey, String cellText) {
        // Created on first write, so rows that are never given override text keep no map.
        if (extraValues == null) {
            extraValues = new SparseArray<String>();
        }
        extraValues.put(minWidth, cellText);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    public String getProductName() {
        return rowData.getProductName();
    }

    public String getFieldKey() {
        return rowData.getFieldKey();
    }

    public String getDisplayName() {
        return rowData.getDisplayName();
    }

}
