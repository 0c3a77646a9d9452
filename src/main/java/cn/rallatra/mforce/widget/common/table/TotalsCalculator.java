/*
 * Keeps per-column totals for the model's rows and writes them into the footer WeightedLayout, one
 * footer row per column index. recalculate rebuilds all totals: integer columns are summed as
 * longs, decimal (type 4) columns are summed in decimals, percentage (type 0) columns get fixed
 * text, and other types get none. updateTotal adjusts one column's total by the change in one
 * cell, so recalculate must run first to create the totals map. Empty or unparsable text counts as
 * zero throughout.
 */
package cn.rallatra.mforce.widget.common.table;

import android.util.SparseArray;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * 通报表统计
 */
public final class TotalsCalculator extends TableModel {
    private WeightedLayout container;
    /**
     * Keyed by column index and holding totals as text; null until recalculate runs.
     */
    private SparseArray<String> totals;

    public TotalsCalculator(WeightedLayout footer, ColumnSpec[] columns) {
        super(columns);
        this.container = footer;
    }

    /**
     * x indexes the row list and y the column. This must be called before the cell stores val,
     * because the old value is read back from the row.
     */
    public final void updateTotal(int x, int y, String defaultValue, String val) {
        TableItem item = this.getRows().get(x);
        ColumnSpec[] columns = this.getColumns();
        String oldValue = item.getCellText(y, defaultValue, true);
        ColumnSpec column = columns[y];
        // integer column
        if (column.getType() == ColumnSpec.TYPE_INTEGER) {
            long oldVal = 0;
            if (!StringUtil.isEmpty(oldValue)) {
                try {
                    oldVal = Long.parseLong(oldValue);
                } catch (NumberFormatException e) {
                }
            }
            long newVal = 0;
            if (!StringUtil.isEmpty(val)) {
                try {
                    newVal = Long.parseLong(val);
                } catch (NumberFormatException e) {
                }
            }
            // Example: stored total "30", old 5, new 12 gives 30 + (12 - 5) = 37, which is stored
            // and shown.
            if (oldVal != newVal) {
                // Compute the difference:
                String curTotal = totals.get(y);
                long cur = 0;
                if (!StringUtil.isEmpty(curTotal)) {
                    try {
                        cur = Long.parseLong(curTotal);
                    } catch (NumberFormatException e) {
                    }
                }
                cur += (newVal - oldVal);
                this.totals.put(y, String.valueOf(cur));
                // Update the view:
                DividerLayout row = container.getRowAt(y);
                // The footer row's first child must be a TextView, or the cast fails.
                TextView totalText = (TextView) row.getChildViewAt(0);
                totalText.setText(String.valueOf(cur));
            }
        // decimal column
        } else if (column.getType() == 4) {
            BigDecimal oldVal = new BigDecimal(0);
            if (!StringUtil.isEmpty(oldValue)) {
                try {
                    oldVal = new BigDecimal(oldValue);
                } catch (NumberFormatException e) {}
            }
            BigDecimal newVal = new BigDecimal(0);
            if (!StringUtil.isEmpty(val)) {
                try {
                    newVal = new BigDecimal(val);
                } catch (NumberFormatException e) {}
            }
            // compareTo ignores scale, so "1.0" changed to "1.00" counts as no change.
            if (oldVal.compareTo(newVal) != 0) {
                // Compute the difference:
                String curTotal = totals.get(y);
                BigDecimal cur = new BigDecimal(0);;
                if (!StringUtil.isEmpty(curTotal)) {
                    try {
                        cur = new BigDecimal(curTotal);
                    } catch (NumberFormatException e) {
                    }
                }
                cur = cur.add(newVal.subtract(oldVal));
                // The stored text comes from the double and the shown text from the BigDecimal, so
                // a total of 12.50 is stored as "12.5" but shown as "12.50".
                this.totals.put(y, String.valueOf(cur.doubleValue()));
                // Update the view:
                DividerLayout row = container.getRowAt(y);
                TextView totalText = (TextView) row.getChildViewAt(0);
                totalText.setText(String.valueOf(cur));
            }
        }
    }

    /**
     * Synchronized so two recalculations cannot interleave their clear and put calls on the shared
     * map.
     */
    public final synchronized void recalculate() {
        if (this.totals == null) {
            this.totals = new SparseArray<String>();
        } else {
            this.totals.clear();
        }
        List<TableItem> rls = this.getRows();
        ColumnSpec[] columns = this.getColumns();
        int ix = 0;
        double per = Double.parseDouble("100");
        for (ColumnSpec column : columns) {
            int type = column.getType();
            String defaultValue = column.getDefaultValue();
            // integer column
            if (type == ColumnSpec.TYPE_INTEGER) {
                long total = 0;
                // With no rows, no total is stored for this column, and its footer text is left as
                // it was.
                if (rls != null && !rls.isEmpty()) {

                    for (TableItem r : rls) {
                        // Section header rows carry no values and are skipped.
                        if (!r.isSectionHeader()) {
                            // The column's editable flag is passed as the display argument when
                            // reading each cell.
                            String val = r.getCellText(ix, defaultValue, column.isEditable());
                            if (!StringUtil.isEmpty(val)) {
                                long v = 0;
                                try {
                                    v = Long.parseLong(val);
                                } catch (NumberFormatException e) {
                                }
                                total += v;
                            }
                        }
                    }
                    this.totals.put(ix, String.valueOf(total));
                }
            // decimal column
            } else if (type == 4) {
                double dtotal = 0;
                if (rls != null && !rls.isEmpty()) {
                    for (TableItem r : rls) {
                        if (!r.isSectionHeader()) {
                            String val = r.getCellText(ix, defaultValue, column.isEditable());
                            if (!StringUtil.isEmpty(val)) {
                                double v = 0;
                                try {
                                    v = Double.parseDouble(val);
                                } catch (NumberFormatException e) {
                                }
                                // Each addition goes through BigDecimal built from
                                // Double.toString, so 0.1 + 0.2 gives 0.3 rather than
                                // 0.30000000000000004.
                                BigDecimal b1 = new BigDecimal(Double.toString(v));
                                BigDecimal b2 = new BigDecimal(Double.toString(dtotal));    
                                dtotal = b1.add(b2).doubleValue();  
                            }
                        }
                    }
                    this.totals.put(ix, String.valueOf(dtotal));
                }
            // percentage column
            } else if (type == 0) {
                // Always formats 100.0, giving "100.00%".
                this.totals.put(ix, String.format("%.2f%%",per));
            }
            ix++;
        }

        // Update the display:
        int l = columns.length;
        // Starts at 1, so column 0's footer row is never written; with 4 columns only rows 1 to 3
        // are updated.
        for (int x = 1; x < l; x++) {
            String total = totals.get(x);
            if (total != null) {
                DividerLayout row = container.getRowAt(x);
                TextView totalText = (TextView) row.getChildViewAt(0);
                totalText.setText(total);
            }
        }
    }
}
