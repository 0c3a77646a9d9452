/*
 * Supplies a DateTimePicker as the picker that DatePickerFragment creates; everything else is
 * inherited.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.widget.common.picker.DatePickerBase;
import cn.rallatra.mforce.widget.common.picker.DateTimePicker;

public class DateTimePickerWidget extends DatePickerFragment {

    @Override
    protected final DatePickerBase createPicker(Context host) {
        DateTimePicker picker = new DateTimePicker(host);
        return picker;
    }
}
