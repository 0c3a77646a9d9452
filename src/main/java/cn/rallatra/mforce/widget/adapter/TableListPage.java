/*
 * Loads a server table page by page and turns it into table rows. getHasInputKey sends a type 3007
 * request carrying pageCount, and onStatus parses each reply through loadRows. The rows are kept
 * in rows7: the first reply binds the table, and later replies append to rows7 or replace its
 * contents when clearOnLoad is set. loadRows also takes the next pageCount from the reply's
 * operating value.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;

import cn.rallatra.mforce.logic.FixedValueSource;
import cn.rallatra.mforce.logic.transport.data.CustomTable;
import cn.rallatra.mforce.logic.transport.data.CustomTableRow;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.AccountTableModel;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.NullTableModel;
import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.android.framework.util.StringUtil;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableListPage extends TableListFragment2 {

    /**
     * Value sent as operating in the next request; it starts at 1000 and is reset by loadRows to
     * the reply's operating minus one.
     */
    private int pageCount = 1000;
    /**
     * All rows currently shown; getRowsData returns this list.
     */
    private List<TableItem> rows7;

    @Override
    protected final void getHasInputKey() {
        final WidgetEnvironment host = getHost();
        final MqttMessage message = new MqttMessage();
        message.setAppId(host.getAppId());
        message.setType("3007");
        NetworkUtils2.attachNetworkInfo(message);
        // The number is formatted with %s, so pageCount 1000 gives {"operating":"1000"}, with the
        // value quoted as a string.
        message.setParams(String.format("{\"%s\":\"%s\"}", "operating", pageCount));
        // The second argument is true only while page is 1.
        sendRequest(message, page == 1);
    }

    @Override
    public final void onStatus(MessageSender sender, int what, String content,
            Intent extra) {
        // Only status codes 0 and 1 are handled; 1 asks for the next loaded rows to replace the
        // current ones, while 0 moves page forward by one.
        if (what == 0 || 1 == what) {
            if (1 == what) {
                clearOnLoad = true;
            } else {
                page = page + 1;
            }
            String data = null;
            // Without a msg_data extra nothing is parsed and the rows stay as they are.
            if (extra.hasExtra("msg_data")) {
                data = extra.getStringExtra("msg_data");
            }

            if (!StringUtil.isEmpty(data) && !StringUtil.isEmpty(data)) {
                final MqttMessage message = MqttMessage.parse(data);
                if (message != null) {
                    // No adapter yet means this is the first reply: the rows become rows7 and the
                    // table is bound.
                    if (getAdapter() == null) {
                        rows7 = loadRows(message);
                        setRows(rows7);
                        setTitle(message.getTitle());

                        bindTable();
                        WidgetHelper.updateListPadding(this, table);
                        // After binding, a status 0 reply clears clearOnLoad, while a status 1
                        // reply leaves it set, so the next non-empty reply replaces the rows.
                        if (0 == what) {
                            clearOnLoad = false;
                        }
                    } else {
                        List<TableItem> data7 = loadRows(message);
                        if (rows7 == null) {
                            rows7 = new ArrayList<TableItem>();
                        }
                        // A null or empty result keeps clearOnLoad and the existing rows, so only
                        // real data can replace them.
                        if (data7 != null && !data7.isEmpty()) {
                            if (clearOnLoad) {
                                rows7.clear();
                                clearOnLoad = false;
                            }
                            rows7.addAll(data7);
                        }
                        // The flag passed is true once page has gone past 6.
                        refreshTable(page > 6);
                    }
                }
            }
        }
    }

    @Override
    protected final List<TableItem> loadRows(MqttMessage message) {
        final String jstr = message.getContent();
        // Returns null, meaning no rows, when the content is empty, when fromJson gives null, or
        // when columns or keys are missing.
        if (StringUtil.isEmpty(jstr)) {
            return null;
        }

        final CustomTable table = CustomTable.fromJson(jstr);
        if (table != null) {
            // For example, an operating value of 5 makes the next request send 4.
            pageCount = table.getOperating()-1;
            List<CustomTableRow> data = table.getData();
            List<String> columns = table.getColumns();
            List<String> columnKeys = table.getDataMapKey();
            if (columns == null || columns.isEmpty()||columnKeys == null || columnKeys.isEmpty()) {
                return null;
            }
            List<TableItem> rows = new ArrayList<TableItem>();
            final String tableTitle = table.getTitle();
            // add table title if we have one
            if (!StringUtil.isEmpty(tableTitle)) {
                final ConstantColumn t = new ConstantColumn(tableTitle);
                t.setVisible(true);
                rows.add(t);
            }

            // build table header

            List<ColumnSpec> acs = new ArrayList<ColumnSpec>();
            ColumnSpec[] columnSpecs = null;
            // Column names and keys are paired by position. When their counts differ, no header is
            // built, columnSpecs stays null and no data or no-data rows follow, which leaves at
            // most the title row.
            if (columns.size() == columnKeys.size()) {
                int i = 0;
                ColumnSpec acs0 = null;
                for(String field : columns){
                    acs0 = new ColumnSpec();
                    acs.add(acs0);
                    acs0.setName(field);
                    acs0.setDisplayName(field);
                    acs0.setKey(columnKeys.get(i));
                    i++;
                }
                columnSpecs = acs.toArray(new ColumnSpec[acs.size()]);
                // add header row
                final NullTableModel nt = new NullTableModel();
                nt.setColumns(columnSpecs);
                rows.add(nt);
            }

            // build data set
            if (columnSpecs != null) {
                if (data != null && !data.isEmpty()) {
                    // Rows in a non-empty group get a group header row first. Every row lands in the
                    // empty group unless the group field is "grouping", and rows with an empty
                    // grouping are emitted without a group header.
                    String groupName = "";
                    String groupData = table.getGroupField();
                    Map<String, ArrayList<CustomTableRow>> dataGroups = new HashMap<String, ArrayList<CustomTableRow>>();

                    for (CustomTableRow tableRow : data) {
                        if ("grouping".equals(groupData)) {
                            groupName = tableRow.getGrouping();
                        }
                        if (!dataGroups.containsKey(groupName)) {
                            dataGroups.put(groupName, new ArrayList<CustomTableRow>());
                        }
                        ArrayList<CustomTableRow> dataGroup = dataGroups.get(groupName);
                        dataGroup.add(tableRow);
                    }
                    // The table's own row list is emptied once every row has been copied into a
                    // group.
                    data.clear();
                    if(!dataGroups.isEmpty()) {
                        int gi = 0;
                        // HashMap iteration order decides the group order, which need not match
                        // the order in which the rows arrived.
                        for (Map.Entry<String, ArrayList<CustomTableRow>> entry : dataGroups.entrySet()) {
                            ArrayList<CustomTableRow> dataGroup = entry.getValue();
                            if (dataGroup != null && !dataGroup.isEmpty()) {
                                groupName = entry.getKey();
                                if (!StringUtil.isEmpty(groupName)) {
                                    rows.add(new FixedValueSource(groupName));
                                }
                                int i = 0;
                                for (CustomTableRow tableRow : dataGroup) {
                                    final AccountTableModel atm = new AccountTableModel(
                                            columnSpecs,
                                            tableRow);
                                    // gi counts emitted groups and is compared against the
                                    // count of all groups. markDone goes to the last row of the
                                    // group reached at that position.
                                    if (gi == dataGroups.size() - 1 && i == dataGroup.size() - 1) {
                                        atm.markDone();
                                    }
                                    rows.add(atm);
                                    i++;
                                }
                                gi++;
                            }
                        }
                        dataGroups.clear();
                    }
                } else {
                    final String message2 = getHost().getContext().getString(
                            R.string.widget_information_table_no_data);
                    final ConstantColumn message3 = new ConstantColumn(
                          message2);
                    // The no-data message row is added with visibility off.
                    message3.setVisible(false);
                    rows.add(message3);
                }
            }
            return rows;
        }
        return null;
    }

    @Override
    protected final List<TableItem> getRowsData() {
        return rows7;
    }
}
