/*
 * Table widget that requests per-app statistics for a client id taken from the host arguments and
 * turns the JSON reply into table rows. The first onStop runs loadData, guarded by the initialized
 * flag. loadData starts a FriendRequestClient call whose result reaches onResult through a
 * ResultHandler. onResult uses extractRows to dig out the array, wraps each JSON object as a
 * JsonRow and binds the table. onStart releases any pending handler, and subclasses can override
 * extractRows and loadData to change where rows come from.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.FriendRequestClient;
import cn.rallatra.mforce.logic.JsonRow;
import cn.rallatra.mforce.logic.transport.data.RowsResponse;
import cn.rallatra.mforce.utils.ProgressIndicator;
import cn.rallatra.mforce.utils.ResultHandler;
import cn.rallatra.mforce.utils.ResultListener;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;

import cn.soldalix.mforce.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;

public class AppStatisticsListFragment extends BaseTable implements ResultListener {

    /**
     * Set on the first onStop so the request in loadData is issued once, even if onStop runs again
     * later.
     */
    private boolean initialized;

    /**
     * Handler of the request in flight; kept so onStart can release it and drop the reference.
     */
    private ResultHandler dataRequest;

    /**
     * Placeholder row used when a reply yields no object rows; built lazily and reused for later
     * empty results.
     */
    private TableItem emptyItem;

    @Override
    protected void onStart() {
        super.onStart();
        if (dataRequest != null) {
            dataRequest.release();
            dataRequest = null;
        }
    }

    @Override
    public void onResult(Result result) {
        JsonArray usageStatistics = extractRows(result);
        ArrayList<TableItem> rows = null;
        // Non-object elements are skipped and rows stays null until the first object is met, so an
        // array holding only primitives ends in the empty case below.
        if (usageStatistics != null && usageStatistics.size() > 0) {
            Iterator<JsonElement> iterator = usageStatistics.iterator();
            while (iterator.hasNext()) {
                JsonElement element = iterator.next();
                if (element.isJsonObject()) {
                    if (rows == null) {
                        rows = new ArrayList<TableItem>();
                    }
                    rows.add(new JsonRow(element.getAsJsonObject()));
                }
            }
        } else {
            rows = null;
        }

        // Missing or empty data still binds one row: the hidden ConstantColumn holding
        // R.string.empty_list, which onItemClick ignores.
        if (rows == null || rows.isEmpty()) {
            if (rows == null) {
                rows = new ArrayList<TableItem>();
            }

            if (emptyItem == null) {
                ConstantColumn empty = new ConstantColumn(getHost().getContext()
                        .getString(R.string.empty_list));
                empty.setVisible(false);
                emptyItem = empty;
            }

            rows.add(emptyItem);
        }

        setRows(rows);
        bindTable();
    }

    /**
     * Expects the result data to be a RowsResponse and unwraps one level: if the first row is an
     * object with an appStatistics array, that inner array is returned. A non-object first row, or
     * an appStatistics that is missing or not an array, gives null. An empty rows array is
     * returned as is, and onResult treats it as empty.
     */
    protected JsonArray extractRows(Result result) {
        RowsResponse response = (RowsResponse) result.getData();
        JsonArray array = null;
        if (response != null) {
            array = response.getRows();
            if (array != null && array.size() > 0) {
                JsonElement element = array.get(0);
                if (element.isJsonObject()) {
                    JsonObject asJsonObject = element.getAsJsonObject();
                    if (asJsonObject.has("appStatistics")) {
                        JsonElement usageStatisticsElement = asJsonObject.get("appStatistics");
                        if (usageStatisticsElement.isJsonArray()) {
                            array = usageStatisticsElement.getAsJsonArray();
                        } else {
                            array = null;
                        }
                    } else {
                        array = null;
                    }
                } else {
                    array = null;
                }
            }
        }

        return array;
    }

    /**
     * Nothing is requested unless the host arguments hold bt_client_id; bt_is_company_id defaults
     * to false when absent.
     */
    protected void loadData() {

        WidgetEnvironment environment = getHost();
        Bundle arguments = environment.getArguments();
        if (arguments != null) {
            String clientId = arguments.getString("bt_client_id");
            if (clientId != null) {
                // 重新发起请求
                boolean isCompanyId = arguments.getBoolean("bt_is_company_id",
                        false);
                // The ResultHandler carries the reply back to onResult and holds the progress
                // indicator for this request.
                dataRequest = new ResultHandler(environment, this);
                dataRequest.setMode();

                ProgressIndicator progress = new ProgressIndicator(
                        environment.getContext());
                dataRequest.setLoadingIndicator(progress);
                FriendRequestClient request = new FriendRequestClient(
                        environment.getContext());
                final boolean ret = request
                        .rejectFriend(
                                clientId,
                                isCompanyId,
                                new WeakResultCallback(dataRequest));
                // The indicator is shown only when the client reports that the request was
                // started.
                if (ret) {
                    progress.show();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Clicks on no item or on the placeholder ConstantColumn do nothing.
        TableItem row = (TableItem) parent.getItemAtPosition(position);
        if (row == null || row instanceof ConstantColumn) {
            return;
        }

        // 检查
        WidgetNode property = getProperty();
        String behaviorId = null;
        // Navigation needs a behaviorId in the widget property and an appId in the row's first
        // cell; if either is missing the click is dropped.
        if (property.hasKey("behaviorId")) {
            behaviorId = WidgetHelper.getBehaviorId(property);
        }
        if (StringUtil.isEmpty(behaviorId)) {
            return;
        }

        WidgetEnvironment environment = getHost();
        String appId = row.getCellText(0, "appId", false);
        if (StringUtil.isEmpty(appId)) {
            return;
        }

        // 设置行为
        Bundle arguments = new Bundle();
        arguments.putString("item_id", appId);
        // appName, when present, is passed on as caption_title to the opened behavior.
        String title = row.getCellText(0, "appName", false);
        if (!StringUtil.isEmpty(title)) {
            // 携带标题
            arguments.putString("caption_title", title);
        }

        WidgetHelper.openBehaviorFromProperty(property, environment, arguments);
    }

    /**
     * Data loading is tied to the first onStop of this widget; later calls run only the superclass
     * step.
     */
    @Override
    protected final void onStop() {
        super.onStop();
        if (!initialized) {
            initialized = true;
            loadData();
        }
    }

}
