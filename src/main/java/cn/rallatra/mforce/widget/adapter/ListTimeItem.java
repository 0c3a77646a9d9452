/*
 * A widget that loads a paged table of rows for a chosen contact group, using yesterday's date. On
 * first load it shows the current user's name and requests data for the user's org. Picking
 * another group through the contact picker reloads the table. Each request raises pageIndex;
 * results arrive on a callback thread, and only those whose request priority matches the current
 * pageIndex are posted to the handler's thread. handleResponse then fills the table or shows a
 * network error. The stopped flag keeps late responses from touching the widget after onDestroy.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.JsonRow;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.WaitForRequester;
import cn.rallatra.mforce.logic.WaitForAddRequest;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.transport.data.JsonRowData;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.common.table.TableView;
import cn.rallatra.mforce.widget.common.table.WeightedLayout;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ListTimeItem extends ContentWidget implements ResultCallback {
    /**
     * The Handler is created in loadView, so posted responses run on the thread that built the
     * view.
     */
    private Handler handler;

    /**
     * 日期视图
     */
    private TextView timeView;

    /**
     * 所选联系人名称
     */
    private TextView dateView;

    private ProgressDialog progressDialog;

    /**
     * The group id from the last request; onGroupingChanged compares a new selection against it.
     */
    private String groupingId;

    /**
     * Counts the requests sent. It starts at 0, so the first request carries 1.
     */
    private int pageIndex;

    /**
     * Set in onDestroy. A ResponseRunnable already queued on the handler then returns without
     * doing anything.
     */
    private boolean stopped;

    /**
     * Builds the clickable header row whose text view becomes dateView. Tapping it opens the
     * contact picker through PickerClickListener.
     */
    protected final WeightedLayout addDateRow(TableView tableView) {
        Context context = tableView.getContext();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        WeightedLayout layout = new WeightedLayout(context);
        View child = getHost().getInflater().inflate(R.layout.table_text_arrow_item, layout, false);
        UiUtils.setBackgroundResKeepPadding(child, R.drawable.bg_pref_item_divider_no_height);
        child.setOnClickListener(new PickerClickListener(this));
        dateView = (TextView) child.findViewById(R.id.text);
        layout.addView(child, params);
        tableView.addHeader(layout);
        return layout;
    }

    protected final WeightedLayout addTimeRow(TableView tableView) {
        Context context = tableView.getContext();
        LayoutInflater inflater = getHost().getInflater();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        WeightedLayout layout = new WeightedLayout(context);
        View child = inflater.inflate(R.layout.table_text_arrow_item, layout, false);
        UiUtils.setBackgroundResKeepPadding(child, R.drawable.bg_pref_item_divider_no_height);
        timeView = (TextView) child.findViewById(R.id.text);
        layout.addView(child, params);
        tableView.addHeader(layout);
        return layout;
    }

    /**
     * Reads the priority from the WaitForAddRequest carried by a result's request. onResult
     * compares this priority with pageIndex.
     */
    protected int onChildAdded(Request childRequest) {
        WaitForAddRequest request = (WaitForAddRequest) childRequest.getData();
        return request.getPriority();
    }

    @Override
    protected View loadView(View layoutView, LayoutInflater inflater, ViewGroup parent) {
        if (layoutView == null) {
            layoutView = super.loadView(layoutView, inflater, parent);
            // bindTable runs before getHasInputKey, which writes to dateView. dateView is only
            // assigned by addDateRow.
            bindTable();
            handler = new Handler();
            getHasInputKey();
        }
        return layoutView;
    }

    /**
     * Shows the current user's name as looked up within their org, or an empty string if none is
     * found. It then requests data for that org id.
     */
    protected void getHasInputKey() { // 初始化数据
        final WidgetEnvironment shell = getHost();
        Context context = shell.getContext();
        String curUserId = UserInfo.getInstance().getUserId();
        String orgId = ContactRecord.queryOrgId(context, curUserId);
        String curUserName = Contact.getNameById(context, orgId, curUserId);
        dateView.setText(curUserName != null ? curUserName : "");

        // 获取数据
        requestData(ContactRecord.queryOrgId(shell.getContext(), UserInfo.getInstance().getUserId()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 3050 matches the request code used by openContactPicker. onGroupingChanged must run
        // before requestData overwrites groupingId, or it would compare the selection with itself.
        switch (requestCode) {
        case 3050: {
            String selected = data.getStringExtra("selected_ids_out");
            onGroupingChanged(selected);
            requestData(selected);
            String selectName = Contact.getNameById(getHost().getContext(), selected, UserInfo.getInstance().getUserId());
            dateView.setText(selectName != null ? selectName : "");
            break;
        }
        }
    }

    protected void onGroupingChanged(String selected) {
        // Rows are cleared and the table is rebound only when StringUtil.equalsNonNull reports
        // that the new id differs from the previous grouping.
        if (!StringUtil.equalsNonNull(groupingId, selected)) {
            setRows((List<TableItem>) null);
            bindTable();
        }
    }

    protected final void openContactPicker() {
        WidgetEnvironment shell = getHost();
        Intent intent = SelectContactList.buildInGroupsIntent(shell.getContext());
        WidgetHelper.startIntentForResult(shell, intent, 3050);
    }

    protected void requestData(String selected) {
        Context context = getHost().getContext();
        // 日期获取昨天日期
        Calendar cal = Calendar.getInstance();
        // The request always asks for the previous calendar day; run on 10 March, it sends the
        // formatted date for 9 March.
        cal.add(Calendar.DATE, -1);
        Date date = cal.getTime();
        String dateString = TimeFormatUtil.formatDate(date);

        groupingId = selected;
        WaitForRequester requester = new WaitForRequester(context);
        // pageIndex is raised before sending, so a reply to any earlier request no longer matches
        // and is dropped in onResult.
        pageIndex++;
        boolean sented = requester.sendAddRequest(selected, "day", dateString, pageIndex,
                new WeakResultCallback(this));
        // The progress dialog is shown only if the requester reports that the request was sent.
        if (sented) {
            showProgress();
        }
    }

    protected final void showProgress() {
        // The first call creates the dialog through WidgetHelper; later calls show the same dialog
        // again.
        if (progressDialog == null) {
            WidgetEnvironment shell = getHost();
            progressDialog = WidgetHelper.showProgressDialog(shell, shell.getContext().getString(R.string.loading_data));
        } else {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog == null) {
            return;
        }

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected int getPageIndex() {
        return pageIndex;
    }

    protected final TextView getTimeView() {
        return timeView;
    }

    @Override
    public final void onResult(Result r) {
        WidgetEnvironment host = getHost();
        // Results that arrive after the container has become inactive are dropped before any
        // widget state is read.
        if (WidgetHelper.isContainerInactive(host)) {
            return;
        }

        int currentPageIndex = getPageIndex();
        int index = onChildAdded(r.getRequest());
        // Example: after two picks, pageIndex is 2. A late result whose request priority is 1 is
        // ignored, and only the matching one is posted to the handler.
        if (index == currentPageIndex) {
            handler.post(new ResponseRunnable(this, r));
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // stopped is set before the dialog is dismissed, so a runnable already queued cannot
        // reopen work on a destroyed widget.
        stopped = true;
        dismissProgress();
    }

    protected final void handleResponse(Result r) {
        if (stopped) {
            return;
        }

        dismissProgress();

        List<TableItem> items = null;

        boolean hasDataToBeDelivered = false;
        // Only status 2 with data code 1 counts as delivered. An empty or missing rows array still
        // counts, giving an empty table and no error.
        if (r.getStatus() == 2) {
            JsonRowData data = (JsonRowData) r.getData();
            if (data != null) {
                if (data.getCode() == 1) {
                    JsonArray array = ((JsonRowData) r.getData()).getRows();
                    if (array == null || array.size() <= 0) {
                        items = null;
                    } else {
                        items = new ArrayList<TableItem>();
                        Iterator<JsonElement> it = array.iterator();
                        while (it.hasNext()) {
                            JsonElement ele = it.next();
                            // Array elements that are not JSON objects are skipped, so the table
                            // can have fewer rows than the array.
                            if (ele.isJsonObject()) {
                                items.add(new JsonRow(ele.getAsJsonObject()));
                            }
                        }
                    }
                    hasDataToBeDelivered = true;
                }
            }
        }

        // 绑定表格数据
        setRows(items);
        bindTable();

        if (!hasDataToBeDelivered) {
            NetworkUtils2.showError(getHost().getContext(), r);
        }
    }

    /**
     * 绑定数据
     * @param tableView
     */
    @Override
    protected void onTableReady(TableView tableView) {
        // 表格头
        addTimeRow(tableView).findViewById(R.id.arrow).setVisibility(View.GONE);
        // 日期
        Calendar cal = Calendar.getInstance();
        // The time row shows yesterday as a month-day string and has its arrow hidden. The date
        // row added after it is the clickable one.
        cal.add(Calendar.DATE, -1);
        Date date = cal.getTime();
        Context context = tableView.getContext();
        String dateString = TimeFormatUtil.formatChineseMonthDay(date);
        timeView.setText(dateString);
        addDateRow(tableView);
    }
}
