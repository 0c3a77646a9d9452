/*
 * Wraps a date picker view in a picker field. The picker is built once, on the first view load,
 * and on confirmation its current date is stored as the selected date before the base class
 * handles the confirm, unless checkParent fails.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.widget.common.picker.DatePicker;
import cn.rallatra.mforce.widget.common.picker.DatePickerBase;

import java.util.Date;

public class DatePickerFragment extends PickerFieldBase {
    
    private DatePickerBase picker;
    
    private Date selectedDate;
    
    @Override
    protected View loadView(View rootView, LayoutInflater inflator, ViewGroup container) {
        if (rootView == null) {
            // createPicker is a hook, so subclasses can supply another picker; it is bound before
            // becoming the root view.
            picker = createPicker(getHost().getContext());
            bindPicker(picker);
            rootView = picker;
        }
        return rootView;
    }
    
    protected DatePickerBase createPicker(Context context) {
        return new DatePicker(context);
    }

    public void setDate(Date date) {
        picker.setDate(date);
    }

    protected Date getPickerDate() {
        return picker.getDate();
    }
    
    @Override
    public final void onOk() {
        // Stored before checkParent, so getSelectedDate returns the picked date even when the
        // confirm stops early.
        selectedDate = getPickerDate();
        if (!checkParent()) {
            return;
        }
        super.onOk();
    }
    
    public final Date getSelectedDate() {
        return selectedDate;
    }

    protected final DatePickerBase getPicker() {
        return picker;
    }
}
