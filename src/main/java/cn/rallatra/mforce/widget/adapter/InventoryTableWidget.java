/*
 * Shows one inventory record as a table. When the view is first built, it reads the inventory id
 * and title from the host's arguments. getRows then loads that Inventory for the current user,
 * parses its JSON data as an array of NameCount entries and wraps each entry in a
 * ManagerGridListener row. The rows list is kept across calls until onStart drops it. When nothing
 * can be loaded, getRows returns one ConstantColumn holding the no-data text instead of an empty
 * list.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.ManagerGridListener;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Inventory;
import cn.rallatra.mforce.logic.transport.data.NameCount;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 进销存表格
 */
public class InventoryTableWidget extends BaseTable {

    /**
     * Built lazily by getRows. It is cleared and set to null in onStart.
     */
    private List<TableItem> rows;
    private String inventoryId;
    private String tableTitle;

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup listView) {
        // Arguments are read only when the view is first inflated. A reused view skips both the
        // argument parsing and bindTable.
        if (view == null) {
            Bundle argument = getHost().getArguments();
            if (argument != null) {
                if (argument.containsKey("inventory_id")) {
                    inventoryId = argument.getString("inventory_id");
                }
                if (argument.containsKey("table_title")) {
                    tableTitle = argument.getString("table_title");
                }
            }
            // inventoryId and tableTitle are set before this call and before bindTable, so any
            // getRows or getTitle call they make sees them.
            view = super.loadView(view, inflater, listView);
            bindTable();
        }
        return view;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // The list is emptied and dropped so the next getRows call starts from a new list rather
        // than adding to the old one.
        if (rows != null) {
            rows.clear();
            rows = null;
        }
    }

    @Override
    protected final String getTitle() {
        return tableTitle;
    }

    @Override
    protected final List<TableItem> getRows() {
        final WidgetEnvironment environment = getHost();
        // A null or empty inventory id skips loading entirely and falls through to the no-data
        // placeholder.
        if (!StringUtil.isEmpty(inventoryId)) {
            Inventory inventory = Inventory.findById(environment.getContext(), environment.getAppId(),
                   inventoryId, UserInfo.getInstance().getUserId());
            if(inventory != null) {
                String data = inventory.getData();
                if (!StringUtil.isEmpty(data)) {
                    JsonParser parser = new JsonParser();
                    JsonElement root = parser.parse(data);
                    // If the JSON root is not an array, rows is left as it was, so a null or empty
                    // list still ends in the placeholder below.
                    if (root.isJsonArray()) {
                        if (rows == null) {
                            rows = new ArrayList<TableItem>();
                        }
                        Gson gson = GsonHolder.getGsonExcludeStatic();
                        // The type from ListItemTypeToken tells Gson what to build from the array.
                        // The result is read as an ArrayList of NameCount.
                        ListItemTypeToken token = new ListItemTypeToken(this);
                        Type type = token.getType();
                        ArrayList<NameCount> nameCounts = gson.fromJson(data, type);
                        ManagerGridListener countRow;
                        for (NameCount item : nameCounts) {
                            countRow = new ManagerGridListener(item);
                            rows.add(countRow);
                        }
                    }
                }
            }
        }
        // This also covers a record whose data is "[]". No rows are added, so the list is replaced
        // by a single ConstantColumn carrying the no-data string, with setVisible(false).
        if(rows == null || rows.isEmpty()) {
            rows = new ArrayList<TableItem>();
            Context context = environment.getContext();
            String text = context.getString(R.string.widget_information_table_no_data);
            ConstantColumn column = new ConstantColumn(text);
            column.setVisible(false);
            rows.add(column);
        }
        return rows;
    }
}
