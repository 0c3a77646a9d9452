/*
 * Base for a widget that shows a picker: it registers itself as the picker's listener, hides on OK
 * or cancel, and forwards titles to that picker.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.widget.common.picker.PickerBase;
import cn.rallatra.mforce.widget.common.picker.PickerListener;
import cn.rallatra.mforce.widget.core.VisibilityWidget;

abstract class PickerFieldBase extends VisibilityWidget implements PickerListener {
    private PickerBase picker;

    @Override
    public void onCancel() {
        hide();
    }

    @Override
    public void onOk() {
        hide();
    }

    /**
     * Must be called before setTitle, which reads the picker field and would hit null otherwise.
     */
    protected final void bindPicker(PickerBase picker) {
        this.picker = picker;
        picker.setListener(this);
    }

    @Override
    protected final void setTitle(String val) {
        // A null title reaches the picker as an empty string.
        if (val == null) {
            val = "";
        }
        this.picker.setTitle(val);
    }
}
