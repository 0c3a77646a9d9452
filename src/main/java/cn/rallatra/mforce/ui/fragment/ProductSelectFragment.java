/*
 * Lets the user pick one or more options for a product property, taking the options from the
 * stored "valueType" ProductProperty for the current user and product. onCreate reads the
 * arguments and the preselected labels and values from json_string. onViewCreated adds a footer
 * that holds the tip text. onListReady parses the stored property in one of two formats, may
 * append an editable remark row, applies the select type and passes the items to onItemsLoaded,
 * which checks the preselected rows. The pick leaves as JSON through finishWithText or
 * finishWithSelection. In single-submit mode it is instead written into a table record of a parsed
 * MqttMessage, the message is sent, and the reply's message id is returned through
 * finishWithResult.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ProductProperty;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.logic.transport.data.TableRecord;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.SendCallback;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public final class ProductSelectFragment extends SelectFragment<SelectionItem> implements SendCallback, ResultListener2 {

    /**
     * Preselected values from json_string, matched against each item's value in onItemsLoaded.
     * mNameList holds the matching labels in the same order.
     */
    protected ArrayList<String> selectedLabels;

    /**
     * Set from custom_value. When true, a remark row is appended, and tapping it while checked
     * opens a text editor.
     */
    private boolean customValue;
    /**
     * Set from single_submit. The OK action then sends singleSubmitItem instead of returning the
     * JSON.
     */
    private boolean singleSubmit;

    private String title;
    private String productId;
    private String jsonString;
    private String singleSubmitData;
    private String tipText;

    private MessageSender submitHelper;

    /**
     * Parsed in onCreate from single_submit_data. It stays null when that string is empty.
     */
    private MqttMessage singleSubmitItem;

    private TextView tipView;
    /**
     * Stays true until the remark editor returns OK, so the first edit opens with a blank field
     * instead of the placeholder label.
     */
    private boolean remarkUnset = true;

    public static ProductSelectFragment newInstance(String productId, String selectedItem, String title,
                                                    String selectType, String jsonString, boolean singleSubmit,
                                                    String singleSubmitData, boolean customValue) {
        final Bundle args = new Bundle();

        args.putString("product_id", productId);
        args.putString("title", title);
        args.putString("select_type", selectType);
        args.putString("json_string", jsonString);
        args.putBoolean("single_submit", singleSubmit);
        args.putString("single_submit_data", singleSubmitData);
        args.putBoolean("custom_value", customValue);
        args.putString("selected_text", selectedItem);

        final ProductSelectFragment fragment = new ProductSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wraps one item in a SelectionData, so a single pick has the same JSON shape as a multi-pick.
     */
    private static SelectionData wrapItem(SelectionItem item) {
        final SelectionData data = new SelectionData();
        final ArrayList<SelectionItem> items = new ArrayList<SelectionItem>();
        items.add(item);
        data.setItems(items);
        return data;
    }

    @Override
    public void onRefReceived(MessageSender sender, String ref) {
    }

    /**
     * Handles the reply to the single-submit send. An unparseable reply shows a failure toast and
     * keeps the screen open. Otherwise the id of the first content message, when there is one,
     * takes precedence over the outer message id.
     */
    @Override
    public void onResult(MessageSender sender, String ref, String json) {
        final MqttMessage result = MqttMessage.parse(json);
        if (result == null) {
            showShortToast(cn.soldalix.mforce.R.string.action_failed);
            return;
        }

        String msgId = result.getId();

        List<MqttMessage> messages = result.getMfAndroidContentMessageList();
        if (messages != null && !messages.isEmpty()) {
            msgId = messages.get(0).getId();
        }

        final Intent data = new Intent();
        data.putExtra("msg_id", msgId);
        finishWithResult(data);
    }

    @Override
    protected void onItemsLoaded(List<SelectionItem> items) {
        // The list is stored even when empty, but the adapter and check states are updated only
        // for a non-empty list.
        this.mItems = items;
        if (items == null || items.isEmpty()) {
            return;
        }

        final ListView listView = getListView();
        mAdapter.setItems(items);
        mAdapter.notifyDataSetChanged();

        // List positions include header rows, so each item's position is its index plus the header
        // count. For example, with one header the third item (index 2) sits at position 3.
        final int start = listView.getHeaderViewsCount();
        int count = 0;

        for (SelectionItem item : items) {
            final String label = item.label;
            final String value = item.value;
            // A row is checked when its non-empty label is in mNameList or its non-empty value is
            // in selectedLabels. Every other row is explicitly unchecked, so checks from an
            // earlier load do not remain.
            if ((mNameList != null && !mNameList.isEmpty()
                    && mNameList.contains(label) && !StringUtil.isEmpty(label))
                    || (selectedLabels != null && !selectedLabels.isEmpty()
                    && selectedLabels.contains(value) && !StringUtil.isEmpty(value))) {
                final int position = count + start;
                listView.setItemChecked(position, true);
                // For the single-choice types "1" and "1_1" the checked position is also recorded.
                // When several rows match, the last one wins.
                if ("1".equals(mSelectType) || "1_1".equals(mSelectType)) {
                    mCheckedPosition = position;
                }
            } else {
                listView.setItemChecked(count + start, false);
            }
            count++;
        }
    }

    @Override
    protected boolean showAddButton() {
        return false;
    }

    @Override
    protected SelectListAdapter createAdapter() {
        return new SelectTextValueAdapter(getActivity());
    }

    @Override
    public void showLoading(boolean showLoading) {
        // Do nothing.
    }

    @Override
    protected void onListReady() {
        // Looks up the "valueType" property for the current user and this product. When there is
        // none, the list stays empty and no tip is shown.
        final Context context = getActivity();
        final String userId = UserInfo.getInstance().getUserId();
        final ProductProperty property = ProductProperty.queryByProductTypeUser(context, userId,
                productId, "valueType");

        if (property != null) {
            String propertyValue = property.getValue();
            String jsonData = null;
            boolean newFormat = false;
            final JsonParser parser = new JsonParser();
            final JsonObject jsonObject = parser.parse(propertyValue).getAsJsonObject();

            // Only the first element of the "data" array is examined to decide the format.
            if (jsonObject.has("data")) {
                final JsonArray dataArray = jsonObject.getAsJsonArray("data");
                if (dataArray != null && dataArray.size() > 0) {
                    jsonData = dataArray.get(0).toString();
                }
            }

            // Entries given as label/value objects use the new format
            if (!StringUtil.isEmpty(jsonData)) {
                JsonElement dataElement = parser.parse(jsonData);
                if (dataElement.isJsonObject()) {
                    final JsonObject dataObject = dataElement.getAsJsonObject();
                    // For example, a "data" array of [{"label":"A","value":"a"}] counts as the new
                    // format, while ["A","B"] does not, because its first element is not a JSON
                    // object.
                    newFormat = dataObject.has("label") || dataObject.has("value");
                }
            }

            SelectionData data = null;
            if (newFormat) {
                data = SelectionData.fromJson(property.getValue());
            } else {
                // Old format: PushMessage supplies the type and a plain list of strings. Each
                // string becomes an item with a label and no value.
                final PushMessage message = PushMessage.parse(propertyValue);
                final String type = message.getType();
                final ArrayList<String> labels = message.getData();
                data = new SelectionData();
                data.setType(type);

                if (labels != null && !labels.isEmpty()) {
                    final ArrayList<SelectionItem> items = new ArrayList<SelectionItem>();
                    SelectionItem item;

                    for (String label : labels) {
                        item = new SelectionItem();
                        item.label = label;
                        items.add(item);
                    }
                    data.setItems(items);
                }
            }

            // Appends a remark row as the last item. handleRemarkInput and onActivityResult find
            // that row as the last position before the footer.
            if (customValue) {
                SelectionData customData;
                if (data == null) {
                    customData = new SelectionData();
                } else {
                    customData = data;
                }

                // When data exists, customData is the same object, so the remark row lands at the
                // end of its item list, and onItemsLoaded below shows it as the last row.
                ArrayList<SelectionItem> items = customData.getItems();
                if (items == null) {
                    items = new ArrayList<SelectionItem>();
                }
                final SelectionItem item = new SelectionItem();
                item.label = getString(cn.soldalix.mforce.R.string.select_product_remark);
                items.add(item);
                customData.setItems(items);
            }

            if (data != null) {
                // Values of mSelectType used in this class: "1" and "1_1" are single choice, "2_1"
                // is checked at OK, and "1_1" skips applySelectType.
                mSelectType = data.getType();
                tipText = data.getDescription();

                // The description is shown in the footer tip only when it is non-empty.
                if (!StringUtil.isEmpty(tipText)) {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(tipText);
                }

                if (!"1_1".equals(mSelectType)) {
                    applySelectType(mSelectType);
                }
                
                // The OK button is made visible here only in single-submit mode.
                if (singleSubmit) {
                    setOkVisible(singleSubmit);
                }

                final ArrayList<SelectionItem> items = data.getItems();
                if (items != null && !items.isEmpty()) {
                    onItemsLoaded(items);
                }
            }

        }
    }

    @Override
    protected void onAddClicked() {
        Intent intent = OrganizationManagementEditor.newTitleIntent(getActivity(),
                getString(cn.soldalix.mforce.R.string.select_product_action_add));
        startActivityForResult(intent, 0);
    }

    @Override
    protected String getHeaderTitle() {
        return null;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected String getAddTitle() {
        return getString(cn.soldalix.mforce.R.string.select_product_action_add);
    }

    @Override
    public void hideLoading() {
        // Do nothing.
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtil.isEmpty(title)) {
            title = getString(cn.soldalix.mforce.R.string.select_product_list_title);
        }
        final View view = getView();
        UiUtils.setTitleTextOf(view, title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed editor is passed to the base class and leaves remarkUnset
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request 0 is the remark editor. The entered text replaces the label of the last
            // item row, which is the remark row.
            case 0:
                // Clearing the flag makes later edits open prefilled with the current remark.
                remarkUnset = false;
                final String name = data.getStringExtra("text");
                final ListView listView = getListView();
                // The remark row is the last row before the footers. For example, 6 rows with one
                // footer give position 4.
                SelectionItem lastItem = (SelectionItem) listView.getItemAtPosition(
                        listView.getCount() - listView.getFooterViewsCount() - 1);
                if (lastItem != null) {
                    lastItem.label = name;
                }
                mAdapter.notifyDataSetChanged();
                // For "1_1" the edited remark is returned at once as a one-item selection.
                if ("1_1".equals(mSelectType)) {
                    finishWithSelection(wrapItem(lastItem).toJson());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                final ListView listView = getListView();
                final SelectionData data = new SelectionData();
                final ArrayList<SelectionItem> items = new ArrayList<SelectionItem>();
                SelectionItem item;

                // The array holds both true and false entries. Only the true ones are collected,
                // in ascending position order.
                final SparseBooleanArray positions = listView.getCheckedItemPositions();
                if (positions != null) {
                    for (int i = 0; i < positions.size(); i++) {
                        if (positions.valueAt(i)) {
                            final Object obj = listView.getItemAtPosition(positions.keyAt(i));
                            item = (SelectionItem) obj;
                            items.add(item);
                        }
                    }
                }
                data.setItems(items);

                final String json = data.toJson();
                // Single-submit path: the picks are written into the parsed message and sent
                // instead of being returned directly.
                if (singleSubmit && singleSubmitItem != null) {
                    if (!StringUtil.isEmpty(json)) {
                        final SelectionData selectedData = SelectionData.fromJson(json);
                        if (selectedData != null) {
                            final StringBuilder builder = new StringBuilder();
                            final ArrayList<SelectionItem> selectedItems = selectedData.getItems();
                            // Each pick contributes its value, or its label when the value is
                            // empty, and the trailing comma is then removed. For example,
                            // ("A","a") and ("B","") give "a,B".
                            for (SelectionItem selectionItem : selectedItems) {
                                if (StringUtil.isEmpty(selectionItem.value)) {
                                    builder.append(selectionItem.label);
                                } else {
                                    builder.append(selectionItem.value);
                                }
                                builder.append(",");
                            }

                            if (builder.length() > 0) {
                                builder.deleteCharAt(builder.length() - 1);
                            }

                            if (!StringUtil.isEmpty(productId)) {
                                Table table = singleSubmitItem.getTable();
                                if (table != null) {
                                    String selfName = "";
                                    String selfId = "";

                                    // The operator is the current user's own contact entry.
                                    // Without that entry, name and id stay "".
                                    Contact contact = Contact.getContactById(getActivity(),
                                            UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
                                    if (contact != null) {
                                        selfName = contact.getName();
                                        selfId = contact.getContactId();
                                    }
                                    List<String> tableRecords = table.getData();
                                    // Only the first record whose product id equals productId is
                                    // rewritten, at the same index, with the operator and the
                                    // joined values. All other records are left as they were.
                                    for (int i = 0, size = tableRecords.size(); i < size; i++) {
                                        String tableJson = tableRecords.get(i);
                                        TableRecord tableRecord = TableRecord.fromJson(tableJson);
                                        if (StringUtil.equalsNonNull(productId, tableRecord.getProductId())) {
                                            tableRecord.setOperator(selfName);
                                            if (!StringUtil.isEmpty(selfId)) {
                                                // selfId has to be numeric for parseLong.
                                                tableRecord.setOperatorId(Long.parseLong(selfId));
                                            }
                                            tableRecord.setData(builder.toString());
                                            tableRecords.remove(i);
                                            tableRecords.add(i, tableRecord.toJson());
                                            break;
                                        }
                                    }
                                    table.setData(tableRecords);
                                    singleSubmitItem.setTable(table);

                                    // The sender is created once and reused, and onDestroyView
                                    // releases it. This fragment is its listener, so the reply
                                    // arrives in onResult.
                                    if (submitHelper == null) {
                                        submitHelper = new MessageSender(getActivity(), new ProgressDialogCallback(getActivity()), this);
                                    }

                                    if (singleSubmitItem != null) {
                                        MqttMessage mqttMessage = singleSubmitItem;
                                        submitHelper.sendAndNotify(mqttMessage, true);
                                    }
                                }
                            }
                        }
                    }
                    // Single submit always returns here without finishing. The screen closes only
                    // once onResult gets a reply.
                    return;
                } else {
                    // For type "2_1", an empty JSON string shows the "one or more" toast instead
                    // of finishing.
                    if (StringUtil.isEmpty(json) && "2_1".equals(mSelectType)) {
                        showShortToast(cn.soldalix.mforce.R.string.select_product_one_more);
                        return;
                    }

                    finishWithText(json);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the arguments check, so onItemsLoaded and populateFromJson can use it
        // even without arguments.
        selectedLabels = new ArrayList<String>();

        final Bundle args = getArguments();
        if (args == null) {
            return;
        }

        if (args.containsKey("title")) {
            title = args.getString("title");
        }

        if (args.containsKey("product_id")) {
            productId = args.getString("product_id");
        }

        if (args.containsKey("json_string")) {
            jsonString = args.getString("json_string");
            // Fills mNameList and selectedLabels so that onItemsLoaded can check the preselected
            // rows later.
            populateFromJson(jsonString);
        }

        if (args.containsKey("single_submit")) {
            singleSubmit = args.getBoolean("single_submit", false);
        }

        if (args.containsKey("single_submit_data")) {
            singleSubmitData = args.getString("single_submit_data");
            if (!StringUtil.isEmpty(singleSubmitData)) {
                singleSubmitItem = MqttMessage.parse(singleSubmitData);
            }
        }
        
        if (args.containsKey("custom_value")) {
            customValue = args.getBoolean("custom_value", false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (submitHelper != null) {
            submitHelper.destroy();
            submitHelper = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // In multi-choice mode, type "1" checks the tapped row and records it, and the remark
        // editor opens only for a checked remark row. In single-choice mode, a tap on the checked
        // remark row opens the editor. Otherwise single submit waits for OK, and any other tap
        // returns the item at once as a one-item selection.
        final SelectionItem item = (SelectionItem) l.getItemAtPosition(position);
        if (mMultiChoice) {
            if ("1".equals(mSelectType)) {
                checkItem(position);
                mCheckedPosition = position;
            }
            if (!handleRemarkInput(item, position)) {
                return;
            }
        } else {
            if (handleRemarkInput(item, position)) {
                return;
            }

            if (singleSubmit) {
                return;
            }

            finishWithSelection(wrapItem(item).toJson());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView listView = getListView();
        // The footer is inflated with no parent. Adding it shifts the remark-row arithmetic, which
        // subtracts the footer count.
        final View footerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.selector_product_list_footer, null, false);
        tipView = (TextView) footerView.findViewById(R.id.tip_value);
        listView.addFooterView(footerView);
    }

    /**
     * Returns true only when the editor was opened, which needs customValue and the tapped row to
     * be both checked and the last item row. Before the first edit the editor starts blank;
     * after it, the editor is prefilled with the current remark.
     */
    private boolean handleRemarkInput(SelectionItem item, int position) {
        final ListView listView = getListView();
        final boolean checked = listView.isItemChecked(position);
        if (checked) {
            final int last = listView.getCount() - listView.getFooterViewsCount() - 1;
            if (customValue && last == position) {
                String value = null;
                if (!remarkUnset) {
                    if (item != null) {
                        value = item.label;
                    }
                }
                startActivityForResult(SingleTextEditor.newHintIntent(getActivity(),
                        getString(R.string.select_product_remark),
                        value == null ? "" : value, getString(R.string.select_product_input_empty_err)
                        , getString(R.string.select_product_input_empty_err)), 0);
                return true;
            }
        }
        return false;
    }

    /**
     * A blank or unparseable string, or one with no items, keeps the current lists.
     */
    private void populateFromJson(String json) {
        if (StringUtil.isEmpty(json)) {
            return;
        }

        final SelectionData data = SelectionData.fromJson(json);
        if (data == null) {
            return;
        }

        final ArrayList<SelectionItem> items = data.getItems();
        if (items != null && !items.isEmpty()) {
            mNameList.clear();
            selectedLabels.clear();

            String label;
            String value;
            // Both lists grow in step, one entry per item, including null labels or values.
            for (SelectionItem item : items) {
                label = item.label;
                value = item.value;
                mNameList.add(label);
                selectedLabels.add(value);
            }
        }
    }
}
