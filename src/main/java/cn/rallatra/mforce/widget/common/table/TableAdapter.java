/*
 * Renders a list of table items as four kinds of row: section headers, centred titles, operable
 * rows with an arrow, and data rows built from the column specs. Data rows are FocusableRow views
 * made of read-only TextCells and EditableCells. Each EditText gets a CellTextWatcher, which
 * writes edits back into the items, and a CellTouchListener, which records the focused cell.
 * bindRow reads that cell to restore focus after rebinding. setItems hands the list to up to three
 * totals helpers and recomputes them. Each cell's row index travels as a view tag, so the
 * listeners follow recycled views.
 */
package cn.rallatra.mforce.widget.common.table;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.grades.ConstantCell;
import cn.rallatra.mforce.extend.school.grades.GradeTableRow;
import cn.rallatra.mforce.extend.school.grades.StatusProvider;
import cn.rallatra.mforce.logic.transport.data.StatusValue;
import cn.soldalix.mforce.R;

import java.util.List;

/*
 1. 普通行：TextView，在 createCell 里面设置属性。通过 showArrow 在最后一列添加显示右箭头的 view
 2. 编辑行：EditText
 3. 标题行: 文本居中对齐
 */
public class TableAdapter extends BaseAdapter {
    
    private Context context;
    protected LayoutInflater inflater;
    private Resources resources;
    
    /**
     * Shared empty filter array used when a column spec has no filters, so setFilters is never
     * given null.
     */
    protected final static InputFilter[] EMPTY_FILTERS = new InputFilter[0];
    
    private List<TableItem> items;
    protected boolean showArrow;
    private boolean sectionHeaderEnabled;
    
    /**
     * Given to every CellTextWatcher for per-cell value updates and given the rows in setItems.
     * Its presence also changes the background chosen in styleRow.
     */
    private TotalsCalculator dataObserver;
    /**
     * Recalculates the row-total columns in setItems and plays no part in styling rows.
     */
    private TotalRowCalculator totalsUpdater;
    /**
     * Given the rows and recomputed in setItems. Like dataObserver, it also decides whether
     * styleRow may use the rounded background.
     */
    private TotalsModel summaryObserver;
    private ColumnSpec[] columns;
    /**
     * Handed to every CellTextWatcher. It stays null when the six-argument constructor is used.
     */
    private CellChangeListener cellChangeListener;
    
    /**
     * Same as the six-argument constructor, plus a listener that editable cells notify before and
     * after each edit.
     */
    public TableAdapter(Context context, ColumnSpec[] columns, TotalsCalculator observer, TotalRowCalculator updater, TotalsModel summaryObserver, CellChangeListener cellListener, boolean compact) {
        this(context, columns, observer, updater, summaryObserver, compact);
        cellChangeListener = cellListener;
    }
    
    /**
     * Any of the three helpers may be null; setItems skips each one that is absent.
     */
    public TableAdapter(Context context, ColumnSpec[] columns, TotalsCalculator observer, TotalRowCalculator updater, TotalsModel summaryModel, boolean compact) {
        this(context, columns, compact);
        dataObserver = observer;
        totalsUpdater = updater;
        summaryObserver = summaryModel;
    }
    
    /**
     * A non-compact adapter makes data and header rows shrinkable and lets styleRow and title rows
     * use a rounded bottom background.
     */
    private TableAdapter(Context context, ColumnSpec[] columns, boolean compact) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        
        resources = context.getResources();
        this.columns = columns;
        this.compact = compact;
    }
    
    /**
     * Affects only data rows created after the call, because the arrow is added in createRow and
     * recycled rows keep their layout.
     */
    public final void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }
    
    /**
     * Line limit for data cell text, applied when a cell is created. A value of 0 or less leaves
     * the TextView's own limit.
     */
    private int maxLines = 3;
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    
    /**
     * Builds one data cell. A column that is editable and of neither type 5 nor type 3 gets an
     * EditableCell; every other column gets a read-only TextCell. Colours follow isEditable alone,
     * so an editable type 5 or type 3 column is read-only but still shows the edit text and hint
     * colours.
     */
    protected final DividerLayout createCell(ColumnSpec column) {
        // Lazily built params shared by all data cells: full width, weight 1, horizontal margins,
        // centred vertically.
        if (cellParams == null) {
            cellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
            cellParams.setMargins(resources.getDimensionPixelSize(R.dimen.widget_table_data_cell_margin_horizontal),0,
                            resources.getDimensionPixelSize(R.dimen.widget_table_data_cell_margin_horizontal),0);
            
            cellParams.gravity=Gravity.CENTER_VERTICAL;
            cellParams.weight = 1.0f;
        }

        TextCell textCell;
        
        if (5 != column.getType() && column.isEditable() && 3 != column.getType()) {
            textCell = new EditableCell(context, cellParams);
        } else {
            textCell = new TextCell(context, cellParams);
        }
        
        TextView textView = textCell.getTextView();
        
        if (maxLines > 0) {
            textView.setMaxLines(maxLines);
        }
        
        textView.setPadding(0, resources.getDimensionPixelSize(R.dimen.widget_table_data_cell_margin_vertical), 0, 
                        resources.getDimensionPixelSize(R.dimen.widget_table_data_cell_margin_vertical));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.widget_table_title_text_size));
        if(column.isEditable()){
            textView.setTextColor(resources.getColor(R.color.widget_table_edit_text_color));
            textView.setHintTextColor(resources.getColor(R.color.widget_table_should_input_hint_color));
        }else{
        textView.setTextColor(resources.getColor(R.color.widget_table_data_text));
        }
        textView.setBackgroundDrawable(null);
        textCell.setMinimumHeight(resources.getDimensionPixelSize(R.dimen.widget_table_row_height_low));
        textCell.setGravity(Gravity.CENTER);
        

        return textCell;
    }

    /**
     * Creates a FocusableRow with one bordered cell per column. With showArrow set, the last
     * cell's content view is an arrow. styleRow then sets the background and removes the right
     * border of the last column.
     */
    protected ShapedLayout createRow(int rowIndex) {
        FocusableRow row = new FocusableRow(this, context, !compact);
        
        int length = columns.length;
        for (int i = 0; i < length; i++) {
            ColumnSpec column = columns[i];

            DividerLayout cellLayout = createCell(column);
            if ((i == (length - 1)) && showArrow) {
                View arrow = inflater.inflate(R.layout.widget_table_arrow, cellLayout, false);
                cellLayout.setContentView(arrow);
            }
            cellLayout.setRightBorder(true);
            cellLayout.invalidate();
            row.addRow(cellLayout); 
        }        
                     
        styleRow(row, rowIndex);   
        
        return row;
    }
    
    /**
     * Fills an existing row from the item at rowIndex. It tags each text view with the row index,
     * writes the formatted text and hint, and gives focus to, or takes it from, each EditText to
     * match focusedRow and focusedColumn. A null schema leaves the row unchanged.
     */
    protected final void bindRow(ShapedLayout row, int rowIndex, ColumnSpec[] schema) {
        if (schema == null) {
            return;
        }
        
        int length = schema.length;
        TableItem item = getItemAt(rowIndex);
        
        // Grade rows are coloured by rank: -10 and -14 each pick a highlight colour, and any other
        // rank gets white.
        if (item instanceof GradeTableRow) {
            int rank = ((GradeTableRow)item).getRankValue();
            
            if (-10 == rank) {
                row.setPlainBackground(context.getResources().getColor(R.color.widget_grade_unread), context.getResources().getColor(R.color.widget_table_line));
            }  else if (-14 == rank)  {
                row.setPlainBackground(context.getResources().getColor(R.color.widget_grade_fail), context.getResources().getColor(R.color.widget_table_line));
            }  else {
                row.setPlainBackground(context.getResources().getColor(R.color.white_color), context.getResources().getColor(R.color.widget_table_line));
            }
            
            row.invalidate();
        }
        
        for (int i = 0; i < length; i++) {
            DividerLayout cellLayout = row.getRowAt(i);
            
            if (cellLayout instanceof TextCell) {
                ColumnSpec column = schema[i];
                int type = column.getType();

                String value = null;
                
                TextCell textCell = (TextCell) cellLayout;
                
                TextView textView = textCell.getTextView();
                // CellTextWatcher and CellTouchListener read this tag to find the row the recycled
                // view now shows.
                textView.setTag(Integer.MAX_VALUE, rowIndex);
                
                // The column's default value is passed as the cell key, and the last argument
                // tells the item whether the cell is editable.
                value = item.getCellText(i, column.getDefaultValue(), cellLayout instanceof EditableCell);
        
                // Type 2 values are shown as percentages with two decimals, so "12.5" becomes
                // "12.50%" and empty text becomes "0.00%". No hint is set for this type.
                if (type == 2) {
                    double ratio = 0f;
                    if (!StringUtil.isEmpty(value)) {
                        ratio = Double.parseDouble(value);                    
                    }
                    value = String.format("%.2f%%", ratio);
                    
                } else {
                    String hint = null;
                    // Status columns with an option list colour the text by raw key. "11" on an
                    // editable column gets the edit colours, "10" the warning colour, and any
                    // other non-empty key the data colour. An empty value leaves the colour from
                    // the previous binding.
                    if (type == 5) {
                        List<StatusValue> sv = column.getOptions();
                        if (sv != null && !sv.isEmpty()) {
                            if (!StringUtil.isEmpty(value)) {
                                if ("11".equals(value) && column.isEditable()) {
                                    textCell.setTextColor(resources.getColor(R.color.widget_table_edit_text_color));
                                    textCell.setHintColor(resources.getColor(R.color.widget_table_should_input_hint_color));
                                } else if ("10".equals(value)) {
                                    textCell.setTextColor(resources.getColor(R.color.widget_card_date_text_warn));
                                } else {
                                    textCell.setTextColor(resources.getColor(R.color.widget_table_data_text));
                                }
                            }
                            
                            // The key is replaced by the label of the first option with an equal
                            // key. Keys that match no option are shown as they are.
                            for (StatusValue statusValue : sv) {
                                if (statusValue.getKey().equals(value)) {
                                    value = statusValue.getValue();
                                    break;
                                }
                            }
                        } else if (item instanceof StatusProvider) {
                            String status = ((StatusProvider)item).getStatus();
                            if ("11".equals(status) && column.isEditable()) {
                                textCell.setTextColor(resources.getColor(R.color.widget_table_edit_text_color));
                                textCell.setHintColor(resources.getColor(R.color.widget_table_should_input_hint_color));
                            } else if ("10".equals(status) || "12".equals(status)) {
                                textCell.setTextColor(resources.getColor(R.color.widget_card_date_text_warn));
                            } else {
                                textCell.setTextColor(resources.getColor(R.color.widget_table_data_text));
                            }
                        }
                        
                        // Status cells never show a hint.
                        hint = "";
                    } else if (value != null && (value.indexOf('\t') >= 0)) {
                        String v = value;
                        value = "";
                            hint = v.substring(1);
                    } else {
                        // Otherwise the column's own hint applies.
                        hint = column.getHint();
                    }
                    
                    // Both hint and text fall back to "", so the previous row's content is always
                    // replaced.
                    textCell.setHintText(hint == null ? "" : hint);
                    value = value == null ? "" : value;
                }
                
                textCell.setText(value);

                // Only the cell recorded as focused takes focus, and its text is selected. A
                // focused EditText elsewhere in the row gives focus up, so focus does not follow a
                // recycled view to another row.
                if (cellLayout instanceof EditableCell) {
                    EditText editText = (EditText) ((EditableCell)cellLayout).getTextView();
                    
                    if (focusedRow != -1 && focusedRow == rowIndex &&
                            focusedColumn == i) {
                        if (!editText.isFocused()) {
                            editText.requestFocusFromTouch();
                        }
                        editText.selectAll();
                    } else {
                        if (editText.isFocused()) {
                            editText.clearFocus();
                        }
                    }
                }
            }
            
            // On the last column, a Checkable2 item's check state shows or hides the cell's
            // content view, which is the arrow when showArrow built one.
            if (i == (length - 1)) {
                View contentView = cellLayout.getContentView();
                if (contentView != null && (item instanceof Checkable2)) {
                    contentView.setVisibility(((Checkable2)item).isChecked() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }
    
    /**
     * Picks the row background and bottom padding. The rounded bottom, with divider-sized bottom
     * padding, is used only when both observers are null, the row is the last item or selectable,
     * and the adapter is not compact. Every other case gets a plain background and zero bottom
     * padding. The method is called at creation and again on every recycle, so the choice follows
     * the row's current position.
     */
    protected void styleRow(ScrollableTable row, int index) {
        ShapedLayout contentLayout;
        
        if (!(summaryObserver == null && dataObserver == null &&
                    (index == getCount() - 1 || getItemAt(index).isSelectable()) && !compact)) {
            row.setPlainBackground(context.getResources().getColor(R.color.bg_widget_table_data), context.getResources().getColor(R.color.widget_table_line));
            contentLayout = row.getInnerTable();
            contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop(), contentLayout.getPaddingRight(), 0);
            
        } else {
            row.setRoundedBottomBackground(context.getResources().getColor(R.color.bg_widget_table_data), context.getResources().getColor(R.color.widget_table_line));
            contentLayout = row.getInnerTable();
            contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop(), contentLayout.getPaddingRight(), resources.getDimensionPixelSize(R.dimen.widget_table_divider_size));         
        }        
        
        int rowCount = contentLayout.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            DividerLayout layout = contentLayout.getRowAt(i);
            if (layout != null && i == columns.length - 1) { //最后一列去掉分割线
                layout.setRightBorder(false);
            }
        }
    }

    /**
     * Applies only to cells created after the call.
     */
    public final void setMaxLines(int lines) {
        maxLines = lines;
    }   
    
    /**
     * Header rows built afterwards get an arrow and a weighted title.
     */
    public final void setSectionHeaderEnabled(boolean enabled) {
        sectionHeaderEnabled = enabled;
    }
    
    public final TableItem getItemAt(int position) {
        return items.get(position);
    }
    
    /**
     * Stores the given list itself and passes the same list to each present helper, which
     * recalculates at once. It does not call notifyDataSetChanged.
     */
    public final void setItems(List<TableItem> note) {     
        items = note;
        
        if (dataObserver != null) {
            dataObserver.setRows(note);
            dataObserver.recalculate();
        }
        
        if (totalsUpdater != null) {
            totalsUpdater.setRows(note);
            totalsUpdater.recalculateTotals();
        }
        
        if (summaryObserver != null) {
            summaryObserver.setRows(note);
            summaryObserver.computeTotals();
        }
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }
    
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
    
    /**
     * Layout params built on first use and then shared by every view of their kind.
     */
    private LinearLayout.LayoutParams cellParams;
    private LinearLayout.LayoutParams sectionParams;
    private LinearLayout.LayoutParams titleParams;
    private LinearLayout.LayoutParams operableParams;
    private boolean compact;

    /**
     * Cell last released by touch, as set by CellTouchListener; -1 means none. bindRow gives this
     * cell focus, and FocusableRow refuses focus to descendants in rows whose index is at or below
     * it.
     */
    int focusedRow = -1;
    int focusedColumn = -1;

    /**
     * The order of the checks matters. A TitleItem is type 2 even if it is also a ConstantCell or
     * a section header. A ConstantCell is type 3. Any other item is 0 for a section header or 1
     * for a data row, and all values must stay below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        TableItem item = getItemAt(position);
        if (item instanceof TitleItem) {
            return 2;
        }
        
        if (item instanceof ConstantCell) {
            return 3;
        }
         
        return item.isSectionHeader() ? 0 : 1;
    }
    
    @Override
    public int getViewTypeCount() {
        return 4;
    }
    
    /**
     * Builds a view for the item's type when none is recycled, otherwise reuses the given view,
     * and then binds the item's text. Header, title and operable rows each hold one cell whose
     * first child is the TextView that binding writes to.
     */
    @Override
    public View getView(int position, View recycle, ViewGroup parent) {
        View ret = null;
        
        final int type = getItemViewType(position);
        
        // Both branches build the same title cell. Only an enabled header adds weight to the title
        // and an arrow content view.
        if (type == 0) { // Section header
            if (recycle == null) {
                WeightedLayout row = null;
                boolean addedTitle = sectionHeaderEnabled;
                
                row = new WeightedLayout(context, !compact);
                
                if (addedTitle) {
                    DividerLayout cell = new DividerLayout(context);
                    TextView title = new TextView(context);
                    
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.widget_table_section_text_size));
                    title.setTextColor(resources.getColor(R.color.widget_table_section_text));
                    
                    if (sectionParams == null) {
                        sectionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                                        resources.getDimensionPixelSize(R.dimen.widget_table_section_row_height));
                        sectionParams.leftMargin = resources.getDimensionPixelSize(R.dimen.widget_table_section_padding_left);
                        sectionParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                        sectionParams.weight = 1.0f;
                    }
                    
                    cell.addChildWithParams(title, sectionParams);
                    View arrow = inflater.inflate(R.layout.widget_table_arrow, cell, false);
                    cell.setContentView(arrow);
                    row.addRow(cell);
                } else {
                    DividerLayout cell = new DividerLayout(context);
                    TextView title = new TextView(context);
                    
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.widget_table_section_text_size));
                    title.setTextColor(resources.getColor(R.color.widget_table_section_text));
                    
                    if (sectionParams == null) {
                        sectionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                                        resources.getDimensionPixelSize(R.dimen.widget_table_section_row_height));
                        sectionParams.leftMargin = resources.getDimensionPixelSize(R.dimen.widget_table_section_padding_left);
                        sectionParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    }
                    
                    cell.addChildWithParams(title, sectionParams);
                    row.addRow(cell);                    
                }
                
                row.setPlainBackground(context.getResources().getColor(R.color.fg_widget_table_section), context.getResources().getColor(R.color.widget_table_line));
                
                ret = row; 
            } else {
                ret = recycle;
            }
            
            // Binding reads the title back as child 0 of cell 0, so every build branch must add
            // the title first.
            TextView titleView = (TextView)((ShapedLayout) ret).getRowAt(0).getChildViewAt(0);
            String title = getItemAt(position).getTitle();
            titleView.setText(title != null ? title : ""); 
        } else if (type == 2) { // Title item
            if (recycle == null) {
                WeightedLayout row = null;
                
                row = new WeightedLayout(context, compact ? false : true);
                
                DividerLayout cell = new DividerLayout(context);
                TextView title = new TextView(context);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.widget_table_title_text_size));
                title.setTextColor(resources.getColor(R.color.widget_table_title_text));
                
                if (titleParams == null) {
                    titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                                    resources.getDimensionPixelSize(R.dimen.widget_table_row_height_low));
                    titleParams.gravity = Gravity.CENTER;
                }
                
                title.setGravity(Gravity.CENTER);
                title.setLayoutParams(titleParams);
                
                cell.addChildWithParams(title, titleParams);
                
                cell.setRightBorder(false);
                row.addRow(cell);
                
                ret = row; 
            } else {
                ret = recycle;
            }
            
            // The title view is found again from the row, so a recycled title row is rebound the
            // same way as a new one.
            TextView titleView = (TextView)((ShapedLayout) ret).getRowAt(0).getChildViewAt(0);
            
            String title = getItemAt(position).getTitle();
            
            titleView.setText(title != null ? title : ""); 
            
            // The title background is reapplied on every bind and depends only on compact.
            if (compact) {
                ((ShapedLayout) ret).setPlainBackground(context.getResources().getColor(R.color.bg_widget_table_data), context.getResources().getColor(R.color.widget_table_line));
            } else {
                ((ShapedLayout) ret).setRoundedBottomBackground(context.getResources().getColor(R.color.bg_widget_table_data), context.getResources().getColor(R.color.widget_table_line));
            }
        } else if (type == 3) { // Operable item
            if (recycle == null) {
                ScrollableTable row = null;
                
                row = new ScrollableTable(context, false);
                
                DividerLayout cell = new DividerLayout(context);
                TextView title = new TextView(context);
                
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.widget_table_operable_text_size));
                title.setTextColor(resources.getColor(R.color.pref_item_key));
                
                if (operableParams == null) {
                    operableParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                                    resources.getDimensionPixelSize(R.dimen.widget_table_row_height_low));
                    operableParams.leftMargin = resources.getDimensionPixelOffset(R.dimen.usual_padding_left);
                    operableParams.weight = 1.0f;
                }
                
                title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                title.setLayoutParams(operableParams);
                
                cell.addChildWithParams(title, operableParams);
                cell.addChild(inflater.inflate(R.layout.widget_table_arrow, cell, false));
                
                row.addRow(cell);
                
                ret = row; 
                
                row.setPlainBackground(context.getResources().getColor(R.color.bg_widget_table_data), context.getResources().getColor(R.color.widget_table_line));
            } else {
                ret = recycle;
            }
            
            TextView titleView = (TextView)((ShapedLayout) ret).getRowAt(0).getChildViewAt(0);
            
            // Operable rows show the text of cell 0, with an empty default, rather than getTitle.
            String title = getItemAt(position).getCellText(0, "", false);
            
            titleView.setText(title != null ? title : ""); 
        } else {
            ColumnSpec[] schema = columns;
            int length = schema.length;
            
            // In a new data row, each EditableCell is set up once: input type from the column type
            // (signed integer, or signed decimal for type 4), the hint, the filters, and one
            // watcher and one touch listener.
            if (recycle == null) {
                recycle = createRow(position);
                for (int i = 0; i < length; i++) {
                    DividerLayout cellLayout = ((ShapedLayout) recycle).getRowAt(i);
                               
                    if (cellLayout instanceof EditableCell) {
                        ColumnSpec cs = schema[i];
                        int inputType = cs.getType();
                        EditText editText = (EditText) ((EditableCell)cellLayout).getTextView();
                        InputFilter[] filters = cs.getFilters();
                        
                        if (inputType == ColumnSpec.TYPE_INTEGER) {
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        } else if (inputType == 4) {
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        }
                        
                        // A value of -1 keeps the input type set above; any other value is applied
                        // as the raw input type.
                        int editTextType = cs.getWeight();
                        
                        if (editTextType != -1) {
                            editText.setRawInputType(editTextType);
                        }
                        
                        String hint = cs.getHint();
                        editText.setHint(hint == null ? "" : hint);
                        editText.setFilters(filters == null ? EMPTY_FILTERS : filters);
                        
                        // Listeners are attached only here, once per EditText, so recycling never
                        // stacks extra watchers.
                        CellTextWatcher watcher = new CellTextWatcher(this, editText, cs.getDefaultValue(), i, dataObserver, cellChangeListener, inputType);
                        editText.addTextChangedListener(watcher);

                        editText.setOnTouchListener(new CellTouchListener(this, editText, cs.getDefaultValue(), i));
                    }
                }
            } else {
                // A recycled row is restyled for its new position. Its unfocused EditText cells
                // are removed and re-added at the same index, while a focused one is left in
                // place.
                styleRow((ScrollableTable)recycle, position);
                
                for (int i = 0; i < length; i++) {
                    DividerLayout cell = ((ScrollableTable) recycle).getRowAt(i);
                    if (cell instanceof EditableCell) {
                        if (!((EditableCell)cell).getTextView().isFocused()) {
                            ((ScrollableTable)recycle).removeRow(cell);
                            ((ScrollableTable)recycle).addRowAt(i, cell);
                        }
                    }
                }
            }
            
            // The cast assumes createRow returned a FocusableRow, which compares this index with
            // focusedRow when deciding focus.
            ShapedLayout rowLayout = (ShapedLayout) recycle;
            ((FocusableRow)rowLayout).setRowIndex(position);
            
            bindRow(rowLayout, position, schema);

            ret = rowLayout;
        }
        
        return ret;
    }   
}
