/*
 * Loads a paged table of rows for one contact by sending type "3007" requests and merging each
 * reply's rows. It reloads from the first page when a watched content URI changes. loadView reads
 * the contact and message ids from the arguments and registers a TableRefreshObserver: on the
 * single-message URI, or on the app's list URI when there is no message id. The observer posts
 * message 1 to the handler, and handleMessage resets paging and requests again. onStatus merges
 * replies using the inherited page, week and clearOnLoad fields. onStart drops the observer and
 * the handler.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.TableBuilder;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.NullTableModel;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class TableListFragment extends TableListFragment2 implements Handler.Callback {
    private Handler handler = new Handler(this);
    private String contactId;
    private String msgId;
    private TableRefreshObserver observer;

    /**
     * The value TableRefreshObserver posts on every content change.
     */
    private static final int HANDLE_REFRESH_OBSERVER = 1;
    private NullTableModel headerRow;

    /**
     * The request is addressed only to contactId. The week is attached only when it is nonzero.
     * isFirstpage is true only when page is 1.
     */
    @Override
    protected final void getHasInputKey() {
        WidgetEnvironment environment = getHost();
        MqttMessage request = new MqttMessage();
        request.setAppId(environment.getAppId());
        request.setType("3007");
        NetworkUtils2.send(request);

        if (week != 0) {
            Table table = new Table();
            table.setWeek(week);
            request.setTable(table);
        }

        List<ContactUser> list = new ArrayList<ContactUser>();
        ContactUser u = new ContactUser();
        u.setUserId(contactId);
        list.add(u);
        request.setToUsers(list);
        boolean isFirstpage = false;
        if (page == 1)
            isFirstpage = true;
        sendRequest(request, isFirstpage);
    }

    @Override
    protected final View loadView(View v, LayoutInflater inflater, ViewGroup viewGroup) {
        if (null != v)
            return v;

        Bundle args = getHost().getArguments();
        // The loop always breaks after one pass; it only serves as a null-guarded block.
        while (null != args) {
            if (args.containsKey("contact_id"))
                contactId = args.getString("contact_id");

            if (args.containsKey("msg_id"))
                msgId = args.getString("msg_id");

            break;
        }

        // Registers once per instance; onStart unregisters it.
        if (null == observer) {
            observer = new TableRefreshObserver(this, this.handler);
            WidgetEnvironment environment = getHost();

            if (StringUtil.isEmpty(msgId)) {
                WidgetHelper.registerObserver(environment, AppMsgManager.getListUri(environment.getAppId(), null), true, observer);
            } else {
                WidgetHelper.registerObserver(environment, AppMsgManager.getSingleMsgNotifyUri(environment.getAppId(), msgId), true, observer);
            }
        }
        v = super.loadView(v, inflater, viewGroup);
        return v;
    }

    private List<TableItem> tableItems;

    @Override
    public final void onStatus(MessageSender sender, int status, String sessionId, Intent intent) {
        // Only status 0 and 1 replies are processed, and both need non-empty "msg_data".
        if (status != 0)
            if (1 != status)
                return;

        String data = null;
        if (intent.hasExtra("msg_data"))
            data = intent.getStringExtra("msg_data");

        if (StringUtil.isEmpty(data)) {
            return;
        }

        // Only status 0 replies advance the page.
        if (1 != status)
            page = (1 + page);

        MqttMessage res = MqttMessage.parse(data);

        if (res == null)
            return;

        // Status 1 arms clearOnLoad. A later status 0 reply that finds existing rows then empties
        // them, drops the header row, and disarms the flag before appending its own rows.
        if (1 == status)
            clearOnLoad = true;
        else if (clearOnLoad && tableItems != null) {
            headerRow = null;
            tableItems.clear();
            clearOnLoad = false;
        }

        // Keeps the reply's week so the next request asks for the same week.
        if (res.getTable() != null)
            week = res.getTable().getWeek();

        // The first reply builds and binds the table. Later replies append their rows and call
        // refreshTable with true once page reaches 5.
        if (getAdapter() == null) {

            tableItems = loadRows(res);
            setRows(tableItems);
            bindTable();
            WidgetHelper.updateListPadding(this, table);

            if (status == 0)
                clearOnLoad = false;

        } else {
            List<TableItem> rows = loadRows(res);

            if (tableItems == null)
                tableItems = new ArrayList<TableItem>();

            if (rows != null && !rows.isEmpty())
                tableItems.addAll(rows);

            refreshTable(page >= 5);
        }
    }


    /**
     * Returns the reply's JSON rows with a new header row at index 0 when no header exists yet or
     * clearOnLoad is set. When the reply has no rows but earlier rows exist, it returns the null
     * or empty list, so nothing is appended. With no earlier rows it returns the header (when
     * needed) plus a hidden "no data" ConstantColumn. A null msg yields only a new header when one
     * is needed, otherwise null.
     */
    @Override
    protected final List<TableItem> loadRows(MqttMessage msg) {
        List<TableItem> rows = null;

        if (msg != null) {
            getHost().getContext();
            getColumns();
            rows = TableBuilder.loadJsonRows(msg);
            if (rows == null || rows.isEmpty()) {

                if (tableItems != null && !tableItems.isEmpty()) {
                    return rows;
                }

                if (rows == null)
                    rows = new ArrayList<TableItem>();

                if (headerRow == null || clearOnLoad) {
                    headerRow = new NullTableModel();
                    headerRow.setColumns(getColumns());
                    rows.add(0, headerRow);
                }

                String str = getHost().getContext().getString(R.string.widget_information_table_no_data);
                ConstantColumn noData = new ConstantColumn(str);
                noData.setVisible(false);
                rows.add(noData);
                return rows;
            }
        }

        if (headerRow == null || clearOnLoad) {

            headerRow = new NullTableModel();
            headerRow.setColumns(getColumns());

            if (rows == null)
                rows = new ArrayList<TableItem>();

            rows.add(0, headerRow);

        }
        return rows;
    }

    @Override
    protected final void onStart() {
        super.onStart();

        // Removes pending refresh messages and clears the field, so handleMessage is no longer
        // reached through it.
        if (handler != null) {
            handler.removeMessages(HANDLE_REFRESH_OBSERVER);
            handler = null;
        }

        if (observer != null) {
            WidgetHelper.unregisterObserver(getHost(), observer);
            observer = null;
        }
    }

    @Override
    public boolean handleMessage(Message message) {

        switch (message.what) {


            // Full reload: back to page 1 and week 0, with clearOnLoad armed and the rows cleared.
            // The table is redrawn empty before the new request goes out.
            case HANDLE_REFRESH_OBSERVER:
                page = 1;
                clearOnLoad = true;

                if (tableItems != null)
                    tableItems.clear();
                week = 0;
                refreshTable(false);
                getHasInputKey();

                break;

            default:
                break;

        }
        // Returning false lets the Handler's own handleMessage also run, which does nothing for a
        // plain Handler.
        return false;
    }

    @Override
    protected final String getTitle() {
        WidgetNode node = getProperty();
        String title = null;
        if (node != null)
            title = WidgetHelper.getTitle(node);

        return title;
    }

    @Override
    protected final List<TableItem> getRowsData() {
        return tableItems;
    }
}
