/*
 * Shows a modal list of health products that a HealthRuleLoader loads for one contact. The user
 * can open a follow-up behavior for each product to enter results, and all products' result rows
 * are submitted together as one table in an MQTT message. Result rows reach products from several
 * sources: the loader, the saved app info when an app message is edited, the widget state in
 * onPrepare, and activity results with request code 3044. Each product keeps its own result Table
 * and a label counting its rows with data. The products list, the adapter and hasResult are shared
 * across these callbacks.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.loader.HealthRuleLoader;
import cn.rallatra.mforce.logic.QueryParams;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.Inventory;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HealthProductListFragment extends Widget implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener {
    
    private ListView listView;
    
    private String contactId;

    private HealthProductAdapter productAdapter;

    private ArrayList<QueryParams> products;
    
    /**
     * Behavior id from the widget property; when it is empty, item clicks do nothing.
     */
    private String targetAction;
    
    /**
     * Set once a per-product result has come back; handleBack returns it, and strict submission
     * requires it.
     */
    private boolean hasResult = false;
    
    private boolean editable = false;
    
    /**
     * Makes sure the saved app info is grouped onto products only once.
     */
    private boolean resultLoaded = false;
    
    /**
     * Kept across loader restarts, so a later onCreateLoader call reuses it.
     */
    private HealthRuleLoader productLoader;
    
    /**
     * Groups the table rows by product id and attaches each group to its product.
     */
    private void groupProductRecords(Table allTable) {
        // Nothing can be attached while products are not loaded or there is no table.
        if (products == null || products.isEmpty() || allTable == null) {
            return;
        }
        List<String> tableDatas = allTable.getData();
        if (tableDatas == null || tableDatas.isEmpty()) {
            return;
        }
        Gson gson = GsonHolder.getGsonExcludeStatic(); 
        // LinkedHashMap keeps the groups in the order their first row appeared.
        LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<String, ArrayList<String>>();
        for (String item : tableDatas) {
            Inventory inventory = null;
            try {
                // A row that parses to null is skipped silently; a row that throws is logged and
                // skipped.
                inventory = gson.fromJson(item, Inventory.class);
                if (inventory == null) {
                    continue;
                }
            } catch(Exception e) {
                AppLogger.logError("DailyProductList", "compareProductTables tableDatas fromJson error", e);
                continue;
            }
            String productId = inventory.getProductId();
            ArrayList<String> array = null;
            // Rows with the same product id share one list; for example, rows for ids A, B, A give
            // A with rows one and three, and B with row two.
            if (!map.containsKey(productId)) {
                array = new ArrayList<String>();
                map.put(productId, array);
            } else {
                array = map.get(productId);
            }
            array.add(item);
        }

        if (map.isEmpty()) {
            return;
        }
        // The input rows are cleared once at least one row has parsed, so they now live only in
        // the per-product tables. If no row parsed, the table is left as it was.
        tableDatas.clear();
        Set<Map.Entry<String, ArrayList<String>>> set = map.entrySet();
        for (Map.Entry<String, ArrayList<String>> entry : set) {
            String key = entry.getKey();
            ArrayList<String> value = entry.getValue();
            // Groups with an empty product id are dropped here, after the source list was already
            // cleared.
            if (StringUtil.isEmpty(key)
                    || value == null
                    || value.isEmpty()) {
                continue;
            }
            String productId = null;
            // Products are matched by getClassId. The loop does not stop at a match, so every
            // product with this id gets the same group.
            for (QueryParams product : products) {
                productId = product.getClassId();
                if (StringUtil.equalsNonNull(key, productId)) {
                    Table dataSet = new Table();
                    dataSet.setData(value);
                    product.setDataSet(dataSet);
                    int i = 0;
                    Inventory tmpInventory;
                    for (String tableItem : value) {
                        tmpInventory = null;
                        try {
                            tmpInventory = gson.fromJson(tableItem, Inventory.class);
                        } catch(Exception e) {
                            AppLogger.logError("DailyProductList", "compareProductTables fromJson error", e);
                            continue;
                        }
                        // Counts rows whose data field is not empty. A row that fails to parse
                        // here is not counted but still adds to value.size().
                        if (!StringUtil.isEmpty(tmpInventory.getData())) {
                            i += 1;
                        }
                    }
                    // The label shows filled rows against all rows of the group; for example, 2
                    // filled rows out of 3 format the string with 2 and 3.
                    product.setLabel(getHost().getContext().getString(R.string.widget_health_value, i, value.size()));
                }
            }
        }
        map.clear();
    }

    @Override
    protected final boolean handleBack() {
        return hasResult;
    }

    @Override
    protected final View loadView(View rootView, LayoutInflater inflater, ViewGroup container) {
        // Setup runs only when the root view is first created; a reused root view is returned
        // untouched.
        if (rootView == null) {
            editable = WidgetHelper.isTrueProperty(getProperty(), "editAble");
            rootView = inflater.inflate(R.layout.widget_list, container, false);
            
            WidgetEnvironment environment = getHost();

            Bundle args = environment.getArguments();
            // contactId stays null when the arguments lack contact_id. It is passed to the loader,
            // to the item click extras and to the grouping of the submitted message.
            if (args.containsKey("contact_id")) {
                contactId = args.getString("contact_id");
            }
            targetAction = WidgetHelper.getBehaviorId(getProperty());
            listView = (ListView)rootView.findViewById(R.id.widget_list);
            listView.setOnItemClickListener(this);
            
            // Loader 20018 delivers the product list to onLoadFinished, which sets the adapter on
            // listView, so listView is assigned above.
            WidgetHelper.initLoader(environment, 
                    20018, this);

            // The empty view is added next to the list in the list's parent, with RelativeLayout
            // params that fill it. When the list has no parent, no empty view is set.
            ViewGroup parent = (ViewGroup) listView.getParent();
            if (parent != null) {
                ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                View viewEmpty = getHost().getInflater().inflate(R.layout.empty_item, listView, false);
                TextView tvEmpty = (TextView) viewEmpty.findViewById(R.id.empty_text);
                tvEmpty.setText(R.string.health_product_empty_list);
                tvEmpty.setVisibility(View.VISIBLE);
                parent.addView(viewEmpty, params);
                listView.setEmptyView(viewEmpty);
            }
        }
        return rootView;
    }
    
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results or results without data are left to the base class.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
        // Result of the per-product behavior opened in onItemClick, carrying the product id and
        // its result table as JSON.
        case 3044: {
            String productId = null;        
            if (data.hasExtra("product_id")) {
                productId = data.getStringExtra("product_id");
            }
            String resultValue = null;
            if (data.hasExtra("health_product_info")) {
                resultValue = data.getStringExtra("health_product_info");
            }
            // Both extras must be present; otherwise nothing changes and hasResult keeps its
            // value.
            if (StringUtil.isEmpty(productId) || StringUtil.isEmpty(resultValue)) {
                break;
            }
            Table table = null;
            if (!StringUtil.isEmpty(resultValue)) {
                table = Table.fromJson(resultValue);
            }
            if (table == null) {
                break;
            }
            if (products != null && !products.isEmpty() && !StringUtil.isEmpty(productId) && table != null) {
                // Only the first product whose class id matches takes the table.
                for (QueryParams product : products) {
                    if (!StringUtil.equalsNonNull(productId, product.getClassId())) {
                        continue;
                    }
                    // The table is attached even when it has no rows; the label is then left as it
                    // was.
                    product.setDataSet(table);
                    List<String> tableDatas = table.getData();
                    if (tableDatas == null || tableDatas.isEmpty()) {
                        break;
                    }
                    Gson gson = GsonHolder.getGsonExcludeStatic(); 
                    int i = 0;
                    Inventory tmpInventory;
                    for (String tableItem : tableDatas) {
                        tmpInventory = null;
                        try {
                            tmpInventory = gson.fromJson(tableItem, Inventory.class);
                        } catch(Exception e) {
                            AppLogger.logError("DailyProductList", "compareProductList fromJson error", e);
                            continue;
                        }
                        // Counts filled rows the same way groupProductRecords does, so both code
                        // paths produce the same label format.
                        if (!StringUtil.isEmpty(tmpInventory.getData())) {
                            i += 1;
                        }
                    }
                    product.setLabel(getHost().getContext().getString(R.string.widget_health_value, i, tableDatas.size()));

                    break;
                }
                // The adapter exists only after the first load has finished.
                if (productAdapter != null) {
                    productAdapter.setItems(products);
                    productAdapter.notifyDataSetChanged();
                }
            }
            
            // Set whenever a table was parsed, even if no product matched the id.
            hasResult = true;
            break;
        }
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        super.onPrepare(state);

        // Before the first load finishes, products is null and the state's table is ignored. Once
        // products is non-empty, the adapter is known to exist because onLoadFinished creates it
        // in the same step.
        Table table = state.getMessageContent().getTable();
        if (table != null && products != null && !products.isEmpty()) {
            groupProductRecords(table);
            productAdapter.setItems(products);
            productAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected final boolean submitData(WidgetState state, boolean strict) {
        // Without loaded products there is nothing to send, even in non-strict mode.
        if (products == null) {
            return false;
        }
        
        WidgetEnvironment environment = getHost();
        // In strict mode, at least one result must have come back from a product behavior.
        if (!hasResult && strict) {
            WidgetHelper.showMessageRes(environment, R.string.widget_input_health_result);
            return false;
        }

        Table table = new Table();
        List<String> allData = null;
        // Joins the result rows of all products, in list order, into one table. Products without
        // rows add nothing.
        for (QueryParams product : products) {
            final Table subTable = product.getDataSet();
            if (subTable == null) {
                continue;
            }
            List<String> tableDatas = subTable.getData();
            if (tableDatas == null || tableDatas.isEmpty()) {
                continue;
            }
            if (allData == null) {
                allData = new ArrayList<String>();
            }
            allData.addAll(tableDatas);
        }

        // Strict mode also rejects an empty join; non-strict mode sends a table whose data may be
        // null.
        if (strict && (allData == null || allData.isEmpty())) {
            WidgetHelper.showMessageRes(environment, R.string.widget_input_health_result);
            return false;
        }

        table.setData(allData);
        // The state's own message is filled in and sent with type 3001 and the contact id as its
        // grouping.
        MqttMessage message = state.getMessageContent();
        message.setAppId(environment.getAppId());
        message.setType("3001");
        message.setGrouping(contactId);
        message.setTable(table);
        NetworkUtils2.send(message);

        return true;
    }
    
    @Override
    protected final void onStart() {
        super.onStart();

        // Loader 20018 is destroyed on each start; productLoader stays set, so a later
        // onCreateLoader call reuses it.
        WidgetHelper.destroyLoader(getHost(), 20018);
    }
    
    
    @Override
    protected final boolean isModal() {
        return true;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
        case 20018: {
            // The loader is built once with the user, app id, contact id and editable flag. Later
            // calls only mark its content changed, so those values are not refreshed. Unknown ids
            // return null.
            if (productLoader == null) {
                WidgetEnvironment environment = getHost();
                productLoader = new HealthRuleLoader(environment.getContext(),
                        UserInfo.getInstance().getUserId(), environment.getAppId(), contactId, editable);
            } else {
                productLoader.onContentChanged();
            }
            loader = productLoader;
            break;
        }
        default:
            break;
        }
        return loader;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        if (parent instanceof ListView) {
            // Positions below the header count are header rows and are ignored.
            int headerViewCount = ((ListView) parent).getHeaderViewsCount();
            if (position - headerViewCount < 0) {
                return;
            }
        }

        QueryParams params = (QueryParams) parent.getItemAtPosition(position);
        if (params == null || StringUtil.isEmpty(targetAction)) {
            return;
        }

        // These extras go to the behavior. Its result returns to onActivityResult under request
        // code 3044, with product_id and health_product_info read back.
        Bundle data = new Bundle();
        data.putString("product_id", params.getClassId());
        data.putString("product_name", params.getSubjectId());
        if (params.getDataSet() != null) {
            data.putString("health_product_info", params.getDataSet().getTableData());
        }
        data.putString("contact_id", contactId);

        WidgetEnvironment environment = getHost();
        WidgetHelper.openBehavior(environment,
                environment.getAppId(), environment.getMsgId(), targetAction, data,
                3044);
    }
    
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
        case 20018: {
            ArrayList<QueryParams> tmpproducts = (ArrayList<QueryParams>) data;
            // Carries results over to the fresh list. Each new product takes the label and table
            // of the first old product that has the same class id and a table, and that old entry
            // is removed so it cannot match twice.
            if (products != null && tmpproducts != null) {
                String classId = null;
                for (QueryParams params : tmpproducts) {
                    classId = params.getClassId();
                    for (QueryParams oldParams : products) {
                        if (StringUtil.equalsNonNull(classId, oldParams.getClassId())
                                && oldParams.getDataSet() != null) {
                            params.setLabel(oldParams.getLabel());
                            params.setDataSet(oldParams.getDataSet());
                            products.remove(oldParams);
                            break;
                        }
                    }
                }
            }
            WidgetEnvironment environment = getHost();
            boolean isEditingAppMsg = WidgetHelper.isEditingAppMsg(environment);
            products = tmpproducts;
            // Saved rows of the edited app message are grouped onto products only on the first
            // non-empty load; later reloads depend on the carried-over results.
            if (isEditingAppMsg && products != null && !products.isEmpty()
                    && !resultLoaded) {
                groupProductRecords(environment.getAppInfo().getTable());
                resultLoaded = true;
            }
            // The adapter is created on the first load and only refreshed afterwards.
            if (productAdapter == null) {
                productAdapter = new HealthProductAdapter(environment.getContext());
                productAdapter.setItems(products);
                listView.setAdapter(productAdapter);
            } else {
                productAdapter.setItems(products);
                productAdapter.notifyDataSetChanged();
            }

            break;
        }
        default:
            break;
        }
    }

    /**
     * Nothing is released; products and the adapter keep the last loaded list.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }
}
