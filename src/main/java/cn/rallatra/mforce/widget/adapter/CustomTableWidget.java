/*
 * A table widget whose columns come from the "columns" property. Its rows are a JSON array taken
 * from a host argument, a stored message record, or the "data" property. parseColumns builds the
 * column specs and makes the table editable when any column is editable. parseRows turns JSON
 * objects into JsonRow items and fills empty restricted cells with their first allowed value.
 * submitData checks edited cells against their allowed values and writes the rows back as a JSON
 * array in the message's Table. A TableCellWatcher, switched on a second after onStop, reports the
 * first real edit.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.JsonRow;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgDataRecord;
import cn.rallatra.mforce.logic.transport.data.FieldConfig;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.common.table.TableView;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义表格控件。
 *
 */
public class CustomTableWidget extends BaseTable {

    /**
     * 表格单元输入变更监测。
     */
    TableCellWatcher watcher;

    /**
     * 解析表格项。
     *
     * @param data 表格项数据。
     * @return 表格项数组。
     */
    private List<TableItem> parseRows(String data) {
        // Returns null when there are no columns or the text is not a JSON array; a parse error is
        // logged and handled the same way. Elements that are not objects are skipped.
        List<TableItem> rows = null;
        ColumnSpec[] columns = getColumns();
        if (columns != null && columns.length > 0) {
            JsonParser parser = new JsonParser();
            JsonElement elmRows = null;
            try {
                elmRows = parser.parse(data);
            } catch (Exception e) {
                AppLogger.logError("CustomTable", "getRowData parse error", e);
            }
            if (elmRows != null && elmRows.isJsonArray()) {
                JsonArray arrRows = elmRows.getAsJsonArray();
                int length = arrRows.size();
                rows = new ArrayList<TableItem>();
                boolean editable = isEditable();
                for (int i = 0; i < length; i++) {
                    JsonElement element = arrRows.get(i);
                    JsonRow row = null;
                    if (element.isJsonObject()) {
                        row = new JsonRow(element.getAsJsonObject());
                        rows.add(row);
                    }
                    // 对于可编辑的列，应该设定默认值
                    if (row != null && editable) {
                        // index counts only editable columns that have allowed values, so it is
                        // the position among those restricted columns, not the absolute column
                        // number. Example: with A plain, B editable with yes/no and C editable
                        // with no values, B is handled at index 0 and an empty B cell becomes yes.
                        int index = 0;
                        for (ColumnSpec column : columns) {
                            if (column.isEditable()) {
                                String[] values = column.getAllowedValues();
                                if (values != null && values.length > 0) {
                                    String field = column.getDefaultValue();
                                    String text = row.getCellText(index, field, true);
                                    if (text == null || text.length() <= 0) {
                                        row.setCellText(index, field, values[0]);
                                    }
                                    ++index;
                                }
                            }
                        }
                    } // END if
                } // END for
            } else {
                AppLogger.logWarning("CustomTable", "makeRowDatas but data is empty.");
            }
        }
        return rows;
    }

    @Override
    protected final View loadView(final View convertView, final LayoutInflater inflater,
                                  final ViewGroup container) {
        // A reused view is returned as is, so the header, watcher and binding below run only on
        // the first inflation.
        View view = convertView;
        if (view != null) {
            return view;
        }
        view = super.loadView(convertView, inflater, container);
        String title = WidgetHelper.getTitle(getProperty());
        // A non-empty title is added to the table as a left-aligned header view.
        if (!StringUtil.isEmpty(title)) {
            TableView table = getTableView();
            View header = inflater.inflate(R.layout.widget_warn_text, table, false);
            TextView text = (TextView) header.findViewById(R.id.widget_text);
            text.setGravity(Gravity.LEFT);
            text.setText(title);
            table.addHeaderView(header, null, false);
        }

        // 初始化表格单元变更监听。
        watcher = new TableCellWatcher(this);
        setEditListener(watcher);
        bindTable();
        return view;
    }

    @Override
    protected final void onPrepare(final WidgetState state) {
        // Rows from the message's table replace the current rows only when the table view exists
        // and the table data is non-empty; otherwise the current rows are kept.
        MqttMessage data = state.getMessageContent();
        if (data != null && getTableView() != null) {
            Table tb = data.getTable();
            if (tb != null) {
                String tableData = tb.getTableData();
                if (!StringUtil.isEmpty(tableData)) {
                    List<TableItem> rows = parseRows(tableData);
                    setRows(rows);
                    bindTable();
                }
            }
        }
    }

    @Override
    protected final boolean submitData(final WidgetState state, final boolean tips) {
        // A read-only table has nothing to submit and always passes.
        if (!isEditable()) {
            return true;
        }
        List<TableItem> rows = getRowsData();
        WidgetEnvironment host = getHost();
        if (rows == null || rows.isEmpty()) {
            if (tips) {
                WidgetHelper.showMessageRes(host, R.string.widget_input_table_no_rows);
            }
            return false;
        }

        ColumnSpec[] columns = getColumns();
        List<TableItem> data = getRowsData();
        ValidationResult result = null;
        // Each non-header row is checked. An empty restricted cell gets its first allowed value, a
        // value outside the list stops both loops with an error, and JsonRow rows collect their
        // JSON. Example: with allowed values yes/no, a cell holding "maybe" gives the
        // invalid-value error and nothing is written.
        if (columns != null && columns.length > 0 && data != null && !data.isEmpty()) {
            ArrayList<JsonElement> infos = null;
            outer:
            for (TableItem item : data) {
                if (item.isSectionHeader()) {
                    continue;
                }
                int index = 0;
                for (ColumnSpec column : columns) {
                    if (column.isEditable()) {
                        String[] values = column.getAllowedValues();
                        if (values != null && values.length > 0) {
                            String field = column.getDefaultValue();
                            String text = item.getCellText(index, field, true);
                            if (text == null || text.length() <= 0) {
                                item.setCellText(index, field, values[0]);
                                ++index;
                            } else {
                                boolean matched = false;
                                for (String value : values) {
                                    if (StringUtil.isEqual(value, text)) {
                                        matched = true;
                                        break;
                                    }
                                }
                                if (!matched) {
                                    result = new ValidationResult(null, getHost().getContext().
                                        getString(R.string.widget_input_table_invalid_value));
                                    break outer;
                                }
                                ++index;
                            }
                        }
                    }
                }
                if (item instanceof JsonRow) {
                    JsonRow row = (JsonRow) item;
                    JsonElement json = row.getJson();
                    if (infos == null) {
                        infos = new ArrayList<JsonElement>();
                    }
                    infos.add(json);
                }
            }
            // With no error, the collected JSON becomes the value. When no row is a JsonRow, the
            // result has a null value and submission fails below.
            if (result == null) {
                if (infos != null && !infos.isEmpty()) {
                    result = new ValidationResult(GsonHolder.getGsonExcludeStatic().toJson(infos), null);
                } else {
                    result = new ValidationResult();
                }
            }
        }
        // result stays null when there are no columns. Messages appear only when tips is set: an
        // error result shows its own message, and any other empty result shows the empty-table
        // message.
        if (result == null || StringUtil.isEmpty(result.getValue())) {
            if (tips) {
                if (result != null && result.getError() != null) {
                    WidgetHelper.showMessage(host, (CharSequence) result.getError());
                } else {
                    WidgetHelper.showMessageRes(host, R.string.widget_input_table_empty);
                }
            }
            return false;
        }
        // A new Table holding the serialized rows replaces the message's table.
        Table tb = new Table();
        tb.setTableData(result.getValue());
        // 更新表格数据
        state.getMessageContent().setTable(tb);
        return true;
    }

    @Override
    protected final boolean isModal() {
        return isEditable();
    }

    @Override
    protected final List<TableItem> getRows() {
        // Sources are tried in this order: the "widget_custom_table" argument, then the first
        // stored record for this message, app and user, then the "data" property when both gave
        // nothing. A record that fails to parse is printed and ignored.
        List<TableItem> rows = null;
        WidgetEnvironment host = getHost();
        Bundle bundle = host.getArguments();
        String data = null;
        if (bundle != null && bundle.containsKey("widget_custom_table")) {
            String json = bundle.getString("widget_custom_table");
            Table table = Table.fromJson(json);
            data = table.getTableData();
        } else if (!StringUtil.isEmpty(host.getMsgId())) {
            ArrayList<MsgDataRecord> datas = MsgDataRecord.
                findByMsg(host.getContext(), host.getMsgId(), host.getAppId(),
                          UserInfo.getInstance().getUserId());
            if (datas != null && !datas.isEmpty()) {
                try {
                    Table table = Table.fromJson(datas.get(0).getData());
                    if (table != null) {
                        data = table.getTableData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        if (StringUtil.isEmpty(data)) {
            WidgetNode node = getProperty();
            if (node.hasKey("data")) {
                data = node.getString("data");
            }
        }
        // Only a null value is rejected here; any other value, even an empty one, goes to
        // parseRows.
        if (data == null) {
            AppLogger.logWarning("CustomTable", "makeRowDatas but data is empty.");
        } else {
            rows = parseRows(data);
        }
        return rows;
    }

    @Override
    protected final void parseColumns() {
        // The table starts read-only and becomes editable only when some column config is
        // editable.
        setEditable(false);
        // 根据表各列配置建立列信息。
        WidgetNode node = getProperty();
        String colunms = null;
        if (node.hasKey("columns")) {
            colunms = node.getString("columns");
        }
        if (colunms == null) {
            AppLogger.logWarning("CustomTable", "buildColumns but columns is empty.");
        } else {
            JsonParser parser = new JsonParser();
            JsonElement options;
            try {
                options = parser.parse(colunms);
            } catch (Exception e) {
                AppLogger.logError("CustomTable", "buildColumns parse error", e);
                options = null;
            }
            FieldConfig[] configs;
            if (options != null && options.isJsonArray()) {
                JsonArray arr = options.getAsJsonArray();
                if (arr.size() > 0) {
                    JsonElement first = arr.getAsJsonArray().get(0);
                    // 列配置可能嵌套在第一个元素中
                    if (first.isJsonArray()) {
                        configs = FieldConfig.fromJsonArray(first);
                    } else {
                        configs = FieldConfig.fromJsonArray(arr);
                    }
                } else {
                    configs = null;
                }
            } else {
                configs = null;
            }
            if (configs != null && configs.length > 0) {
                ArrayList<ColumnSpec> result = new ArrayList<ColumnSpec>();

                for (FieldConfig config : configs) {
                    String type;
                    ColumnSpec colInfo = new ColumnSpec();
                    // Each config yields one ColumnSpec; its field is stored as the default value
                    // and later serves as the key for cell lookups.
                    result.add(colInfo);
                    colInfo.setName(config.getTitle());
                    colInfo.setDefaultValue(config.getField());
                    if (config.isEditAble()) {
                        colInfo.setEditable(true);
                        // 如果包含有编辑列即设定为可编辑
                        setEditable(true);
                    }
                    type = config.getType();
                    // Column type codes: "number" gives 1, "percent" gives 2, any other type gives
                    // 0.
                    if ("number".equals(type)) {
                        colInfo.setType(1);
                    } else if ("percent".equals(type)) {
                        colInfo.setType(2);
                    } else {
                        colInfo.setType(0);
                    }
                    // The type variable is reused for the range text, which becomes the column's
                    // allowed values when it is non-empty.
                    type = config.getRange();
                    if (!StringUtil.isEmpty(type)) {
                        colInfo.setAllowedValues(type);
                    }
                }
                setColumns(result.toArray(new ColumnSpec[result.size()]));
            } else {
                AppLogger.logWarning("CustomTable", "buildColumns but columns is empty.");
            } // END if
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Activation is posted through EnableEditingTask one second after onStop, and only when
        // the table is editable and the watcher is not yet active; edits made before then are not
        // tracked.
        if (isEditable() && watcher != null && !watcher.isActive()) {
            // 稍后激活单元变更监测
            getTableView().postDelayed(new EnableEditingTask(this), 1000L);
        }
    }
}
