/*
 * Statistics table that re-requests its rows each time a child widget sends event 1043, passing
 * the chosen value for the configured dataType. loadView reads bt_client_id and bt_is_company_id
 * from the host arguments and dataType from the property, then binds an empty table; loadData is
 * empty, so the parent's one-time load does nothing. Each request carries an incremented
 * requestCounter, and onResult passes a reply to the parent's row building only when its priority
 * matches the latest counter, dropping replies to older selections.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.FriendRequestClient;
import cn.rallatra.mforce.logic.UpdateRelationRequest;
import cn.rallatra.mforce.logic.transport.data.UsageStatResponse;
import cn.rallatra.mforce.utils.ProgressIndicator;
import cn.rallatra.mforce.utils.ResultHandler;
import cn.rallatra.mforce.utils.ResultListener;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;

import com.google.gson.JsonArray;

import java.util.List;

/**
 * 使用统计Fragment<br>
 * 更新：{@link #onChildEvent(Widget, int, Object)}
 */
public class DataTypeAppStatisticsFragment extends AppStatisticsListFragment implements ResultListener {

    /**
     * Handler of this class, separate from the parent's private field; reused across requests and
     * released in onStart.
     */
    private ResultHandler dataRequest;

    private String clientId;

    private boolean isCompanyId;

    private String dataType;

    private FriendRequestClient appStatsLogic;

    /**
     * Sequence number of the latest request, compared against each reply in onResult.
     */
    private int requestCounter;

    @Override
    protected final void onStart() {
        super.onStart();
        if (dataRequest != null) {
            dataRequest.release();
            dataRequest = null;
        }
    }

    @Override
    protected final void onChildEvent(Widget widget, int event, Object extension) {
        switch (event) {
            // 修改单选
            case 1043:
                // 更新当前的TableView
                updateRows((List<TableItem>) null);

                String dataValue = (String) extension;
                if (!StringUtil.isEmpty(clientId) && !StringUtil.isEmpty(dataType)) {
                    WidgetEnvironment environment = getHost();
                    if (dataRequest == null) {
                        dataRequest = new ResultHandler(environment, this);
                        dataRequest.setMode();
                    }

                    ProgressIndicator progress = new ProgressIndicator(
                            environment.getContext());
                    dataRequest.setLoadingIndicator(progress);
                    if (appStatsLogic == null) {
                        appStatsLogic = new FriendRequestClient(
                                environment.getContext());
                    }
                    // Example: two quick selections send counters 1 and 2; a late reply for 1
                    // fails the check in onResult and is ignored.
                    final boolean ret = appStatsLogic.updateFriendWithDetails(clientId,
                            isCompanyId, dataType, dataValue, ++requestCounter,
                            new WeakResultCallback(dataRequest));
                    if (ret) {
                        progress.show();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected final JsonArray extractRows(Result result) {
        UsageStatResponse response = (UsageStatResponse) result.getData();
        JsonArray array = null;
        if (response != null) {
            array = response.getUseStatistics();
        }
        return array;
    }

    @Override
    public final void onResult(Result result) {
        // The request data must be an UpdateRelationRequest; its priority is compared with the
        // counter of the latest request.
        UpdateRelationRequest userBriefInfoRequest = (UpdateRelationRequest) result.getRequest()
                .getData();
        if (userBriefInfoRequest.getPriority() == requestCounter) {
            // 正确应答，丢弃其他的
            super.onResult(result);
        }
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater,
            ViewGroup container) {
        if (convertView == null) {
            convertView = super.loadView(convertView, inflater, container);

            WidgetEnvironment environment = getHost();
            Bundle arguments = environment.getArguments();
            if (arguments != null) {
                clientId = arguments.getString("bt_client_id");
                isCompanyId = arguments.getBoolean("bt_is_company_id", false);
            }

            WidgetNode property = getProperty();
            // getProperty must return non-null here.
            if (property.hasKey("dataType")) {
                dataType = property.getString("dataType");
            }

            // 绑定表格
            bindTable();
        }
        return convertView;
    }

    /**
     * Empty so the parent's first onStop issues no request; rows arrive only after event 1043.
     */
    @Override
    protected final void loadData() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        TableItem row = (TableItem) parent.getItemAtPosition(position);
        if (row == null || row instanceof ConstantColumn) {
            return;
        }
        
        WidgetNode property = getProperty();
        WidgetHelper.openBehaviorFromProperty(property, getHost(), null);
    }

}
