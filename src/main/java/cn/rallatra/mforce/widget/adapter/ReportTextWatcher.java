/*
 * Keeps a ProductRow's data in step with an EditText, and marks the owning ReportInputItem as
 * edited once any non-empty text appears.
 */
package cn.rallatra.mforce.widget.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.ProductRow;

final class ReportTextWatcher implements TextWatcher {
    final ReportInputItem owner;
    private EditText editText;
    private ProductRow entry;

    public ReportTextWatcher(ReportInputItem reportInputItem, ProductRow productRow, EditText editText2) {
        this.owner = reportInputItem;
        this.entry = productRow;
        this.editText = editText2;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String obj = editable.toString();
        // Every change stores the full current text, including an empty string after the field is
        // cleared.
        if (this.entry != null) {
            this.entry.setData(obj);
        }
        // Clearing the field later does not reset edited.
        if (!this.owner.edited && !StringUtil.isEmpty(obj)) {
            this.owner.edited = true;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
