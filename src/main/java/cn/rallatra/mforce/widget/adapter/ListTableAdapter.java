package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.TableAdapter;
import cn.rallatra.mforce.widget.common.table.TotalRowCalculator;
import cn.rallatra.mforce.widget.common.table.TotalsCalculator;

/**
 * Content adapter of a plain list table (TableBuilder2.buildTable): the base table rows, not
 * compact, so rows may shrink and the last rows get the rounded bottom; the grid variant is
 * MultiTableAdapter.
 */
public class ListTableAdapter extends TableAdapter {

    public ListTableAdapter(Context context, ColumnSpec[] columns,
            TotalsCalculator totalsCalculator, TotalRowCalculator rowCalculator) {
        super(context, columns, totalsCalculator, rowCalculator, null, false);
    }
}
