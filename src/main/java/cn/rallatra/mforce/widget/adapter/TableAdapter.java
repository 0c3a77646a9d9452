/*
 * Turns table items into list rows, choosing a view type from each item's class and building the
 * matching layout. Header, section and arrow rows are built once per new view and afterwards only
 * have the text in row 0, child 0 refreshed. Data-grid rows are rebuilt on every call through
 * createRow and buildRow. The dates and extraDates lists set how many cells are stacked in each
 * column, and todayIndex marks the column tinted for the current weekday. setDates, and
 * setExtraDates if used, must be called before any data-grid row is drawn, because both builders
 * read the list sizes.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.rallatra.mforce.utils.HeaderCell;
import cn.rallatra.mforce.utils.LabelCell;
import cn.rallatra.mforce.utils.JsonListTableModel;
import cn.rallatra.mforce.utils.JsonMessageTableModel;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.DividerLayout;
import cn.rallatra.mforce.widget.common.table.EditableCell;
import cn.rallatra.mforce.widget.common.table.ScrollableTable;
import cn.rallatra.mforce.widget.common.table.ShapedLayout;
import cn.rallatra.mforce.widget.common.table.SubTitleCell;
import cn.rallatra.mforce.widget.common.table.TableBuilder;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.common.table.TableSchema;
import cn.rallatra.mforce.widget.common.table.TextCell;
import cn.rallatra.mforce.widget.common.table.TotalRowCalculator;
import cn.rallatra.mforce.widget.common.table.TotalsCalculator;
import cn.rallatra.mforce.widget.common.table.WeightedLayout;

import cn.soldalix.mforce.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class TableAdapter extends MultiTableAdapter {

    /**
     * Keys passed to getCellText. Their count is the number of cells stacked in every column,
     * except the first column when extra dates exist.
     */
    private List<String> dates;
    /**
     * Used only for column 0, and only while hasExtraDates is true.
     */
    private List<String> extraDates;

    /**
     * Reassigned on each buildRow call and shared by every cell of that column.
     */
    private LayoutParams rowParams;
    private LayoutParams headerParams;
    private LayoutParams sectionParams;
    private LayoutParams operableParams;
    private Resources resources;

    private Context context;

    /**
     * Created lazily in createRow and then reused for every column of every data row.
     */
    private LayoutParams dataParams;

    /**
     * Index of the column tinted as today: 0 for Monday through 6 for Sunday, plus one when extra
     * dates are present.
     */
    private int todayIndex;
    private boolean hasExtraDates;
    private LayoutInflater inflater;
    /**
     * The same array handed to the superclass, whose length is the number of columns in a data
     * row.
     */
    private ColumnSpec[] columns2;
    /**
     * Never changed from true here, so TableBuilder.createTable always receives false for its last
     * flag.
     */
    private boolean firstColumnVisible;

    public TableAdapter(Context context,
                        ColumnSpec[] columns, TotalsCalculator totals,
                        TotalRowCalculator totalRow) {
        super(context, columns, totals, totalRow);
        this.context = context;
        resources = context.getResources();
        columns2 = columns;
        firstColumnVisible = true;

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 2 gives Monday 0
        // through Saturday 5, and Sunday's -1 is wrapped to 6. For example, Wednesday gives 4 - 2
        // = 2.
        todayIndex = c.get(Calendar.DAY_OF_WEEK) - 2;
        if (todayIndex < 0)
            todayIndex = 6;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Builds one vertical column of count cells that split the high row height evenly, rounded
     * down by integer division. For example, 120 px with 7 dates gives 17 px per cell, and weight
     * 1 lets the cells stretch to fill.
     */
    private DividerLayout buildRow(ColumnSpec column, int count, boolean selectable) {
        DividerLayout column2 = new DividerLayout(context);
        column2.setOrientation(LinearLayout.VERTICAL);

        rowParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, resources
                .getDimensionPixelSize(R.dimen.widget_table_row_height_high) / count);
        rowParams.weight = 1f;
        TextView textView;
        TextCell cell;
        for (int i = 0; i < count; i++) {
            // Editable columns get EditableCell, which getView later detects with instanceof to
            // tell getCellText that the cell is editable.
            if (column.isEditable())
                cell = new EditableCell(context, rowParams);
            else
                cell = new TextCell(context, rowParams);

            textView = cell.getTextView();

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources
                    .getDimensionPixelSize(R.dimen.widget_table_title_text_size));

            // Editable columns use the edit color in every cell. Otherwise the first cell uses the
            // data color and the rest use the wheel-item color.
            if (column.isEditable())
                textView.setTextColor(resources.getColor(R.color.widget_table_edit_text_color));
            else if (i == 0)
                textView.setTextColor(resources.getColor(R.color.widget_table_data_text));
            else
                textView.setTextColor(resources.getColor(R.color.widget_wheel_item_text));

            // Drops the text view's own background so that only the cell and column backgrounds
            // show.
            textView.setBackgroundDrawable(null);
            cell.setGravity(Gravity.CENTER);

            // This is equivalent to i == count - 1 && !selectable, so only the bottom cell of a
            // non-selectable row loses its right border.
            if (!(i != count - 1 || selectable))
                cell.setRightBorder(false);
            cell.setVisibility(View.VISIBLE);

            column2.addChildWithParams(cell, rowParams);

        }
        column2.setGravity(Gravity.CENTER);
        return column2;
    }

    /**
     * Creates a fresh table with one buildRow column per ColumnSpec. Column 0 holds
     * extraDates.size() cells when extra dates exist, and every other column holds dates.size()
     * cells. For example, three columns with seven dates and two extra dates give columns of 2, 7
     * and 7 cells.
     */
    @Override
    protected final ShapedLayout createRow(int whichRow) {
        ScrollableTable scrollableTable = new ScrollableTable(context, false);
        TableItem tableItem = getItemAt(whichRow);
        styleRow(scrollableTable, whichRow);
        boolean selectable = tableItem.isSelectable();

        int count = columns2.length;
        int count2 = dates.size();
        // Zero when there are no extra dates. The value is then unused, because the first-column
        // branch below is skipped.
        int count3 = hasExtraDates?extraDates.size():0;
        for(int i=0; i<count; i++){
            DividerLayout item;
            if(i == 0 && hasExtraDates){
                item = buildRow(columns2[i], count3, selectable);
            }else{
                item = buildRow(columns2[i], count2, selectable);
            }
            // Created on first use only, so every column is added with the full high row height
            // and weight 1.
            if(dataParams == null){
                dataParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT, resources
                        .getDimensionPixelSize(R.dimen.widget_table_row_height_high));
                dataParams.weight = 1f;
            }
            scrollableTable.addRowWithParams(item, dataParams);
        }
        return scrollableTable;
    }

    @Override
    protected final void styleRow(ScrollableTable scrollableTable, int row) {
        // Applies the data background and line colors, then sets the inner table's bottom padding
        // to zero while keeping its other padding.
        scrollableTable.setPlainBackground(
                context.getResources().getColor(R.color.bg_widget_table_data),
                context.getResources().getColor(R.color.widget_table_line));
        ShapedLayout innerTable = scrollableTable.getInnerTable();
        innerTable.setPadding(innerTable.getPaddingLeft(), innerTable.getPaddingTop(), innerTable.getPaddingRight(), 0);
    }

    /**
     * Keeps the list reference itself, so changes to the list appear the next time a data row is
     * drawn.
     */
    public final void setDates(List<String> dates) {
        this.dates = dates;
    }
    /**
     * Recomputes todayIndex from the current weekday as the constructor does, then adds one when
     * the list is non-empty, shifting the tinted column right by one. For example, Wednesday gives
     * 2, or 3 with extra dates. A null or empty list clears hasExtraDates.
     */
    public final void setExtraDates(List<String> dates) {
        this.extraDates = dates;
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        todayIndex = c.get(Calendar.DAY_OF_WEEK) - 2;
        if (todayIndex < 0)
            todayIndex = 6;

        hasExtraDates = false;
        if(extraDates != null && !extraDates.isEmpty()){
            todayIndex++;
            hasExtraDates = true;
        }
    }

    /**
     * Maps item classes to view types 7 to 11, checked in this order. Anything else uses the
     * superclass type, and Android requires every returned type to be less than
     * getViewTypeCount().
     */
    @Override
    public final int getItemViewType(int position) {
        TableItem childItem = getItemAt(position);
        if(childItem instanceof HeaderCell){
            return 7;
        }else if(childItem instanceof LabelCell){
            return 8;
        }else if(childItem instanceof JsonListTableModel){
            return 9;
        }else if(childItem instanceof JsonMessageTableModel){
            return 10;
        }else if(childItem instanceof TableSchema){
            return 11;
        }
        return super.getItemViewType(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View convertView3;
        // Types 7, 8 and 10 build their layout only when convertView is null and otherwise reuse
        // it. Each then sets only the text of row 0, child 0.
        int itemViewType = getItemViewType(position);
        if(itemViewType == 7){  // title row
            // Header visibility is read through ConstantColumn. A hidden header gets the plain
            // data background and a visible one has its background cleared, on both new and
            // recycled views.
            boolean isVisible = (((ConstantColumn) getItemAt(position)).isVisible());

            if (convertView == null) {
                convertView3 = new SubTitleCell(context);
                DividerLayout item = new DividerLayout(context);
                TextView textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources
                        .getDimension(R.dimen.widget_table_title_text_size));
                textView.setTextColor(resources
                        .getColor(R.color.widget_table_header_text));
                UiUtils.setBoldText(textView);

                // Created once and shared by every header text view that this adapter builds.
                if (headerParams == null) {
                    headerParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    headerParams.gravity = Gravity.CENTER;
                }
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(headerParams);
                item.addChildWithParams(textView, headerParams);
                ((SubTitleCell) convertView3).addRow(item);
                ((SubTitleCell) convertView3).applyPadding();
            }else{
                convertView3 = convertView;
            }

            // Android only passes back a convertView of the same view type, so this cast also
            // holds for recycled header rows.
            ShapedLayout table = (ShapedLayout) convertView3;
            TextView textView = (TextView) table.getRowAt(0).getChildViewAt(0);
            // A null title is shown as empty text.
            String name = getItemAt(position).getTitle();
            if(name == null)
                name = "";
            textView.setText(name);

            if(!isVisible){
                table
                        .setPlainBackground(
                                context.getResources().getColor(
                                        R.color.bg_widget_table_data),
                                context.getResources().getColor(
                                        R.color.widget_table_line));
            }else{
                table.setBackgroundDrawable(null);
            }
        }else if(itemViewType == 8){  // section row
            boolean isVisible = (((ConstantColumn) getItemAt(position)).isVisible());
            if (convertView == null) {
                convertView3 = new WeightedLayout(context, false);
                DividerLayout item = new DividerLayout(context);
                TextView textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources
                        .getDimension(R.dimen.widget_table_section_text_size));
                textView.setTextColor(resources.getColor(R.color.widget_table_section_text));

                if (sectionParams == null) {
                    sectionParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                            resources.getDimensionPixelSize(R.dimen.widget_table_time_row_height_low));
                    sectionParams.gravity = Gravity.CENTER;
                }
                textView.setGravity(Gravity.CENTER);

                textView.setLayoutParams(sectionParams);
                item.addChildWithParams(textView, sectionParams);
                ((WeightedLayout) convertView3).addRow(item);

                // Unlike the header, the section background and bottom border are set only when
                // the view is first built, from the item at that position.
                if(!isVisible){
                    ((WeightedLayout) convertView3)
                            .setPlainBackground(
                                    context.getResources().getColor(
                                            R.color.fg_widget_table_section),
                                    context.getResources().getColor(
                                            R.color.widget_table_line));
                    ((WeightedLayout) convertView3).getRowAt(0).showBottomBorder();
                }else{
                    ((WeightedLayout) convertView3).setBackgroundDrawable(null);
                }
            }else{
                convertView3 = convertView;
            }


            TextView textView = (TextView) ((ShapedLayout) convertView3).getRowAt(0).getChildViewAt(0);
            String name = getItemAt(position).getTitle();
            if(name == null)
                name = "";
            textView.setText(name);
        }else if(itemViewType == 9){  // data grid, today's column highlighted
            int cellColumns = columns2.length;
            // Data rows never reuse convertView: a new grid is built on each call and then filled
            // here.
            convertView3 = createRow(position);

            int count = 0;
            TextCell dataItem;
            for (int i = 0; i < cellColumns; i++) {
                // Only column 0 switches to extraDates, matching the way createRow sized that
                // column.
                if(i == 0 && hasExtraDates){
                    count = extraDates.size();
                }else{
                    count = dates.size();
                }
                DividerLayout column = ((ShapedLayout) convertView3)
                        .getRowAt(i);
                for (int j = 0; j < count; j++) {
                    dataItem = (TextCell) column
                            .getChildViewAt(j);
                    TextView textView = dataItem.getTextView();
                    textView.setTag(Integer.MAX_VALUE, position);

                    String cellText;
                    if(hasExtraDates && i == 0){
                        // The date string is the key passed to getCellText, and the editable flag
                        // comes from the cell class chosen in buildRow.
                        cellText = getItemAt(position).getCellText(i, extraDates.get(j), dataItem instanceof EditableCell);
                    }else{
                        cellText = getItemAt(position).getCellText(i, dates.get(j), dataItem instanceof EditableCell);
                    }

                    if (cellText == null) {
                        cellText = "";
                    }
                    dataItem.setText(cellText);

                    // The whole column is tinted when its index equals todayIndex, and the color
                    // depends only on i. For example, with todayIndex 2 the third column is
                    // highlighted and the others get the data background.
                    if(i == todayIndex){
                        column
                                .setBackgroundColor(context.getResources()
                                        .getColor(R.color.widget_table_column_select));
                    }else{
                        column.setBackgroundColor(context.getResources()
                                .getColor(R.color.bg_widget_table_data));
                    }
                }
            }
        }else if(itemViewType == 10){  // single-text row with arrow
            if (convertView == null) {
                convertView3 = new ScrollableTable(context, false);
                DividerLayout item = new DividerLayout(context);
                TextView textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources
                        .getDimension(R.dimen.widget_table_operable_text_size));
                textView.setTextColor(resources
                        .getColor(R.color.pref_item_key));
                // Created once and shared by the text view of every arrow row.
                if (operableParams == null) {
                    operableParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT, resources
                            .getDimensionPixelSize(R.dimen.widget_table_row_height_low));
                    operableParams.weight = 1f;
                }

                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                textView.setLayoutParams(operableParams);
                item.addChildWithParams(textView, operableParams);
                // Inflated without being attached, then added after the text so that the arrow
                // follows it in the row.
                View arrow = inflater.inflate(R.layout.widget_table_arrow, item, false);
                item.addChild(arrow);
                ((ScrollableTable) convertView3).addRow(item);

                ((ScrollableTable) convertView3)
                        .setPlainBackground(
                                context.getResources().getColor(
                                        R.color.bg_widget_table_data),
                                context.getResources().getColor(
                                        R.color.widget_table_line));
            }else{
                convertView3 = convertView;
            }


            TextView textView = (TextView) ((ShapedLayout) convertView3).getRowAt(0).getChildViewAt(0);
            // The text comes from column 0 with an empty key and the non-editable flag.
            String name = getItemAt(position).getCellText(0, "", false);
            if(name == null)
                name = "";
            textView.setText(name);
        }else if(itemViewType == 11){  // nested table built from the schema columns
            if (convertView == null) {
                // The nested table is built from the schema's columns only for a new view. A
                // recycled view is returned unchanged, without reading the schema again.
                ColumnSpec[] columns = ((TableSchema)getItemAt(position)).getColumns();
                if(columns != null){
                    convertView3 = TableBuilder.createTable(columns,
                            true, context, !firstColumnVisible);
                }else{
                    convertView3 = convertView;
                }

            }else{
                convertView3 = convertView;
            }
        }else{
            convertView3 = super.getView(position, convertView, parent);
        }
        return convertView3;
    }

    @Override
    public final int getViewTypeCount() {
        return 12;
    }
}
