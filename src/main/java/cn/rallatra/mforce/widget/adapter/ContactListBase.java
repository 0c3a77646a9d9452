/*
 * Shows a table of inventory rows for one contact id taken from the host arguments, loaded in the
 * background and shown once the rows come back. loadView does the setup once per view: it reads
 * contact_id, wires row clicks when a behaviorId is configured, sends a title as message 1005,
 * binds the table and starts a ListLoaderController. The controller gets this widget as its
 * ListItemProvider: getItems builds rows through loadRows, and setItems stores them and refreshes
 * the table. getRowsData puts in a single hidden placeholder row when nothing was loaded, and a
 * row click opens the configured behavior for that row's category.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.grades.BillRow;
import cn.rallatra.mforce.extend.school.grades.BillTableBuilder;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Inventory;
import cn.rallatra.mforce.logic.loader.ListItemProvider;
import cn.rallatra.mforce.logic.loader.ListLoaderController;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看明细
 */
public class ContactListBase extends BaseTable implements ListItemProvider {
    /**
     * Category filter for the inventory query; it stays null when the host arguments carry no
     * contact_id.
     */
    private String contactId;
    /**
     * Created lazily by getTableHelper or in loadView, and shared by every BillRow built from it.
     */
    private BillTableBuilder tableHelper;
    /**
     * Set only in loadView; onStart destroys it and clears the field.
     */
    private ListLoaderController dataLoader;
    /**
     * Rows last passed to setItems; getRowsData may replace a null or empty list here with a
     * placeholder list.
     */
    private List<TableItem> items;

    /**
     * The title comes from the host's app info when that title is non-empty, otherwise from the
     * widget property; an empty result means loadView sends no title message.
     */
    protected String getHasInputKey() {
        String title = null;
        MqttMessage m = getHost().getAppInfo();
        if (m != null) {
            title = m.getTitle();
            if (!StringUtil.isEmpty(title)) {
                return title;
            }
        }
        title = WidgetHelper.getTitle(getProperty());
        return title;
    }

    /**
     * Returns null rather than an empty list when the query finds nothing; once that reaches
     * setItems, getRowsData shows the placeholder.
     */
    protected List<TableItem> loadRows() {
        WidgetEnvironment h = getHost();
        BillTableBuilder helper = getTableHelper();
        Context context = h.getContext();
        String appId = h.getAppId();
        String msgId = h.getMsgId();
        String userId = UserInfo.getInstance().getUserId();
        // A null contactId passes a null category to the query.
        String category = contactId;
        ArrayList<Inventory> rows = Inventory.findByMsgIdAndProduct(context, appId, msgId,
                userId, category);
        List<TableItem> items = null;
        if (rows != null && !rows.isEmpty()) {
            items = new ArrayList<TableItem>();
            for (Inventory row : rows) {
                // Each database row becomes one BillRow, and all of them share the same table
                // helper.
                items.add(new BillRow(helper, context, row));
            }
        }
        return items;
    }

    protected final String getContactId() {
        return contactId;
    }

    protected final BillTableBuilder getTableHelper() {
        if (tableHelper == null) {
            tableHelper = new BillTableBuilder(getHost().getContext());
        }
        return tableHelper;
    }

    /**
     * 无数据时的提示文字
     */
    protected int getEmptyTextRes() {
        return R.string.widget_information_table_no_data;
    }

    @Override
    protected View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
        // Setup runs only on first inflation, so a recycled view never starts a second loader.
        if (convertView == null) {
            convertView = super.loadView(convertView, inflater, container);
            WidgetEnvironment h = getHost();
            Bundle bundle = h.getArguments();
            // The arguments bundle is used without a null check, so the host must supply
            // arguments.
            if (bundle.containsKey("contact_id")) {
                contactId = bundle.getString("contact_id");
            }
            // Row clicks are wired only when the property has a behaviorId; onItemClick checks for
            // it again before opening anything.
            if (getProperty().hasKey("behaviorId")) {
                setBehaviorEnabled();
                getTableView().setOnItemClickListener(this);
            }
            String key = getHasInputKey();
            if (!StringUtil.isEmpty(key)) {
                // Skipped when the title is empty.
                getHost().sendMessage(this, 1005, key);
            }
            // Makes sure the helper exists before bindTable and the loader use it.
            if (tableHelper == null) {
                tableHelper = new BillTableBuilder(h.getContext());
            }
            // 绑定表格
            bindTable();
            // The loader gets this widget as its item provider; 20020 is passed to it unchanged.
            dataLoader = new ListLoaderController(h, this, 20020);
            dataLoader.load();
        }
        return convertView;
    }

    @Override
    public final List<TableItem> getItems() {
        // Rows are rebuilt from the database on every call; nothing is cached here.
        return loadRows();
    }

    @Override
    public final void setItems(List<TableItem> items) {
        // Keeps the list so getRows and getRowsData return it, then redraws the table.
        this.items = items;
        // 设置行，并更新
        updateRows(this.items);
    }

    @Override
    protected final void onStart() {
        // After this no loader remains, and loadView creates a new one only for a freshly inflated
        // view.
        super.onStart();
        if (dataLoader != null) {
            dataLoader.destroy();
            dataLoader = null;
        }
    }

    @Override
    protected final List<TableItem> getRows() {
        return items;
    }

    @Override
    protected final int getColumnSpan() {
        //跨度，最大值
        return Integer.MAX_VALUE;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Placeholder ConstantColumn rows and items that are not BillRows are ignored.
        TableItem item = (TableItem) parent.getItemAtPosition(position);
        if (item != null && !(item instanceof ConstantColumn)) {
            if (item instanceof BillRow) {
                String item2 = null;
                WidgetEnvironment h = getHost();
                WidgetNode node = getProperty();
                if (node != null && node.hasKey("behaviorId")) {
                    item2 = WidgetHelper.getBehaviorId(node);
                }
                // Nothing opens unless both the behavior id and the row's category are non-empty;
                // the arguments use the contact_id and contact_name keys that loadView and
                // HealthCheckTable read.
                if (!StringUtil.isEmpty(item2)) {
                    BillRow r = (BillRow) item;
                    String category = r.getCategory();
                    if (!StringUtil.isEmpty(category)) {
                        Bundle bundle = new Bundle();
                        //类别 --id
                        bundle.putString("contact_id", category);
                        bundle.putString("contact_name", r.getProductName());
                        WidgetHelper.openBehavior(h, h.getAppId(), h.getMsgId(), item2, bundle);
                    }
                }

            }
        }
    }

    @Override
    protected final List<TableItem> getRowsData() {
        // When there are no rows, items is replaced by a one-item list holding a hidden
        // ConstantColumn with the empty text, so the field itself then holds the placeholder.
        if (items == null || items.isEmpty()) {
            items = new ArrayList<TableItem>();
            String text = getHost().getContext().getString(getEmptyTextRes());
            ConstantColumn cc = new ConstantColumn(text);
            cc.setVisible(false);
            items.add(cc);
        }
        return items;
    }
}
