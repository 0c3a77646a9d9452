/*
 * Specialises the date picker field to a date-time picker with hour and minute hidden, so only the
 * date part is picked. loadView records the current year as baseYear for use by setDate. setDate
 * and getPickerDate share one Calendar, which is created lazily by whichever runs first.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.widget.common.picker.DatePickerBase;
import cn.rallatra.mforce.widget.common.picker.DateTimePicker;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerFragment extends DatePickerFragment {

    private int baseYear;

    private Calendar cal;
    
    @Override
    protected final View loadView(View rootView, LayoutInflater inflator,
            ViewGroup container) {
        if (rootView == null) {
            // Builds the picker through the overridden createPicker. setDate depends on this
            // having run, since both the picker and baseYear are only set here.
            rootView = super.loadView(rootView, inflator, container);

            Calendar today = Calendar.getInstance();
            baseYear = today.get(Calendar.YEAR);
        }
        return rootView;
    }
    
    @Override
    protected final DatePickerBase createPicker(Context context) {
        DateTimePicker picker = new DateTimePicker(context);
        picker.hideHourMinute();
        return picker;
    }
    
    @Override
    public final void setDate(Date date) {
        if (date == null) {
            // A null date falls back to the current time.
            date = new Date();
        }
        if (cal == null) {
            cal = Calendar.getInstance();
        }
        cal.setTime(date);
        // Dates after baseYear are moved back one year and forward again before they are taken,
        // so they reach the picker as they are, as getPickerDate hands its date back unchanged.
        if (cal.get(Calendar.YEAR) > baseYear) {
            // Calendar.add clamps the day of month, so 29 February of a leap year after baseYear
            // comes back as 28 February of that year; other dates come back unchanged.
            cal.add(Calendar.YEAR, -1);

            cal.add(Calendar.YEAR, 1);
            date = cal.getTime();
        } else {
            date = cal.getTime();
        }
        super.setDate(date);
    }

    @Override
    protected final Date getPickerDate() {
        Date pickerDate = super.getPickerDate();
        Date now = new Date();
        if (cal == null) {
            cal = Calendar.getInstance();
        }
        cal.setTime(now);
        cal.setTime(pickerDate);
        // getTime builds a new Date from the calendar, so callers get an object separate from the
        // picker's own.
        return cal.getTime();
    }
}
