/*
 * Shows product rows in a table widget and turns the editable cells of each row into JSON records.
 * Outside real-time mode getRows reloads rows from the local database on every call. In real-time
 * mode loadView sends a type 3007 request, and loadRows keeps the rows the base class builds from
 * a message. When the widget declares a previous-amount column, requestItemDetails asks the server
 * for inventory by product code, and onResult writes the returned amounts into the shared rows2
 * list and refreshes the table. An empty load becomes one hidden placeholder row and clears
 * hasData, which turns off sum rows. onStart releases the sender and the rows.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.JsonRow;
import cn.rallatra.mforce.logic.ProductRowValues;
import cn.rallatra.mforce.logic.ItemBase;
import cn.rallatra.mforce.logic.TableBuilder;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactNode;
import cn.rallatra.mforce.logic.transport.data.InventoryRecord;
import cn.rallatra.mforce.logic.transport.data.InventoryResponse;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.TableRecord;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ItemTableAdapter extends TableWidgetBase {
    /**
     * 取的各个商品项的网络请求Tag
     */
    private String requestTag;

    /**
     * 当前Widget的数据行
     */
    private List<TableItem> rows2;

    /**
     * 从网络上取得的商品库存数据
     */
    private List<InventoryRecord> remoteItems;

    /**
     * 对应的行的类型，根据此类型取相应的数据行
     */
    private String rowType;

    /**
     * 网络请求的发生器
     */
    private MessageSender requestHelper;

    /**
     * 是否实时获取商品数据
     */
    private boolean realTime;

    /**
     * 时间信息Text
     */
    private String timeInfoText;

    /**
     * 联系人ID
     */
    private String contactId;

    /**
     * 销售单的扩展字段
     */
    private String salesExtension;

    /**
     * 当前是否有数据展示
     */
    private boolean hasData;

    /**
     * 是否显示上期库存
     */
    private boolean showPreviousAmount;

    /**
     * 表格是否有可编辑的列
     */
    private boolean editable2;

    /**
     * 下一行为的Id
     */
    private String nextBehaviorId;

    /**
     * hasData starts true so sum rows show by default; getRows and getRowsData are the only places
     * that change it, and both set it to false.
     */
    public ItemTableAdapter() {
        hasData = true;
    }

    /**
     * 判断是否需要从网络上获取商品的数据，方便获取上期库存
     * 
     * @return true：需要获取；false：不需要获取
     */
    private boolean needsRemoteSync() {
        // True only while a previous-amount column exists and no inventory has arrived, so a
        // non-empty reply stops further requests. An empty reply leaves it true, so the next load
        // asks again.
        return showPreviousAmount
                && (null == remoteItems || remoteItems.isEmpty());
    }

    /**
     * 取的各种商品的详细信息(包括库存数等)
     */
    private void requestItemDetails() {
        // Only rows that are ProductRowValues and not section headers add a code. If no row
        // qualifies, the request still goes out with empty content.
        if (null != rows2 && !rows2.isEmpty() && needsRemoteSync()) {
            StringBuilder sb = new StringBuilder();
            for (TableItem item : rows2) {
                if (item instanceof ProductRowValues
                        && !item.isSectionHeader()) {
                    ProductRowValues cg = (ProductRowValues) item;
                    sb.append(cg.getCode());
                    sb.append(",");
                }
            }
            // Removes the trailing comma; for example codes A1 and B2 build "A1,B2," and become
            // "A1,B2".
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            WidgetEnvironment we = getHost();
            String appId = we.getAppId();
            // This is the same type id as the real-time row request in loadView; here the content
            // is the code list instead of the time text.
            String typeId = "3007";

            MqttMessage info = new MqttMessage();
            info.setType(typeId);
            info.setAppId(appId);
            info.getAppId();
            // Each request gets a fresh random tag, and onResult treats only a reply carrying the
            // latest tag as inventory. Replies to earlier requests go to the base class.
            requestTag = AppMsgManager.randomId();
            info.setContent(sb.toString());
            info.setRefId(requestTag);
            NetworkUtils2.attachCommonFields(info);

            // The sender is created lazily and then reused, with this widget as its callback, so
            // replies arrive in onResult. onStart destroys it and sets it to null.
            if (null == requestHelper) {
                requestHelper =
                        new MessageSender(we.getContext(),
                                new ProgressDialogCallback(we.getContext()),
                                this);
            }
            requestHelper.sendAndNotify(info, false);
        }
    }

    /**
     * 把商品的上期库存显示出来了
     */
    private void applyRemoteItems() {
        // Does a linear search for each product row: the first record whose id equals the row code
        // sets the item's amount, and rows with no match keep their amount. The inventory string
        // must be a whole number, because Long.parseLong throws NumberFormatException otherwise.
        for (TableItem item : rows2) {
            if (item instanceof ProductRowValues
                    && !item.isSectionHeader()) {
                final String itemCode = ((ProductRowValues) item).getCode();
                for (InventoryRecord r : remoteItems) {
                    if (StringUtil.equalsNonNull(itemCode, r.getId())) {
                        ((ProductRowValues) item).getItem().setAmount(
                                Long.parseLong(r.getInventory()));
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected final String getHasInputKey() {
        return "-1";
    }

    @Override
    protected final boolean shouldAutoLoad() {
        // Returns false in real-time mode, where loadView sends the row request itself.
        return !realTime;
    }

    @Override
    protected final ArrayList<String> buildTableData() {
        ColumnSpec[] columns = getColumns();
        List<TableItem> rows1 = getRowsData();

        // Returns null when there are no columns or rows. Otherwise it returns one JSON
        // TableRecord for each row that holds a value.
        if (null == rows1 || null == columns) {
            return null;
        }

        // Maps the index of each editable column to that column's default value, which acts as the
        // field key below. For example, columns [name, amount*, price*] give {1:"amount",
        // 2:"price"}, and the SparseArray keeps them in index order.
        final SparseArray<String> columnsIndex = new SparseArray<String>();
        for (int i = 0; i < columns.length; i++) {
            final ColumnSpec column = columns[i];
            if (column.isEditable()) {
                columnsIndex.put(i, column.getDefaultValue());
            }
        }
        final int size = columnsIndex.size();

        final Gson gson = GsonHolder.getGsonExcludeStatic();
        TableRecord data;
        ArrayList<String> dataList = new ArrayList<String>();
        for (TableItem item : rows1) {
            // Skips the placeholder row and section headers, because neither is a product.
            if (item instanceof ConstantColumn
                    || item.isSectionHeader()) {
                continue;
            }

            boolean hasValue = false;
            // data is created at the first editable column, so when no column is editable data
            // stays null and the row adds nothing.
            data = null;
            for (int ci = 0; ci < size; ci++) {
                String key = columnsIndex.valueAt(ci);
                String v = item.getCellText(columnsIndex.keyAt(ci), key, true);

                if (null == data) {
                    data = new TableRecord();
                }

                // An empty amount is skipped without setting hasValue. A non-numeric amount is
                // stored as 0 and still counts as a value, so "abc" gives amount 0 with hasValue
                // true.
                if ("amount".equals(key)) {
                    if (StringUtil.isEmpty(v)) {
                        continue;
                    }
                    try {
                        data.setAmount(Long.parseLong(v));
                    } catch (NumberFormatException e) {
                        data.setAmount(0L);
                    }
                    hasValue = true;
                }

                // An empty price clears hasValue only when amount was read first. Because columns
                // are visited in index order, with price at index 1 and amount at index 2 a row
                // with an empty price and amount 5 is still kept, with no price set. A non-numeric
                // price becomes 0.
                if ("price".equals(key)) {
                    if (!StringUtil.isEmpty(v)) {
                        try {
                            data.setPrice(Float.parseFloat(v));
                        } catch (NumberFormatException e) {
                            data.setPrice(0f);
                        }
                    } else {
                        if (hasValue) {
                            hasValue = false;
                        }
                    }
                }
            }

            if (null != data && hasValue) {
                // The cast expects every row that is neither a header nor the empty placeholder to
                // be a ProductRowValues.
                ProductRowValues tItem = (ProductRowValues) item;
                // The record takes the row's spec as its id, its code as the product id, its unit
                // as the product name and its group rule as the grouping.
                data.setId(tItem.getSpec());
                data.setProductId(tItem.getCode());
                data.setProductName(tItem.getUnit());
                data.setGrouping(tItem.getGroupRule());
                dataList.add(gson.toJson(data, TableRecord.class));
            }
        }
        return dataList;
    }

    @Override
    protected final View loadView(View v, LayoutInflater inflater,
            ViewGroup container) {
        // Properties, arguments and the real-time request are handled only when the view is first
        // built; a reused view is returned unchanged.
        if (null == v) {
            // 1，获取行的类型
            // 2，是否实时获取
            WidgetNode property = getProperty();
            if (property.hasKey("rowType")) {
                rowType = property.getString("rowType");
            }

            if (property.hasKey("realTime")) {
                realTime = WidgetHelper.isTrueProperty(property,
                        "realTime");
            }

            // A non-empty nextBehaviorId enables the behavior, and onItemClick later opens that
            // behavior.
            nextBehaviorId = WidgetHelper.getStringProperty(property,
                    "nextBehaviorId");
            if (!StringUtil.isEmpty(nextBehaviorId)) {
                setBehaviorEnabled();
            }

            // 3，判断是否显示上期库存，以及是否有可编辑的列
            if (property.hasChildren()) {
                // The loop stops once both an editAble child and a columnPreviousAmount child
                // have been seen.
                for (WidgetNode child : property.getChildren()) {
                    String t = child.getType();
                    if ("columnPreviousAmount".equals(t)) {
                        showPreviousAmount = true;
                    }
                    if (child.hasKey("editAble")) {
                        editable2 = true;
                    }
                    if (editable2 && showPreviousAmount) {
                        break;
                    }
                }
            }

            // 4，取得时间信息、联系人和销售单的扩展字段
            WidgetEnvironment we = getHost();
            // Supplies the time text, contact and sales extension that the real-time request below
            // uses. A field whose key is absent keeps its earlier value, which is null on first
            // build.
            Bundle arguments = we.getArguments();
            if (null != arguments) {
                if (arguments.containsKey("time_info_text")) {
                    timeInfoText = arguments
                            .getString("time_info_text");
                }
                if (arguments.containsKey("contact_id")) {
                    contactId = arguments.getString("contact_id");
                }
                if (arguments.containsKey("sales_extension")) {
                    salesExtension = arguments
                            .getString("sales_extension");
                }
            }
            v = super.loadView(v, inflater, container);

            // Requests the rows from the server with type 3007, the sales extension, the time text
            // as content and rowType as grouping. Unlike the inventory request, no refId is set
            // here.
            if (realTime) {
                if (null == requestHelper) {
                    requestHelper =
                            new MessageSender(we.getContext(),
                                    new ProgressDialogCallback(we.getContext()),
                                    this);
                }
                MqttMessage info = new MqttMessage();
                info.setAppId(we.getAppId());
                NetworkUtils2.attachCommonFields(info);

                info.setType("3007");
                info.setExtension(salesExtension);
                info.setContent(timeInfoText);
                info.setGrouping(rowType);

                // If a contact id was given and its organization node is found for the current
                // user, that node is added as a receiver of kind "node"; otherwise no receiver is
                // added here.
                if (!StringUtil.isEmpty(contactId)) {
                    ContactNode contact =
                            ContactNode.findOrg(we.getContext(), contactId,
                                    UserInfo.getInstance().getUserId());
                    if (null != contact) {
                        ArrayList<Contact> contacts = new ArrayList<Contact>();
                        contacts.add(contact);
                        MemberListUtils
                                .fillReceivers(info, "node", contacts);
                    }
                }
                requestHelper.sendAndNotify(info, false);
            }

            // The click listener is attached only when rows are clickable, so onItemClick never
            // runs otherwise.
            if (isRowClickable()) {
                getTableView().setOnItemClickListener(this);
            }
        }
        return v;
    }

    @Override
    public final void onResult(MessageSender sender, String requestId,
            String result) {
        // Handles only the reply tagged by requestItemDetails, and any other reply goes to the
        // base class. An empty reply, a reply that does not parse, or one without content is
        // dropped, and remoteItems keeps its earlier value.
        if (StringUtil.equalsNonNull(requestId, requestTag)) {
            if (StringUtil.isEmpty(result)) {
                return;
            }

            MqttMessage info = MqttMessage.parse(result);
            if (null != info) {
                final String content = info.getContent();
                if (!StringUtil.isEmpty(content)) {
                    final InventoryResponse res = InventoryResponse.parse(content);
                    // remoteItems is stored even when it is empty, which keeps needsRemoteSync
                    // true so a later load asks again.
                    remoteItems = res.getItems();

                    if (null != remoteItems && !remoteItems.isEmpty()) {
                        applyRemoteItems();
                        updateRows(rows2);
                    }
                }
            }
        } else {
            super.onResult(sender, requestId, result);
        }
    }

    @Override
    protected final void onChildEvent(Widget from, int eventType, Object parameter) {
        // Event 1010 carries the newly chosen contact id as a String. An empty id only replaces
        // the stored one. Rows reload only when a contact was already set and it changes: "A" to
        // "B" reloads, but null to "A" only records "A".
        if (1010 == eventType) {
            WidgetEnvironment we = getHost();
            final String newContactId = (String) parameter;
            if (StringUtil.isEmpty(newContactId)) {
                contactId = newContactId;
                return;
            }
            if (!StringUtil.isEmpty(contactId)
                    && !StringUtil.equalsNonNull(contactId, newContactId)) {
                // Inventory already cached is written into the fresh rows before they are shown.
                // If none is cached, a request is sent, and onResult fills the amounts in later.
                rows2 = TableBuilder.loadJoinedItems(we.getContext(), UserInfo
                    .getInstance().getUserId(), we.getAppId(), null, false,
                    false);
                if (showPreviousAmount && needsRemoteSync()) {
                    requestItemDetails();
                }
                if (null != remoteItems && !remoteItems.isEmpty()) {
                    applyRemoteItems();
                }
                updateRows(rows2);
            }
            contactId = newContactId;
        }
    }

    @Override
    protected final List<TableItem> loadRows(MqttMessage msg) {
        // Keeps the rows the base class builds from a message in rows2, so that
        // requestItemDetails, applyRemoteItems and getRows use the same list.
        rows2 = super.loadRows(msg);
        return rows2;
    }

    @Override
    protected final void onStart() {
        // Runs after the base class start. Because the sender is dropped here, the next request
        // creates a new one.
        super.onStart();
        if (null != requestHelper) {
            requestHelper.destroy();
            requestHelper = null;
        }

        if (null != rows2) {
            rows2.clear();
            rows2 = null;
        }
    }

    @Override
    protected final String getTitle() {
        // If a message id exists and its record is found, the title is that message's preview when
        // showContent is true and its summary otherwise; in every other case the base title is
        // used.
        WidgetEnvironment we = getHost();
        String msgId = we.getMsgId();
        if (!StringUtil.isEmpty(msgId)) {
            AppMsg mm =
                    AppMsg.findByMsgId(we.getContext(), we.getAppId(), msgId,
                            UserInfo.getInstance().getUserId());
            if (null != mm) {
                WidgetNode property = getProperty();
                boolean isShowContent =
                        WidgetHelper.isTrueProperty(property,
                                "showContent");
                return (isShowContent ? mm.getPreview() : mm.getSummary());
            }
        }
        return super.getTitle();
    }

    @Override
    protected final List<TableItem> getRows() {
        // Outside real-time mode rows reload on every call: joined items when any column is
        // editable, otherwise items grouped by this message and rowType. In real-time mode the
        // rows last stored by loadRows are used.
        if (!realTime) {
            WidgetEnvironment we = getHost();
            if (editable2) {
                rows2 = TableBuilder.loadJoinedItems(we.getContext(), UserInfo
                    .getInstance().getUserId(), we.getAppId(), null, false,
                    false);
            } else {
                String appId = we.getAppId();
                String msgId = we.getMsgId();
                rows2 = TableBuilder.loadGroupedItems(we.getContext(), appId,
                        msgId,
                        UserInfo.getInstance().getUserId(), rowType);
            }
        }

        // An empty or missing result becomes one hidden placeholder row holding the no-data text,
        // and hasData turns false, which turns off sum rows through shouldShowSumRows.
        if (null == rows2 || rows2.isEmpty()) {
            rows2 = new ArrayList<TableItem>();
            hasData = false;
            String defaultText =
                    getHost().getContext()
                            .getString(R.string.widget_information_table_no_data);
            ConstantColumn itemEmpty = new ConstantColumn(defaultText);
            itemEmpty.setVisible(false);
            rows2.add(itemEmpty);
        }

        // Inventory is requested after every load; requestItemDetails skips the request itself
        // when no rows exist or no sync is needed.
        requestItemDetails();
        return rows2;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (StringUtil.isEmpty(nextBehaviorId)) {
            return;
        }
        // The id for the next behavior comes from the JSON "id" of a JsonRow or from the spec
        // of a ItemBase. Clicks on other rows do nothing.
        final TableItem item = (TableItem) parent.getItemAtPosition(position);
        if (item instanceof ConstantColumn
                || item.isSectionHeader()) {
            return;
        }
        String inventoryId = null;
        if (item instanceof JsonRow) {
            final JsonRow dbItem = (JsonRow) item;
            final JsonObject json = dbItem.getJson();
            if (null != json && json.has("id")) {
                inventoryId = json.get("id").getAsString();
            }
        } else {
            if (item instanceof ItemBase) {
                inventoryId = ((ItemBase) item).getSpec();
            }
        }

        // A click on a row that gives no id does nothing. Otherwise the next behavior opens with
        // the inventory id and the row's first-column text as the table title, which requires at
        // least one column.
        if (!StringUtil.isEmpty(inventoryId)) {
            ColumnSpec[] cols = getColumns();
            if (null != cols) {
                String tableTitle =
                        item
                                .getCellText(0, cols[0].getDefaultValue(), false);

                WidgetEnvironment we = getHost();
                String appId = we.getAppId();
                Bundle bundle = new Bundle();
                bundle.putString("inventory_id", inventoryId);
                bundle.putString("table_title", tableTitle);
                WidgetHelper.openBehavior(we, appId, null, nextBehaviorId,
                        bundle);
            }
        }
    }

    @Override
    protected final boolean shouldShowSumRows() {
        // Follows hasData, so once a load has found no rows, sum rows stay hidden for the life of
        // this adapter.
        return hasData;
    }

    @Override
    protected final boolean needsEditWatcher() {
        return true;
    }

    @Override
    protected final List<TableItem> getRowsData() {
        // Builds the same placeholder as getRows, but it neither reloads rows nor requests
        // inventory, so buildTableData reads the rows as they stand.
        if (null == rows2 || rows2.isEmpty()) {
            rows2 = new ArrayList<TableItem>();
            hasData = false;
            String defaultText =
                    getHost().getContext()
                            .getString(R.string.widget_information_table_no_data);
            ConstantColumn itemEmpty = new ConstantColumn(defaultText);
            itemEmpty.setVisible(false);
            rows2.add(itemEmpty);
        }
        return rows2;
    }

}
