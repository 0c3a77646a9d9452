/*
 * Product data table with two modes, chosen by the "editAble" property. In edit mode, rows come
 * from HealthTableBuilder.buildHealthRows for one contact, seeded with the table JSON from the
 * arguments or the message. In read-only mode, there is one row per contact returned by
 * listContactsByOrg, each filled from the current user's inventory for this product. loadView
 * reads the ids and names from the host arguments before binding, and onPrepare overrides the
 * contact id and table from the message and reloads. submitData turns each non-header row into
 * TableRecord JSON, stores the list as the message table and puts the contact id in the extension.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.RowData;
import cn.rallatra.mforce.logic.HealthTableBuilder;
import cn.rallatra.mforce.logic.TableRowAdapter;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.Inventory;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.TableRecord;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品信息表格部件, 按联系人显示或编辑商品的数据. <br />
 * 
 */
public class ProductTableForm extends BaseTable {

    /**
     * Holds the rows last built by getRows; getRowsData swaps in a hidden no-data row when this is
     * null or empty.
     */
    private List<TableItem> mRows;

    private String mContactId;

    private String mProductId;

    private String mProductName;

    /**
     * Set from the "health_product_info" argument, or from the message table in onPrepare. It is
     * parsed on every getRows call but used only in edit mode.
     */
    private String mProductInfo;

    /**
     * Assigned from "editAble" ahead of super.loadView and false until then; it selects the row
     * source in getRows and is returned by isEditAllowed.
     */
    private boolean mModifiable = false;

    private HealthTableBuilder mTableAdapter;

    @Override
    protected final boolean needsEditWatcher() {
        return true;
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    @Override
    protected final boolean isEditAllowed() {
        return mModifiable;
    }

    @Override
    protected final List<TableItem> getRows() {
        final WidgetEnvironment host = getHost();
        final String managerId = UserInfo.getInstance().getUserId();
        // A null or empty mProductInfo gives a null table.
        final Table table = StringUtil.isEmpty(mProductInfo) ? null : Table.fromJson(mProductInfo);
        if (mModifiable) {
            mRows = HealthTableBuilder.buildHealthRows(host.getContext(), mContactId, managerId, mProductId, mProductName, table);
        } else {
            final Context context = host.getContext();
            final String appId = host.getAppId();
            final String msgId = host.getMsgId();
            ArrayList<TableItem> rows = null;
            // Read-only mode lists contacts by mContactId for the current user and fetches the
            // inventory for this app, message, user and product once. With no contacts, mRows
            // becomes null.
            final ArrayList<Contact> contacts = Contact.listContactsByOrg(context, mContactId, managerId);
            if (contacts != null && !contacts.isEmpty()) {
                final ArrayList<Inventory> inventoryList = Inventory.findByProduct(context, appId, msgId, managerId, mProductId);
                for (final Contact contact : contacts) {
                    final String contactId = contact.getContactId();
                    final RowData data = new RowData();
                    data.setCategoryId(mProductId);
                    data.setProductName(mProductName);
                    data.setFieldKey(contactId);
                    data.setDisplayName(contact.getName());
                    if (inventoryList != null && !inventoryList.isEmpty()) {
                        Inventory matched = null;
                        for (final Inventory inventory : inventoryList) {
                            // Matching is by operator id equal to the contact id. The first match
                            // fills the row and is removed, so each record is used at most once;
                            // for example, two contacts with the same id take two successive
                            // records.
                            if (StringUtil.isEqual(inventory.getOperatorId(), contactId)) {
                                matched = inventory;
                                break;
                            }
                        }
                        if (matched != null) {
                            data.setResultValue(matched.getData());
                            inventoryList.remove(matched);
                        }
                    }
                    final TableRowAdapter row = new TableRowAdapter(context, data);
                    if (rows == null) {
                        rows = new ArrayList<TableItem>();
                    }
                    rows.add(row);
                }
            }
            mRows = rows;
        }
        return mRows;
    }

    @Override
    protected final View loadView(final View view, final LayoutInflater inflater, final ViewGroup container) {
        if (view != null) {
            return view;
        }
        // Read on the first build only, since an existing view returns earlier.
        mModifiable = WidgetHelper.isTrueProperty(getProperty(), "editAble");
        final View result = super.loadView(view, inflater, container);
        final WidgetEnvironment host = getHost();
        final Bundle arguments = host.getArguments();
        // The containsKey guards keep a field's earlier value when its key is absent.
        if (arguments.containsKey("contact_id")) {
            mContactId = arguments.getString("contact_id");
        }
        if (arguments.containsKey("product_id")) {
            mProductId = arguments.getString("product_id");
        }
        if (arguments.containsKey("product_name")) {
            mProductName = arguments.getString("product_name");
        }
        if (arguments.containsKey("health_product_info")) {
            mProductInfo = arguments.getString("health_product_info");
        }
        if (!StringUtil.isEmpty(mProductName)) {
            // Message 1005 carries the product name to the host, and it is sent only when the name
            // is non-empty.
            host.sendMessage(this, 1005, mProductName);
        }
        mTableAdapter = new HealthTableBuilder(getHost().getContext());
        bindTable();
        return result;
    }

    @Override
    protected final void onPrepare(final WidgetState widgetState) {
        final MqttMessage content = widgetState.getMessageContent();
        if (content == null) {
            return;
        }
        // The message extension holds the contact id, which is what submitData writes, so a saved
        // message restores its contact here. The table JSON is replaced only when the message has
        // a table.
        mContactId = content.getExtension();
        if (content.getTable() != null) {
            mProductInfo = content.getTable().toJson();
        }
        // The rows are rebuilt from the restored contact id and table JSON.
        reloadRows();
    }

    @Override
    protected final boolean submitData(final WidgetState widgetState, final boolean shouldUpdate) {
        final List<TableItem> rows = getRowsData();
        final WidgetEnvironment host = getHost();
        final ArrayList<String> rowData = new ArrayList<String>();
        // collectRowsJson fills rowData, and its result becomes the return value: false only when
        // the rows or columns were null.
        final boolean result = collectRowsJson(rowData);
        // Submission is blocked with widget_input_table_no_rows only when updating; otherwise the
        // message gets the table even when rowData is empty.
        if (shouldUpdate && (rows == null || rows.isEmpty() || rowData.isEmpty())) {
            WidgetHelper.showMessageRes(host, R.string.widget_input_table_no_rows);
            return false;
        }
        final MqttMessage content = widgetState.getMessageContent();
        // The extension carries the contact id and the table carries the list of row JSON strings,
        // matching what onPrepare reads back.
        content.setExtension(mContactId);
        final Table table = new Table();
        table.setData(rowData);
        content.setTable(table);
        return result;
    }

    /**
     * Adds one TableRecord JSON string to data for each non-header row. Returns false only when
     * rows or columns are null. Long.parseLong throws NumberFormatException if a field key is not
     * a decimal number.
     */
    private boolean collectRowsJson(ArrayList<String> data) {
        boolean result = false;
        final ColumnSpec[] columns = getColumns();
        final List<TableItem> rows = getRowsData();
        if (rows != null && columns != null) {
            if (data == null) {
                data = new ArrayList<String>();
            }
            // Maps each editable column's index to its name, and SparseArray keeps the keys in
            // ascending order. For example, columns [name, qty editable, note editable] give {1:
            // qty, 2: note}.
            final SparseArray<String> columnToInput = new SparseArray<String>();
            for (int i = 0; i < columns.length; ++i) {
                final ColumnSpec column = columns[i];
                if (column.isEditable()) {
                    columnToInput.put(i, column.getName());
                }
            }
            result = true;
            final int length = columnToInput.size();
            // resultStr is declared outside the row loop and overwritten on each pass, so each
            // record's data is the cell text of the highest-index editable column. With no
            // editable column, it stays null.
            String resultStr = null;
            final Gson gson = GsonHolder.getGsonExcludeStatic();
            for (final TableItem row : rows) {
                if (!row.isSectionHeader()) {
                    for (int i = 0; i < length; ++i) {
                        final String label = columnToInput.valueAt(i);
                        resultStr = row.getCellText(columnToInput.keyAt(i), label, true);
                    }
                    final TableRecord info = new TableRecord();
                    // Non-header rows are read as TableRowAdapter to get the product id, product
                    // name, field key and display name set in getRows.
                    TableRowAdapter tableRow = (TableRowAdapter) row;
                    info.setProductId(tableRow.getCategoryId());
                    info.setProductName(tableRow.getProductName());
                    info.setData(resultStr);
                    // The field key holds the contact id set in getRows, and it is sent as the
                    // numeric operator id.
                    info.setOperatorId(Long.parseLong(tableRow.getFieldKey()));
                    info.setOperator(tableRow.getDisplayName());
                    final String json = gson.toJson(info, TableRecord.class);
                    data.add(json);
                }
            }
        }
        return result;
    }

    @Override
    protected final List<TableItem> getRowsData() {
        // The placeholder is built from widget_information_table_no_data and hidden, so the table
        // always has at least one item.
        if (mRows == null || mRows.isEmpty()) {
            mRows = new ArrayList<TableItem>();
            final Context context = getHost().getContext();
            final String text = context.getString(R.string.widget_information_table_no_data);
            ConstantColumn noData = new ConstantColumn(text);
            noData.setVisible(false);
            mRows.add(noData);
        }
        return mRows;
    }
}
