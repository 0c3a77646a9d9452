/*
 * Number widget backed by a DateSlicePicker for choosing a start and end date. The picker is
 * created only on the first loadView call, when no view exists yet. onOk copies the picker's range
 * into fields, and validation then decides whether the parent's onOk runs.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.widget.common.picker.DateSlicePicker;

import java.util.Date;

public class DateSliceWidget extends BaseNumberWidget {
    private DateSlicePicker picker2;
    private Date startDate;
    private Date endDate;

    @Override
    public final void onOk() {
        startDate = picker2.getSelectedStart();
        endDate = picker2.getSelectedEnd();
        
        // When the range is invalid super.onOk is skipped, but the fields already hold the new
        // range.
        if (isValid()) {
            super.onOk();
        }
    }
    
    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup viewGroup) {
        if (view == null) {
            picker2 = new DateSlicePicker(getHost().getContext());
            bindPicker(picker2);
            view = picker2;
        }

        return view;
    }
}
