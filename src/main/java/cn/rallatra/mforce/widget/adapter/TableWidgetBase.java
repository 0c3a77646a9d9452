/*
 * Base for table widgets that turns the rows supplied by subclasses into a message table on
 * submit. Each non-header row becomes a TableRecord built from its editable columns, keyed by each
 * column's default value. Only "amount" and "price" cells are parsed into record fields, and the
 * row's ItemBase spec, code and unit give the id, product id and product name. submitData refuses
 * a table with no rows, and, when checking, one that yields no records. It then fills the message
 * with the app id, message id, type key, title, the JSON records and the row list.
 */
package cn.rallatra.mforce.widget.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.ItemBase;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.logic.transport.data.TableRecord;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public abstract class TableWidgetBase extends BaseTable {

    /**
     * Written into the message type by submitData. It is null unless a subclass overrides it.
     */
    protected String getHasInputKey() {
        return null;
    }

    /**
     * When this returns false, loadView does not call bindTable, and binding is left to the
     * subclass.
     */
    protected boolean shouldAutoLoad() {
        return true;
    }

    /**
     * Returns null when the rows or the column specs are null. Otherwise it returns a list with
     * one JSON string per row that has at least one non-empty editable cell.
     */
    protected ArrayList<String> buildTableData() {
        final ColumnSpec[] columns = getColumns();
        final List<TableItem> rows = getRowsData();
        ArrayList<String> result = null;

        if (rows != null && columns != null) {
            // 键 是 表格的 列索引，值表示表格列的业务名称
            SparseArray<String> columnNames = new SparseArray<String>();
            // Only editable columns are collected, keyed by their column index. A table whose
            // columns are all read-only yields no records.
            for (int i = 0; i < columns.length; i++) {
                ColumnSpec columnSpec = columns[i];
                if(columnSpec.isEditable()) {
                    String columnName = columnSpec.getDefaultValue();
                    columnNames.put(i, columnName);
                }
            }

            final int names = columnNames.size();
            TableRecord record;
            result = new ArrayList<String>();
            Gson gson =
                    GsonHolder.getGsonExcludeStatic();
            ItemBase itemBase;
            for (TableItem item : rows) {
                if (!item.isSectionHeader()) {
                    record = null;
                    // Empty cells are skipped, and the record is created on the first non-empty
                    // one. A row whose editable cells are all empty produces nothing.
                    for (int i = 0; i < names; i++) {
                        String columnName = columnNames.valueAt(i);
                        String text = item.getCellText(columnNames.keyAt(i),
                                columnName, true);
                        if (StringUtil.isEmpty(text)) {
                            continue;
                        }

                        if (record == null) {
                            record = new TableRecord();
                        }

                        // Parse failures are ignored, so "12" sets the amount to 12, while "1.5"
                        // leaves the amount unset but still keeps the record.
                        if("amount".equals(columnName)) {
                            try {
                                Long value = Long.parseLong(text);
                                record.setAmount(value);
                            } catch (NumberFormatException e) {
                                //ignore
                            }
                        }

                        // Same pattern as amount, using Float: "9.5" sets the price to 9.5, while
                        // "abc" leaves it unset.
                        if("price".equals(columnName)) {
                            try {
                                Float value = Float.parseFloat(text);
                                record.setPrice(value);
                            } catch (NumberFormatException e) {
                                //ignore
                            }
                        }
                    }

                    if (record != null) {
                        // Every row that yields a record must be an ItemBase, otherwise this cast
                        // throws ClassCastException.
                        itemBase = (ItemBase) item;
                        record.setId(itemBase.getSpec());
                        record.setProductId(itemBase.getCode());
                        record.setProductName(itemBase.getUnit());

                        String t = gson.toJson(record,
                                TableRecord.class);
                        result.add(t);
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup listView) {
        if (view == null) {
            view = super.loadView(view, inflater, listView);
            if (shouldAutoLoad()) {
                bindTable();
            }
        }
        return view;
    }

    @Override
    protected final boolean submitData(WidgetState widgetState, boolean check) {
        final List<TableItem> items = getRowsData();
        final WidgetEnvironment environment = getHost();
        // With no rows, submission fails even when check is false. The message is shown only when
        // checking.
        if (items == null || items.isEmpty()) {
            if (check) {
                WidgetHelper.showMessageRes(environment, R.string.widget_input_table_no_rows);
            }
            return false;
        }

        final ArrayList<String> tableData = buildTableData();
        // When check is false, an empty or null record list is still submitted.
        if (check && (tableData == null || tableData.isEmpty())) {
            WidgetHelper.showMessageRes(environment, R.string.widget_input_table_empty);
            return false;
        }

        final MqttMessage messageContent = widgetState.getMessageContent();
        // The content is prepared first, and the ids, type, title and table are set on it
        // afterwards.
        NetworkUtils2.prepareContent(messageContent);

        messageContent.setAppId(environment.getAppId());
        messageContent.setId(environment.getMsgId());
        messageContent.setType(getHasInputKey());
        final Table table = new Table();
        table.setData(tableData);
        String widgetTitle = getTitle();
        messageContent.setTitle(widgetTitle);
        messageContent.setTable(table);
        // The live row list is stored in the widget state along with the serialized table.
        widgetState.setWidgetList(getRowsData());
        return true;
    }

    @Override
    protected final boolean isModal() {
        return true;
    }
}
