/*
 * For each column of the row-totals type, sums that column's numeric text over all rows, writes
 * each parsed value back into its row, and shows the sum in the matching cell of the layout.
 */
package cn.rallatra.mforce.widget.common.table;

import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;

import java.util.List;

public final class TotalRowCalculator extends TableModel {
    private WeightedLayout itemsOwner;
    
    public TotalRowCalculator(WeightedLayout layout, ColumnSpec[] schema) {
        super(schema);
        itemsOwner = layout;
    }
    
    /**
     * Needs the rows set first, which TableAdapter.setItems does. With no rows the total is 0 and
     * "0.00%" is shown.
     */
    public final void recalculateTotals() {
        ColumnSpec[] schema = super.getColumns();
        int length = schema.length;
        
        for (int i = 0; i < length; i++) {
            ColumnSpec column = schema[i];
            if (column.getType() == ColumnSpec.TYPE_ROW_TOTALS) {
                double total = 0;

                String key = column.getDefaultValue();
                List<TableItem> items = super.getRows();
                if (items != null && !items.isEmpty()) {
                    for (TableItem item : items) {
                        // Empty text counts as 0, and the value written back is normalised, so "5"
                        // is stored as "5.0".
                        String stringValue = item.getCellText(i, key, false);
                        double value = 0;
                        if (!StringUtil.isEmpty(stringValue)) {
                            value = Double.parseDouble(stringValue);
                        }
                        
                        total += value;
                        
                        item.setCellText(i, key, String.valueOf(value));
                    }
                }
                
                // The sum is shown with two decimals and a percent sign, so 12.5 and 30 give
                // "42.50%". The layout cell at index i must hold a TextView as its first child.
                if (itemsOwner != null) {
                    ((TextView) (itemsOwner.getRowAt(i)).getChildViewAt(0)).setText(String.format("%.2f%%", total));
                }
            }
        }
    }
}
