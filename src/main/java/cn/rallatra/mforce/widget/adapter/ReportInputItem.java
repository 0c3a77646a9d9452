/*
 * A modal widget with one labelled text field for a single report entry. loadView inflates the
 * view once and binds a ProductRow named from addWinTitle. onPrepare swaps in the first row of a
 * product list stored in the message extension. ReportTextWatcher copies each edit into the
 * current row. submitData rejects an entry with empty data; otherwise it writes the row back as a
 * one-row list and sets status "7".
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ProductListResp;
import cn.rallatra.mforce.logic.transport.data.ProductRow;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class ReportInputItem extends Widget {
    /**
     * Set by the watcher after the first non-empty text and never cleared; handleBack returns it.
     */
    boolean edited = false;
    /**
     * The row the field edits; onPrepare may replace it, and submitData checks its data.
     */
    private ProductRow entry;
    private EditText inputView;
    private ReportTextWatcher textWatcher;
    private TextView keyView;
    private String title;

    private void showEntry(ProductRow productRow) {
        this.keyView.setText(productRow.getProductName());
        this.inputView.setText(productRow.getData());
    }

    @Override
    protected final boolean handleBack() {
        return this.edited;
    }

    @Override
    protected final View loadView(View view, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.widget_report_item, viewGroup, false);
            WidgetNode property = getProperty();
            if (property.hasKey("addWinTitle")) {
                this.title = property.getString("addWinTitle");
            }
            this.keyView = (TextView) view.findViewById(R.id.widget_form_item_key);
            EditText editText = (EditText) view.findViewById(R.id.widget_multi_input_text);
            this.inputView = editText;
            this.entry = new ProductRow();
            // Without addWinTitle the title is null and the label shows empty.
            this.entry.setProductName(this.title);
            this.textWatcher = new ReportTextWatcher(this, this.entry, editText);
            editText.addTextChangedListener(this.textWatcher);
            showEntry(this.entry);
        }
        return view;
    }

    @Override
    protected final void onPrepare(WidgetState widgetState) {
        super.onPrepare(widgetState);
        MqttMessage messageContent = widgetState.getMessageContent();
        String extension = messageContent.getExtension();
        if (!StringUtil.isEmpty(extension)) {
            ProductListResp productListResp = ProductListResp.parse(extension);
            if (productListResp != null) {
                ArrayList rows = productListResp.getRows();
                if (rows != null && !rows.isEmpty()) {
                    this.entry = (ProductRow) rows.get(0);
                    // The old watcher is removed so edits reach only the new row. showEntry then
                    // sets the text, which fires the new watcher and marks edited when the stored
                    // data is non-empty.
                    this.inputView.removeTextChangedListener(this.textWatcher);
                    this.textWatcher = new ReportTextWatcher(this, this.entry, this.inputView);
                    this.inputView.addTextChangedListener(this.textWatcher);
                    showEntry(this.entry);
                }
            }
        }
    }

    @Override
    protected final boolean submitData(WidgetState widgetState, boolean z) {
        // A null entry passes without changing the message.
        if (this.entry == null) {
            return true;
        }
        WidgetEnvironment host = getHost();
        // Empty data shows a message naming the product and blocks submission.
        if (StringUtil.isEmpty(this.entry.getData())) {
            WidgetHelper.showMessage(host, (CharSequence) host.getContext().getString(R.string.widget_cant_be_null, this.entry.getProductName()));
            return false;
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.entry);
        ProductListResp productListResp = new ProductListResp();
        productListResp.setRows(arrayList);
        MqttMessage messageContent = widgetState.getMessageContent();
        // Overwrites the whole extension with a list holding only this row.
        messageContent.setExtension(productListResp.toJson());
        messageContent.setStatus("7");
        return true;
    }

    @Override
    protected final boolean isModal() {
        return true;
    }
}
