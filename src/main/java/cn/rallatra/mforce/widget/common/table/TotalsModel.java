/*
 * Computes per-column totals over the rows given through setRows and shows one of them in a
 * layout. computeTotals sums TYPE_INTEGER columns and stores 0.0 for every other column. It then
 * writes column 1's total into the TextView of row 1 of that layout.
 */
package cn.rallatra.mforce.widget.common.table;

import android.content.Context;
import android.util.SparseArray;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.soldalix.mforce.R;

import java.util.List;

public final class TotalsModel extends TableModel {

    private Context context;

    private SparseArray<Double> columnTotals;

    /**
     * In TableBuilder2 this is the count footer, whose row 1 is the value cell.
     */
    private WeightedLayout header;

    public TotalsModel(WeightedLayout header, ColumnSpec[] columns, Context context) {
        super(columns);
        this.header = header;
        this.context = context;
    }
    


    public final synchronized void computeTotals() {
        // Reuses one SparseArray across calls, clearing it first so no totals survive from an
        // earlier row set.
        if (columnTotals == null) {
            columnTotals = new SparseArray<Double>();
        } else {
            columnTotals.clear();
        }

        List<TableItem> rows = super.getRows();

        ColumnSpec[] columns = super.getColumns();
        int column = 0;
        for (ColumnSpec col : columns) {

            int type = col.getType();
            String defaultValue = col.getDefaultValue();
            Double total = 0.0d;
            if (type == ColumnSpec.TYPE_INTEGER && rows != null && !rows.isEmpty()) {
                double sum = 0.0;
                for (TableItem item : rows) {
                    // Section header rows are skipped. Empty text adds nothing, and text that
                    // fails to parse adds 0, so cells "3", "abc" and "2.5" sum to 5.5.
                    if (!item.isSectionHeader()) {
                        String result =
                                item.getCellText(column, defaultValue, col.isEditable());
                        if (!StringUtil.isEmpty(result)) {
                            double d = 0;
                            try {
                                d = Double.parseDouble(result);
                            } catch (NumberFormatException ignore) {
                            }
                            sum += d;
                        }
                    }
                }

                total = sum;
            }

            columnTotals.put(column, total);
            column++;
        }

        // Column 1 is read whatever its type, so a non-integer column 1 shows 0.0. String.valueOf
        // turns a sum of 3 into "3.0". With fewer than two columns nothing is written.
        Double o = columnTotals.get(1);
        if (o != null) {
            DividerLayout layout = header.getRowAt(1);
            TextView tv = (TextView)layout.getChildViewAt(0);
            tv.setText(context.getString(R.string.billing_details_balance, String.valueOf(o)));
        }
    }

}
