/*
 * Builds a table with one row per product for a single contact, each row prefilled from the
 * current user's inventory record for that contact and product. loadView reads the contact id and
 * name from the host arguments, creates the HealthTableBuilder, sends the app content to the host
 * and binds the table. getRows rebuilds the rows through buildRows and keeps them in a field. When
 * no rows are built, getRowsData substitutes a single hidden no-data row.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.RowData;
import cn.rallatra.mforce.logic.HealthTableBuilder;
import cn.rallatra.mforce.logic.TableRowAdapter;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Inventory;
import cn.rallatra.mforce.logic.db.ProductInfo;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人表格信息填写界面.
 * 
 */
public class ContactInfoList extends BaseTable {

    private HealthTableBuilder adapter;

    private String contactId;

    private String contactName;

    private List<TableItem> rows;

    @Override
    protected final View loadView(final View view, final LayoutInflater inflater, final ViewGroup container) {
        if (view != null) {
            return view;
        }
        final View result = super.loadView(view, inflater, container);
        final WidgetEnvironment host = getHost();
        final Bundle arguments = host.getArguments();
        // The containsKey guards leave a field null when its key is absent; both fields must be
        // set before rows are built, because buildRows copies them into every row.
        if (arguments.containsKey("contact_id")) {
            contactId = arguments.getString("contact_id");
        }
        if (arguments.containsKey("contact_name")) {
            contactName = arguments.getString("contact_name");
        }
        adapter = new HealthTableBuilder(host.getContext());
        final String appContent = host.getAppInfo().getContent();
        if (!StringUtil.isEmpty(appContent)) {
            // Message 1005 is sent only when the app content is non-empty.
            getHost().sendMessage(this, 1005, appContent);
        }
        bindTable();
        return result;
    }

    @Override
    protected final List<TableItem> getRows() {
        // The result is stored in rows so getRowsData returns the same list; a null result lets
        // getRowsData replace it with the no-data row.
        rows = buildRows();
        return rows;
    }
    
    @Override
    protected final List<TableItem> getRowsData() {
        // The placeholder is built from widget_information_table_no_data and hidden, so an empty
        // table still holds one item. It replaces the list only while the list is null or empty.
        if (rows == null || rows.isEmpty()) {
            rows = new ArrayList<TableItem>();
            final Context context = getHost().getContext();
            final String text = context.getString(R.string.widget_information_table_no_data);
            ConstantColumn noData = new ConstantColumn(text);
            noData.setVisible(false);
            rows.add(noData);
        }
        return rows;
    }

    /**
     * Creates the builder lazily if loadView has not set it yet.
     */
    protected final HealthTableBuilder getAdapter() {
        if (adapter == null) {
            adapter = new HealthTableBuilder(getHost().getContext());
        }
        return adapter;
    }
    
    /**
     * Returns null when the current user has no products of type "2" for this app. Otherwise it
     * returns one row per product, in product order, each carrying the product id and name plus
     * the contact id as field key and the contact name as display name.
     */
    protected List<TableItem> buildRows() {
        final WidgetEnvironment host = getHost();
        HealthTableBuilder adapter = this.adapter;
        final Context context = host.getContext();
        final String contactId = this.contactId;
        final String managerId = UserInfo.getInstance().getUserId();
        final String contactName = this.contactName;
        final String appId = host.getAppId();
        final String msgId = host.getMsgId();
        final ArrayList<ProductInfo> productList = ProductInfo.queryByUserTypeApp(context, managerId, appId, "2");
        if (productList == null || productList.isEmpty()) {
            return null;
        }
        // Inventory for this app and message, entered by the current user for the contact, is
        // fetched once and then searched for each product.
        final ArrayList<Inventory> inventoryList = Inventory.findByOperatorUser(context, appId, msgId, managerId, contactId);
        ArrayList<TableItem> result = null;
        for (ProductInfo product : productList) {
            final String productId = product.getInfoId();
            RowData data = new RowData();
            data.setCategoryId(productId);
            data.setProductName(product.getName());
            data.setFieldKey(contactId);
            data.setDisplayName(contactName);
            if (inventoryList != null && !inventoryList.isEmpty()) {
                Inventory found = null;
                // The first entry with a matching product id supplies the row's value and is then
                // removed, so later products with the same id search only the remaining entries.
                // For example, two products with id P and two records for P receive one record
                // each, in order.
                for (Inventory inventory : inventoryList) {
                    if (StringUtil.isEqual(inventory.getProductId(), productId)) {
                        data.setResultValue(inventory.getData());
                        found = inventory;
                        break;
                    }
                }
                if (found != null) {
                    inventoryList.remove(found);
                }
            }
            final TableRowAdapter row = new TableRowAdapter(context, data);
            // The list is created on the first product; because productList is non-empty at this
            // point, at least one row is returned.
            if (result == null) {
                result = new ArrayList<TableItem>();
            }
            result.add(row);
        }
        return result;
    }
    
    /**
     * Uses the contact id as the key.
     */
    protected final String getHasInputKey() {
        return contactId;
    }
    
    protected final String getContactName() {
        return contactName;
    }
}
