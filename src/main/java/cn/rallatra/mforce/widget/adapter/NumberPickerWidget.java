package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.widget.common.picker.NumberPicker;

/**
 * Footer number picker (":footer:numberPicker"). The opening widget (ScoreListField) preloads it
 * with setValue and reads the chosen number with getValue when it accepts the pick.
 */
public class NumberPickerWidget extends BaseNumberWidget {
    private NumberPicker picker;
    /** A value set before the picker exists; applied when the view is built. */
    private String pendingValue;

    @Override
    public final void onOk() {
        if (isValid()) {
            super.onOk();
        }
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup viewGroup) {
        // The picker is created once, with the view. A reused view keeps the same picker.
        if (view == null) {
            picker = new NumberPicker(getHost().getContext());
            bindPicker(picker);
            if (pendingValue != null) {
                setValue(pendingValue);
            }
            view = picker;
        }
        return view;
    }

    /**
     * The chosen number as text, or null before the picker is built.
     */
    public final String getValue() {
        return picker != null ? picker.getValue() : pendingValue;
    }

    /**
     * Selects the given number (values start at "1"). Text that is not a positive number leaves
     * the selection as it is.
     */
    public final void setValue(String value) {
        if (picker == null) {
            pendingValue = value;
            return;
        }
        try {
            int number = Integer.parseInt(value.trim());
            if (number > 0) {
                picker.setSelectedIndex(number - 1);
            }
        } catch (NumberFormatException e) {
            // Not a number: the wheel stays where it is.
        }
    }
}
