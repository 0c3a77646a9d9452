/*
 * Shows product rows inside a list container and collects per-product table data through a
 * separate behavior screen. Loading the view adds one untagged placeholder row, and child events
 * 1010 and 1015 replace the rows with the chosen product id. A click on a tagged row opens the
 * behavior with that id and the current table data under request code 3019. The returned message
 * becomes passbackData, its filled-record count is shown in the first row, and event 1016 tells
 * the host. Changing or clearing the selection through events drops the stored table, and
 * markEdited blocks clicks until a 1015 reselection.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.logic.transport.data.TableRecord;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**产品属性选择器。**/
public class ProductSelectorForm extends Widget implements View.OnClickListener {
    /**
     * reselected is set only by event 1015 and lets clicks through even after markEdited has set
     * readOnly.
     */
    private boolean reselected, readOnly;
    /**
     * selectedId is the last product id received through event 1010 or 1015; title is the message
     * shown when a row has no product or is locked.
     */
    private String selectedId, title;
    private LinearLayout container;
    /**
     * Message holding the product table; filled from the prepared state and replaced by each
     * parsed behavior result.
     */
    private MqttMessage passbackData;


    private void bindItem(View view, String productId) {
        final WidgetNode node = getProperty();
        final LinearLayout container = (LinearLayout) view.findViewById(R.id.widget_child_container);
        final TextView key = (TextView) view.findViewById(R.id.widget_form_item_key);
        final TextView value = (TextView) view.findViewById(R.id.widget_form_item_value);
        value.setGravity(Gravity.RIGHT);
        WidgetHelper.setTitleText(node, key);
        if (node.hasKey("tip")) {
            value.setHint(WidgetHelper.getTip(node));
        }
        container.setOnClickListener(this);
        // An empty id leaves the row's tag unchanged, so the placeholder row stays untagged and a
        // click on it shows the title message.
        if (!StringUtil.isEmpty(productId)) {
            container.setTag(productId);
        }
    }

    private static void updateItemBackgrounds(ViewGroup container) {
        // A single row gets the bottom background; with more rows the last one gets the bottom
        // background and every earlier one the center background. An empty container gives -1, and
        // nothing changes.
        int lastPosition = container.getChildCount() - 1, i;
        if (lastPosition == 0) {
            final View view = container.getChildAt(0).findViewById(R.id.widget_child_container);
            view.setBackgroundResource(R.drawable.bg_pref_item_bottom_normal);
        } else if (lastPosition > 0) {
            final View view = container.getChildAt(lastPosition).findViewById(R.id.widget_child_container);
            view.setBackgroundResource(R.drawable.bg_pref_item_bottom_normal);
            for (i = 0; i < lastPosition; i++) {
                final View v = container.getChildAt(i).findViewById(R.id.widget_child_container);
                v.setBackgroundResource(R.drawable.bg_pref_item_center_normal);
            }
        }
    }

    private void showInputCount(MqttMessage message) {
        // Both counts stay 0 when the message, its table or its data list is missing or empty, so
        // the string is then formatted with 0 and 0.
        int fullCount = 0, total = 0;
        do {
            if (message == null) {
                break;
            }

            final Table table = message.getTable();
            if (table == null) {
                break;
            }

            final List<String> data = table.getData();
            if (data == null || data.isEmpty()) {
                break;
            }

            total = data.size();
            for (String tableRecord : data) {
                // Each entry is a JSON record; for example, 5 entries of which 3 have a non-empty
                // value give fullCount 3 and total 5.
                final TableRecord record = TableRecord.fromJson(tableRecord);
                if (!StringUtil.isEmpty(record.getValue())) {
                    fullCount++;
                }
            }
        } while (false);

        final String msg = getHost().getContext().getString(
                R.string.widget_product_inputcount, fullCount, total);
        setDescription(msg);
    }

    private void setDescription(String description) {
        // Before loadView has run there is no container and the call does nothing; otherwise the
        // text goes into the value view of the first row, with null shown as empty.
        if (container != null) {
            final View view = container.getChildAt(0);
            TextView content = (TextView) view.findViewById(R.id.widget_form_item_value);
            content.setText(description == null ? "" : description);
        }
    }

    private void refreshItems(ArrayList<String> data) {
        final WidgetEnvironment host = getHost();
        final LayoutInflater inflater = host.getInflater();
        // Null or empty data appends one untagged placeholder row without removing the existing
        // rows.
        if (data == null || data.isEmpty()) {
            final View view = inflater.inflate(R.layout.widget_form_item, container, false);
            bindItem(view, null);
            container.addView(view);
            updateItemBackgrounds(container);
        } else {
            final int size = data.size();
            final int preSize = container.getChildCount();
            if (size < preSize) {
                // Surplus rows are removed from the front, so the rows at the end are reused; for
                // example, 3 rows and 1 id remove the first 2 and rebind the last.
                container.removeViews(0, preSize - size);
            }

            for (int i = 0; i < size; i++) {
                View viewProductInstance = container.getChildAt(i);
                // Missing rows are inflated and appended at the end of the container.
                if (viewProductInstance == null) {
                    viewProductInstance = inflater.inflate(R.layout.widget_form_item, container, false);
                    container.addView(viewProductInstance);
                }
                String productId = data.get(i);
                if (!StringUtil.isEmpty(productId)) {
                    bindItem(viewProductInstance, productId);
                }
            }
            updateItemBackgrounds(container);
        }
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(R.layout.widget_view_list, container, false);
            this.container = (LinearLayout) view.findViewById(R.id.widget_container);
            title = WidgetHelper.getAddConfirm(getProperty());
            // Starts with the placeholder row, so the list shows one row before a product is
            // chosen.
            refreshItems((ArrayList<String>) null);
        }
        return view;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK goes to the superclass; OK results with other request
        // codes are ignored.
        switch (resultCode) {
        case Activity.RESULT_OK:
            switch (requestCode) {
            case 3019:
                MqttMessage message = null;
                if (data != null && data.hasExtra("widget_passback_button_output")) {
                    String messageString = data.getStringExtra("widget_passback_button_output");
                    // An empty output string leaves passbackData unchanged, but the count still
                    // shows 0 and 0 and the host is still notified with 1016.
                    if (!StringUtil.isEmpty(messageString)) {
                        message = MqttMessage.parse(messageString);
                        passbackData = message;
                    }
                    showInputCount(message);
                    getHost().sendMessage(this, 1016);
                }
                break;
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    protected final void onChildEvent(Widget sender, int id, Object argument) {
        switch (id) {
        // Event 1015 also sets reselected, which unlocks clicks after markEdited, then continues
        // into the 1010 handling.
        case 1015:
            reselected = true;
            // falls through
        case 1010:
            String primaryKey = (String) argument;
            // An empty key keeps the current rows but still becomes the new selectedId.
            if (!StringUtil.isEmpty(primaryKey)) {
                ArrayList<String> productIdList = new ArrayList<String>();
                productIdList.add(primaryKey);
                refreshItems(productIdList);
            }
            // Switching from one product to a different one drops the stored table and clears its
            // count.
            if (!StringUtil.isEmpty(selectedId) && !selectedId.equals(primaryKey) && passbackData != null) {
                passbackData.setTable((Table) null);
                setDescription(null);
            }
            selectedId = primaryKey;
            break;
        case 1017:
            // Event 1017 clears the table, the count and the selection, but only when passback
            // data exists.
            if (passbackData != null) {
                passbackData.setTable((Table) null);
                setDescription(null);
                selectedId = null;
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        super.onPrepare(state);
        // Takes the prepared message as passback data and shows its filled count.
        passbackData = state.getMessageContent();
        showInputCount(passbackData);
    }

    /** it's readonly when mark edited！！ */
    public final void markEdited() {
        readOnly = true;
    }

    public final MqttMessage getPassbackData() {
        return passbackData;
    }

    public final LinearLayout getContainer() {
        return container;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.widget_child_container:
            final WidgetEnvironment host = getHost();
            final String productId = (String) view.getTag();
            // A row without a product id, or any row while readOnly is set and no reselection has
            // happened, only shows a message: the add-confirm text from the property, or a
            // fallback string when that text is empty.
            if (StringUtil.isEmpty(productId) || (readOnly && !reselected)) {
                if (StringUtil.isEmpty(title)) {
                  title = host.getContext().getString(
                          R.string.widget_input_marketing_network_empty_err);
                }
                WidgetHelper.showMessage(host, title);
                break;
            }

            // data stays null when there is no passback message or no table.
            String data = null;
            if (passbackData != null) {
                Table table = passbackData.getTable();
                if (table != null) {
                    data = table.getTableData();
                }
            }
            final Bundle extra = new Bundle();
            extra.putString("information_product_id", productId);
            extra.putString("information_product_data", data);
            // Request code 3019 routes the behavior's result back to onActivityResult.
            WidgetHelper.openBehaviorFromProperty(getProperty(), host, extra, 3019);
            break;
        }
    }
}
