/*
 * Collects table settings through setters, then assembles a TableParts from them in one of three
 * build methods. Each build reads the fields at call time, so the setters must run first. Every
 * build adds a title row when a title is set, and a summary row with a TotalsCalculator when
 * showHeader is on. It also adds a TotalRowCalculator when any column is TYPE_ROW_TOTALS, and a
 * row adapter when columns are set. buildTableWithHeader additionally adds a column header, a
 * count footer backed by TotalsModel, and the cell change listener.
 */
package cn.rallatra.mforce.widget.common.table;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.adapter.ListTableAdapter;
import cn.rallatra.mforce.widget.adapter.MultiTableAdapter;
import cn.soldalix.mforce.R;

import java.util.List;

/**
 * 用于构建表格各部分组件
 * 
 * 
 */
public final class TableBuilder2 {

    private Context context;

    private ColumnSpec[] columns;

    private List<TableItem> rows;

    private boolean showHeader;

    private boolean showSummary;

    private boolean showCount;

    private boolean showLines;

    private boolean showBorders;

    /**
     * Passed to each adapter's setMaxLines; it is 3 unless setSpanCount changes it.
     */
    private int spanCount = 3;

    /**
     * Created once, by whichever of createCell or the count footer runs first, and then shared by
     * every later cell. Its width mode, fill or wrap, therefore comes from that first call.
     */
    private LinearLayout.LayoutParams headerLayoutParams;

    private String title;

    /**
     * Only buildTableWithHeader passes this on, to the TableAdapter.
     */
    private CellChangeListener callback;

    public TableBuilder2(Context context) {
        this.context = context;
    }

    public final void enableCount() {
        this.showCount = true;
    }

    public final void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public final void setCallback(CellChangeListener callback) {
        this.callback = callback;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setRows(List<TableItem> rows) {
        this.rows = rows;
    }

    /**
     * Controls the column header that buildTableWithHeader gets from TableBuilder.createTable; the
     * summary row is controlled by showHeader instead.
     */
    public final void setShowSummary(boolean show) {
        showSummary = show;
    }

    public final void setColumns(ColumnSpec[] columnSpecs) {
        this.columns = columnSpecs;
    }

    /**
     * 启用汇总行
     */
    public final void enableHeader() {
        showHeader = true;
    }

    public final void setShowLines(boolean showLines) {
        // Forwarded to setShowArrow on the adapter; no lines are drawn from it here.
        this.showLines = showLines;
    }

    public final TableParts buildTable() {
        TableParts tableParts = new TableParts();
        // Fixed to true, so the summary row here always gets the plain background.
        final boolean withHeader = true;

        if (!StringUtil.isEmpty(title)) {
            tableParts.title = TableBuilder.createTitleRow(this.title, context, true);
        }

        final ColumnSpec[] columns = this.columns;

        TotalsCalculator callback = null;
        WeightedLayout header = null;

        /*
         * 构建汇总行视图及其统计回调
         */
        if (columns != null && showHeader) {
            header = buildHeaderRow(columns, withHeader);
            tableParts.summary = header;
            callback = new TotalsCalculator(header, columns);
        }

        // Built if any column is TYPE_ROW_TOTALS, and it is still built when showHeader is off, in
        // which case header is passed as null.
        TotalRowCalculator rowCallback = null;
        if (columns != null) {
            for (ColumnSpec column : columns) {
                if (column.getType() == ColumnSpec.TYPE_ROW_TOTALS) {
                    rowCallback = new TotalRowCalculator(header, columns);
                    break;
                }
            }
        }

        // With no columns, view stays null and the caller gets at most the title.
        if (columns != null) {
            ListTableAdapter tableData = new ListTableAdapter(context, columns, callback, rowCallback);
            tableData.setMaxLines(spanCount);
            tableData.setItems(rows);
            tableData.setShowArrow(showLines);
            // showBorders is what enables section headers in the adapter.
            tableData.setSectionHeaderEnabled(showBorders);
            tableParts.view = tableData;
        }

        return tableParts;
    }

    public final void setShowBorders(boolean showBorders) {
        this.showBorders = showBorders;
    }

    /**
     * 相比buildTable方法，表格内容视图使用MultiTableAdapter。
     */
    public final TableParts buildGridTable() {
        TableParts tableParts = new TableParts();
        final boolean withHeader = true;

        if (!StringUtil.isEmpty(title)) {
            tableParts.title = TableBuilder.createTitleRow(this.title, context, true);
        }

        final ColumnSpec[] columns = this.columns;

        TotalsCalculator callback = null;
        WeightedLayout header = null;
        if (columns != null && showHeader) {
            header = buildHeaderRow(columns, withHeader);
            tableParts.summary = header;
            callback = new TotalsCalculator(header, columns);
        }

        // Same rule as in buildTable: the row calculator does not depend on showHeader.
        TotalRowCalculator rowCallback = null;
        if (columns != null) {
            for (ColumnSpec column : columns) {
                if (column.getType() == ColumnSpec.TYPE_ROW_TOTALS) {
                    rowCallback = new TotalRowCalculator(header, columns);
                    break;
                }
            }
        }

        if (columns != null) {
            MultiTableAdapter tableData = new MultiTableAdapter(context, columns, callback, rowCallback);
            tableData.setMaxLines(spanCount);
            tableData.setItems(rows);
            tableData.setShowArrow(showLines);
            tableData.setSectionHeaderEnabled(showBorders);
            tableParts.view = tableData;
        }
        return tableParts;
    }

    public final TableParts buildTableWithHeader(boolean withHeader) {

        TableParts tableParts = new TableParts();

        if (!StringUtil.isEmpty(title)) {
            tableParts.title = TableBuilder.createTitleRow(this.title, context, withHeader);
        }

        final ColumnSpec[] columns = this.columns;

        if (columns != null && showSummary) {

            WeightedLayout table;

            // Passes whether a title row was built, along with the inverse of withHeader.
            table = TableBuilder.createTable(columns, tableParts.getTitle() != null, context, !withHeader);

            tableParts.header = table;
        }

        TotalsCalculator callback = null;
        WeightedLayout header = null;
        if (columns != null && showHeader) {
            header = buildHeaderRow(columns, withHeader);
            tableParts.summary = header;
            callback = new TotalsCalculator(header, columns);
        }

        TotalRowCalculator rowCallback = null;
        if (columns != null) {
            for (ColumnSpec column : columns) {
                // Here the row calculator also requires showHeader, so the header it receives is
                // never null.
                if (column.getType() == ColumnSpec.TYPE_ROW_TOTALS && showHeader) {
                    rowCallback = new TotalRowCalculator(header, columns);
                    break;
                }
            }
        }

        TotalsModel totalsModel = null;
        if (columns != null && showCount) {
            // The count footer: a label cell of weight 1 and an empty value cell of weight
            // columns.length - 1, so four columns split it 1 : 3.
            DividerCell totals = new DividerCell(context, !withHeader);
            totals.applyPadding();
            // withHeader picks the plain background; otherwise the footer gets the rounded bottom
            // one, the same choice buildHeaderRow makes.
            if (withHeader) {
                totals.setPlainBackground(
                        context.getResources().getColor(R.color.fg_widget_table_header),
                        context.getResources().getColor(R.color.widget_table_line)
                );
            }
            else {
                totals.setRoundedBottomBackground(
                        context.getResources().getColor(R.color.fg_widget_table_header),
                        context.getResources().getColor(R.color.widget_table_line)
                );
            }

            DividerLayout layout = createCell();
            TextView tv = (TextView) layout.getChildViewAt(0);
            tv.setText(R.string.widget_table_count);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;

            layout.setRightBorder(true);
            totals.addRowWithParams(layout, params);

            // The value cell is built by hand rather than by createCell. TotalsModel later finds
            // its TextView as child 0 of row 1 and writes the balance there.
            layout = new DividerLayout(context);
            tv = new TextView(context);

            Resources resources = context.getResources();
            float textSize = resources.getDimension(R.dimen.widget_table_title_text_size);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(resources.getColor(R.color.widget_table_header_text));

            // If createCell ran first, the footer reuses its fill-parent params instead of these
            // wrap-content ones.
            if (headerLayoutParams == null) {
                headerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        resources.getDimensionPixelSize(R.dimen.widget_table_row_height_low));
            }
            layout.addChildWithParams(tv, headerLayoutParams);

            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A single column gives this cell weight 0.
            params.weight = columns.length - 1;
            totals.addRowWithParams(layout, params);

            tableParts.setFooter(totals);

            // The footer is handed to TotalsModel as the layout that computeTotals updates.
            totalsModel = new TotalsModel(totals, columns, context);
        }

        if (columns != null) {
            // Unlike the other builds, this adapter also receives totalsModel, the cell change
            // listener and withHeader.
            TableAdapter tableData = new TableAdapter(context, columns, callback, rowCallback, totalsModel, this.callback, withHeader);
            tableData.setMaxLines(spanCount);
            tableData.setItems(rows);
            tableData.setShowArrow(showLines);
            tableData.setSectionHeaderEnabled(showBorders);
            tableParts.view = tableData;
        }

        return tableParts;
    }

    /**
     * Builds the summary row: cell 0 holds the summary label, and the rest start empty for totals.
     * For three columns, cells 0 and 1 get a right border and cell 2 does not. With one column,
     * the only cell still gets a border, and even zero columns yield the label cell.
     */
    private WeightedLayout buildHeaderRow(ColumnSpec[] columns, boolean withHeader) {
        DividerCell table = new DividerCell(context, !withHeader);
        if (withHeader) {
            table.setPlainBackground(
                    context.getResources().getColor(R.color.fg_widget_table_header),
                    context.getResources().getColor(R.color.widget_table_line)
            );
        }
        else {
            table.setRoundedBottomBackground(
                    context.getResources().getColor(R.color.fg_widget_table_header),
                    context.getResources().getColor(R.color.widget_table_line)
            );
        }
        table.applyPadding();

        final int length = columns.length;
        DividerLayout layout = createCell();
        TextView tv = (TextView) layout.getChildViewAt(0);
        tv.setText(R.string.widget_table_summary);
        layout.setRightBorder(true);
        table.addRow(layout);
        for (int i = 1; i < length; i++) {
            layout = createCell();
            if (i < (length - 1)) {
                layout.setRightBorder(true);
            }
            table.addRow(layout);
        }
        return table;
    }

    /**
     * Returns a cell whose child 0 is a centered TextView in the header text size and color;
     * callers rely on this when they cast getChildViewAt(0) to TextView.
     */
    private DividerLayout createCell() {
        DividerLayout layout = new DividerLayout(context);

        TextView tv = new TextView(context);
        Resources resources = context.getResources();
        float textSize = resources.getDimension(R.dimen.widget_table_title_text_size);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(resources.getColor(R.color.widget_table_header_text));

        if (headerLayoutParams == null) {
            headerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    resources.getDimensionPixelSize(R.dimen.widget_table_row_height_low));
        }
        layout.addChildWithParams(tv, headerLayoutParams);
        return layout;
    }

}
