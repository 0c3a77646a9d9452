/*
 * Abstract widget that shows server data as a table. loadView inflates the layout once, reads
 * click and grouping flags from the property node and turns its column children into ColumnSpecs;
 * bindTable relies on the table view and columns set there, so loadView has to run before
 * onResult. onResult parses a message, merges its unique values, loads rows and calls bindTable.
 * The first bindTable builds the title, column header, summary and adapter through TableBuilder2;
 * later binds and updateRows only swap the adapter's items. Clicks on data rows open a behavior
 * keyed by the row's id value, and clicks on section headers open the grouping behavior.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.TableBuilder;
import cn.rallatra.mforce.logic.TableRowBuilder;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.StatusValue;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.widget.common.table.CellChangeListener;
import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.ShapedLayout;
import cn.rallatra.mforce.widget.common.table.TableAdapter;
import cn.rallatra.mforce.widget.common.table.TableBuilder2;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.common.table.TableParts;
import cn.rallatra.mforce.widget.common.table.TableView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseTable extends Widget implements AdapterView.OnItemClickListener, ResultListener2 {

    private String title;
    /**
     * Built by parseColumns from the property's column children and handed to the builder on the
     * first bind.
     */
    protected ColumnSpec[] columns;
    protected TableBuilder2 adapter;
    /**
     * Current rows: replaced by onResult and updateRows, and emptied by onStart.
     */
    private List<TableItem> rows;
    /**
     * Created on the first bindTable and null until then, so updateRows does nothing before the
     * table is built.
     */
    private TableAdapter tableAdapter;

    /**
     * Unique values merged from each response; they are sent as arguments when a section header is
     * clicked.
     */
    private ArrayList<String> selectedStrings;
    private String groupingBehaviorId;

    /**
     * Holds only the dataMapKey of a columnId child; onItemClick reads each clicked row's id under
     * that key.
     */
    private ColumnSpec idColumn;

    /**
     * Set when the property has a behaviorId, or through setBehaviorEnabled; together with
     * editable it decides isRowClickable.
     */
    private boolean behaviorEnabled = false;
    private boolean groupingClickable = false;
    private boolean editable = false;
    private CellChangeListener editListener;
    /**
     * Becomes true on the first bindTable, so the builder, headers and adapter are set up only
     * once.
     */
    private boolean initialized;
    /**
     * Set by markInputChanged, usually through the edit watcher, and reported by handleBack.
     */
    private boolean hasInput;
    private boolean showGrouping = true;

    /**
     * Joins the concrete subclass's simple name with "_has_input", so different table subclasses
     * use different Bundle keys.
     */
    private String getHasInputKey() {
        return StringUtil.join(new String[]{getClass().getSimpleName(), "_has_input"});
    }

    protected final boolean isEditable() {
        return editable;
    }

    /**
     * Passes the current list back through updateRows; because it is the same list object it is
     * not cleared, but the adapter is refreshed and onHeaderBound runs again.
     */
    protected final void reloadRows() {
        updateRows(getRows());
    }

    protected final void markInputChanged() {
        hasInput = true;
    }

    /**
     * Returns true once any cell edit has been recorded through markInputChanged.
     */
    @Override
    protected final boolean handleBack() {
        return hasInput;
    }

    @Override
    protected final void restoreState(Bundle savedState) {
        super.restoreState(savedState);

        savedState.putBoolean(getHasInputKey(), hasInput);
    }

    @Override
    protected final void saveState(Bundle savedState) {
        super.saveState(savedState);

        if (savedState != null) {
            hasInput = savedState.getBoolean(getHasInputKey(), false);
        }
    }

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(getLayoutResId(), parent, false);
            TableView tableView = (TableView) view.findViewById(R.id.widget_table);

            WidgetNode property = getProperty();
            // Without a behaviorId property no click listener is set and data rows are not
            // clickable.
            if (property.hasKey("behaviorId")) {
                behaviorEnabled = true;
                tableView.setOnItemClickListener(this);
            }

            // Only the string FALSE, in any letter case, hides grouping; any other value leaves it
            // shown.
            if (property.hasKey("showGrouping")) {
                String s = property.getString("showGrouping");
                if ("FALSE".equalsIgnoreCase(s)) {
                    showGrouping = false;
                }
            }

            if (property.hasKey("groupingRowClickBehaviourId")) {
                groupingBehaviorId = property.getString("groupingRowClickBehaviourId");
                groupingClickable = true;
            }

            getHost();
            WidgetHelper.moveChildrenToHeader(tableView, parent);

            // bindTable and the other methods below read these fields, so they must be set before
            // any result is bound.
            this.tableView = tableView;
            this.container = parent;

            // Parsing here can turn on editable, which isRowClickable and onStop read later.
            parseColumns();

            // Only subclasses that return true from needsEditWatcher get a TableEditListener; it
            // replaces any listener given earlier through setEditListener and later becomes the
            // builder's callback.
            if (needsEditWatcher()) {
                editWatcher = new TableEditListener(this);
                editListener = editWatcher;
            }
        }

        return view;
    }

    /**
     * Package-visible so DelayedEnableTask can enable it; stays null unless needsEditWatcher
     * returned true when the view was inflated.
     */
    TableEditListener editWatcher;

    /**
     * Default parts come from buildTableWithHeader(true); subclasses may return parts built
     * another way.
     */
    protected TableParts createAdapter(TableBuilder2 tableBuilder2) {
        return tableBuilder2.buildTableWithHeader(true);
    }

    /**
     * Null messages are ignored; otherwise the list is created on first use and then replaced by
     * the result of collectUniqueValues over the old list and the message.
     */
    protected final void mergeResponse(MqttMessage message) {
        if (message != null) {
            if (selectedStrings == null) {
                selectedStrings = new ArrayList<String>();
            }

            selectedStrings = TableRowBuilder.collectUniqueValues(selectedStrings, message);
        }
    }

    @Override
    protected final void addChildView(View view, Widget child) {
        tableView.addHeaderView(view, null, false);
    }

    private TableView tableView;
    protected ViewGroup container;

    public final void setTitle(String s) {
        title = s;
    }

    /**
     * Overridable, so subclasses can adjust the parsed columns before they are stored.
     */
    protected void setColumns(ColumnSpec[] columns) {
        this.columns = columns;
    }

    public final void setEditable(boolean bValue) {
        editable = bValue;
    }

    protected List<TableItem> getRows() {
        return rows;
    }

    /**
     * Only stores the list; it reaches the adapter on the next bindTable or updateRows.
     */
    public final void setRows(List<TableItem> rows) {
        this.rows = rows;
    }

    /**
     * Takes effect only if set before the first bindTable, where the builder's callback is set
     * once; loadView may overwrite it with the edit watcher.
     */
    public final void setEditListener(CellChangeListener listener) {
        editListener = listener;
    }

    /**
     * Hook called after the title, column header and summary are added and before the adapter is
     * set.
     */
    protected void onTableCreated(TableView tableView) {
        //do nothing
    }

    /**
     * Hook that can add entries to the arguments before a data-row click opens its behavior.
     */
    protected void onRowBound(TableItem tableItem, Bundle data) {
        //do nothing
    }

    public final void setGroupingBehaviorId(String id) {
        this.groupingBehaviorId = id;
    }

    @Override
    protected void onStart() {
        super.onStart();

        List<TableItem> list = rows;
        rows = null;
        if (list != null) {
            for (TableItem item : list) {
                item.clearCells();
            }
            list.clear();
        }
    }

    @Override
    public void onResult(MessageSender sender, String msgId, String content) {
        final MqttMessage response = MqttMessage.parse(content);
        // Called before the null check because it ignores a null message itself.
        mergeResponse(response);
        if (response != null) {
            title = response.getTitle();
            Table table = response.getTable();
            if (table != null) {
                String s = table.getTitle();
                if (!StringUtil.isEmpty(s)) {
                    title = s;
                }
            }

            List<TableItem> list = loadRows(response);
            rows = list;

            bindTable();
            WidgetHelper.updateListPadding(this, tableView);
        } else {
            WidgetHelper.showMessageRes(getHost(), R.string.widget_action_failed);
        }
    }

    /**
     * Default rows are read from the response's JSON by TableBuilder; subclasses may load them
     * differently.
     */
    protected List<TableItem> loadRows(MqttMessage response) {
        getHost().getContext();
        ColumnSpec[] columns = this.columns;
        return TableBuilder.loadJsonRows(response);
    }

    /**
     * Column header from the first bind, possibly null; passed to onHeaderBound again after each
     * update.
     */
    private ShapedLayout headerRow;

    public final TableView getTableView() {
        return tableView;
    }

    protected final ColumnSpec[] getColumns() {
        return columns;
    }

    /**
     * No-op until the adapter exists. The old list is cleared after the swap only when a different
     * list is passed in, so a call with the same list, as reloadRows makes, keeps its items.
     */
    protected final void updateRows(List<TableItem> rows) {
        if (tableAdapter != null) {
            List<TableItem> oldRows = this.rows;
            this.rows = rows;
            tableAdapter.setItems(this.rows);
            tableAdapter.notifyDataSetChanged();

            if (oldRows != null && oldRows != rows) {
                oldRows.clear();
            }

            onHeaderBound(headerRow);
        }
    }

    /**
     * Rows given to the adapter on rebinds and indexed by row in TableEditListener; subclasses may
     * override the source.
     */
    protected List<TableItem> getRowsData() {
        return rows;
    }

    protected void onHeaderBound(ShapedLayout row) {
        // do nothing
    }

    /**
     * Inflates the empty_item layout, makes its text visible and sets it as the table's empty
     * view; it expects the root view to contain a RelativeLayout with the id widget_window.
     */
    protected final void showEmptyView() {
        RelativeLayout window = (RelativeLayout) this.tableView.getRootView().findViewById(R.id.widget_window);
        View emptyView = getHost().getInflater().inflate(R.layout.empty_item, window, false);
        TableView tableView = this.tableView;
        emptyView.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
        // the table is either a pull-to-refresh view or a plain list
        if ((Object) tableView instanceof PullToRefreshAdapterViewBase) {
            ((PullToRefreshAdapterViewBase) (Object) tableView).setEmptyView(emptyView);
        } else if (tableView instanceof ListView) {
            // For a plain ListView the empty view is added to the window itself and stretched over
            // widget_children so it covers the list area.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.widget_children);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.widget_children);
            window.addView(emptyView, params);
            ((ListView) tableView).setEmptyView(emptyView);
        }
    }

    /**
     * The first call builds the whole table; later calls only hand the current rows to the
     * existing adapter.
     */
    protected void bindTable() {
        TableView tableView = this.tableView;
        ViewGroup container = this.container;

        if (initialized) {
            if (tableAdapter != null) {
                tableAdapter.setItems(getRowsData());
                tableAdapter.notifyDataSetChanged();
            }
        } else {
            initialized = true;
            WidgetNode property = getProperty();
            TableBuilder2 aliTableBuilder = new TableBuilder2(tableView.getContext());
            this.adapter = aliTableBuilder;

            // Reading through getRows lets a subclass override supply the rows, which are then
            // stored back in the field.
            rows = getRows();
            aliTableBuilder.setRows(rows);

            String title = getTitle();
            aliTableBuilder.setTitle(title);

            ColumnSpec[] columnSpec = columns;
            aliTableBuilder.setColumns(columnSpec);
            // The span is 3 unless a subclass overrides getColumnSpan.
            aliTableBuilder.setSpanCount(getColumnSpan());
            // the summary is shown only when every column has a name
            boolean hasSummary = false;
            // A null or empty column array gives no summary; columns named A and empty stop the
            // loop at the second one and also give none.
            if (columnSpec != null && columnSpec.length > 0) {
                boolean noName = false;
                for (ColumnSpec column : columnSpec) {
                    if (StringUtil.isEmpty(column.getName())) {
                        noName = true;
                        break;
                    }
                }
                if (!noName) {
                    hasSummary = true;
                }
            }
            aliTableBuilder.setShowSummary(hasSummary);
            // Lines are shown only when rows are clickable, meaning a behavior is enabled and the
            // table is not editable.
            aliTableBuilder.setShowLines(isRowClickable());
            aliTableBuilder.setShowBorders(groupingClickable);

            aliTableBuilder.setCallback(editListener);

            // Sum rows need both the showSumRows property to be true and shouldShowSumRows to
            // allow them.
            if (WidgetHelper.isTrueProperty(property, "showSumRows") && shouldShowSumRows()) {
                aliTableBuilder.enableHeader();
            }

            // Parts are added in a fixed order: title header, onTableReady, column header, summary
            // footer, onTableCreated, then the adapter.
            TableParts tableParts = createAdapter(aliTableBuilder);
            ShapedLayout topTitle = tableParts.getTitle();
            if (topTitle != null) {
                tableView.addHeader(topTitle);
            }

            onTableReady(tableView);

            ShapedLayout header = tableParts.getHeader();
            this.headerRow = header;
            if (header != null) {
                tableView.addColumnHeader(header);
            }

            ShapedLayout summary = tableParts.getSummary();
            if (summary != null) {
                tableView.addFooter(summary);
            }

            onTableCreated(tableView);

            TableAdapter tableAdapter = tableParts.getView();
            this.tableAdapter = tableAdapter;

            tableView.disablePadding();
            tableView.setAdapter(tableAdapter);
            // The header is reported once here; updateRows reports it again after each change.
            onHeaderBound(header);

            WidgetHelper.addFooterPadding(tableView);
        }
    }

    protected void onTableReady(TableView tv) {
    }

    /**
     * Falls back to the host's table_title argument when no title was set, and returns null when
     * neither exists.
     */
    protected String getTitle() {
        if (title != null) {
            return title;
        } else {
            Bundle args = getHost().getArguments();
            if (args != null && args.containsKey("table_title")) {
                return args.getString("table_title");
            }
        }

        return null;
    }

    public final boolean isBehaviorEnabled() {
        return behaviorEnabled;
    }

    public final void setBehaviorEnabled() {
        this.behaviorEnabled = true;
    }

    public final void setGroupingClickable() {
        this.groupingClickable = true;
    }

    protected int getColumnSpan() {
        return 3;
    }

    protected boolean isEditAllowed() {
        return true;
    }

    /**
     * Each recognized column child yields one ColumnSpec in document order; a columnId child only
     * sets idColumn and adds no column, and other child types are skipped.
     */
    protected void parseColumns() {
        List<WidgetNode> properties = getProperty().getChildren();

        List<ColumnSpec> list = new ArrayList<ColumnSpec>();
        if (properties != null && !properties.isEmpty()) {
            for (WidgetNode property : properties) {
                String type = property.getType();
                if ("column".equals(type) || "columnNumber".equals(type)
                        || "columnPercent".equals(type) || "columnMetaData".equals(type)
                        || "columnOperator".equals(type) || "columnDouble".equals(type)
                        || "columnExpired".equals(type) || "columnPreviousAmount".equals(type)
                        || "columnStatus".equals(type)) {

                    ColumnSpec column = new ColumnSpec();
                    list.add(column);

                    column.setName(WidgetHelper.getTitle(property));


                    // editAble must be true and the subclass must allow edits; a single editable
                    // column makes the whole table editable.
                    if (WidgetHelper.isTrueProperty(property, "editAble") && isEditAllowed()) {
                        column.setEditable(true);
                        editable = true;
                    }

                    if (property.hasKey("dataMapKey")) {
                        String dataMapKey = property.getString("dataMapKey");
                        column.setDefaultValue(dataMapKey);
                    }

                    if (property.hasKey("value")) {
                        String value = property.getString("value");
                        column.setFormat(value);
                    }

                    // Type codes: number and previous amount 1, percent 2, metadata 3, double 4,
                    // status 5; plain column, operator and expired keep the default type.
                    if ("columnNumber".equals(type) || "columnPreviousAmount".equals(type)) {
                        column.setType(1);
                    } else if ("columnPercent".equals(type)) {
                        column.setType(2);
                    } else if ("columnMetaData".equals(type)) {
                        column.setType(3);
                    } else if ("columnDouble".equals(type)) {
                        column.setType(4);
                    } else if ("columnStatus".equals(type)) {
                        column.setType(5);

                        if (property.hasKey("statusValue")) {
                            String statusValueStr = property.getString("statusValue");

                            // Status options are parsed with Gson from a JSON array into a list of
                            // StatusValue; a null or empty result leaves the column without
                            // options.
                            Type typeOfSrc = new StatusValueTypeToken(this).getType();
                            ArrayList<StatusValue> statusValues = GsonHolder.getGsonExcludeStatic()
                                    .fromJson(statusValueStr, typeOfSrc);
                            if (statusValues != null && !statusValues.isEmpty()) {
                                column.setOptions(statusValues);
                            }
                        }
                    }

                    if (property.hasKey("range")) {
                        String range = property.getString("range");
                        // An empty range string is ignored.
                        if (!StringUtil.isEmpty(range)) {
                            column.setAllowedValues(range);
                        }
                    }

                    if (property.hasKey("hintText")) {
                        column.setHint(property.getString("hintText"));
                    }
                } else if ("columnId".equals(type)) {
                    ColumnSpec idColumn = new ColumnSpec();
                    idColumn.setDefaultValue(property.getString("dataMapKey"));

                    // A later columnId child replaces an earlier one.
                    this.idColumn = idColumn;
                }
            }
        }

        // Gives an empty array when no child matches a column type.
        setColumns(list.toArray(new ColumnSpec[list.size()]));
    }

    protected boolean shouldDecideBehavior() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TableItem item = (TableItem) parent.getItemAtPosition(position);
        if (item != null && !(item instanceof ConstantColumn)) {
            WidgetEnvironment host = getHost();

            String behaviorId = host.getBehaviorId();
            WidgetNode property = getProperty();
            if (property != null && property.hasKey("behaviorId")) {
                String newBehavior = WidgetHelper.getBehaviorId(property);
                if (!StringUtil.isEmpty(newBehavior)) {
                    behaviorId = newBehavior;
                }
            }

            // A section header opens the grouping behavior only when its id is set, passing the
            // chosen behavior id, the collected unique values and the header's title.
            if (item.isSectionHeader()) {
                if (!StringUtil.isEmpty(groupingBehaviorId)) {
                    Bundle args = new Bundle();

                    args.putString("widget_behavior_id", behaviorId);
                    if (selectedStrings == null) {
                        selectedStrings = new ArrayList<String>();
                    }
                    args.putStringArrayList("widget_data_string_array", selectedStrings);

                    args.putString("caption_title", item.getTitle());
                    args.putBoolean("app_msg_behavior_id_decide", true);

                    WidgetHelper.openBehavior(host, host.getAppId(), null, groupingBehaviorId, args);
                }
            } else {
                // A data row needs idColumn, a non-empty key and a non-empty value for that key in
                // the row; each missing piece is logged and the click is dropped.
                if (idColumn != null) {
                    String dataMapKey = idColumn.getDefaultValue();
                    if (StringUtil.isEmpty(dataMapKey)) {
                        AppLogger.logWarning(TAG, "onItemClick but dataMapKey is empty.");
                    } else {
                        String id2 = item.getCellText(0, dataMapKey, false);
                        if (StringUtil.isEmpty(id2)) {
                            AppLogger.logWarning(TAG, "onItemClick but dataMapKey[" + dataMapKey + "]'s value is empty.");
                        } else {
                            String status = item.getCellText(0, "status", false);
                            // A row whose status cell is "0" opens nothing; any other value,
                            // including a missing one, goes ahead.
                            if (!"0".equals(status)) {
                                Bundle args = new Bundle();
                                args.putString("real_time_data_key", dataMapKey);
                                args.putString("real_time_data_value", id2);
                                if (shouldDecideBehavior()) {
                                    args.putBoolean("app_msg_behavior_id_decide", true);
                                }

                                onRowBound(item, args);

                                String msgId = host.getMsgId();
                                // When the id key is msgId, the row's value replaces the host's
                                // message id; a row holding msgId 42 opens the behavior for
                                // message 42.
                                if ("msgId".equals(dataMapKey) && !StringUtil.isEmpty(id2)) {
                                    msgId = id2;
                                }

                                WidgetHelper.openBehavior(host, host.getAppId(), msgId, behaviorId, args);
                            }
                        }
                    }
                } else {
                    AppLogger.logWarning(TAG, "onItemClick but idColumn is Null.");
                }
            }
        }
    }

    protected boolean shouldShowSumRows() {
        return true;
    }

    /**
     * Rows count as clickable only when a behavior is enabled and no column is editable.
     */
    protected boolean isRowClickable() {
        return behaviorEnabled && !editable;
    }

    protected int getLayoutResId() {
        return R.layout.widget_table_view;
    }

    @Override
    protected final boolean isValid() {
        return false;
    }

    protected final boolean isGroupingClickable() {
        return groupingClickable;
    }

    protected final boolean isShowGrouping() {
        return showGrouping;
    }

    private static final String TAG = "BaseTable";

    /**
     * Checked when the view is inflated and again in onStop.
     */
    protected boolean needsEditWatcher() {
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (editable) {
            TableView tableView = this.tableView;
            tableView.setItemsCanFocus(true);
            tableView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }

        // The watcher is enabled one second later through DelayedEnableTask and records no changes
        // until then.
        if (needsEditWatcher() && editable && editWatcher != null && !editWatcher.isEnabled()) {
            this.tableView.postDelayed(new DelayedEnableTask(this), 1000L);
        }
    }
}
