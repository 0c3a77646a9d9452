/*
 * Configures DayPickerField as a range's end: its start comes from getDate(true), the range field
 * is "end", it is not day-only and it has no state key. Clicks reach the picker only when
 * dispatchToHost returns true.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import java.util.Date;

public class EndDateWidget extends DayPickerField {

    @Override
    protected final java.util.Date getStartDate() {

        return getDate(true);
    }

    @Override
    protected final boolean isDayOnly() {
        return false;
    }

    @Override
    protected final String getRangeField() {

        return "end";
    }

    @Override
    protected final Date getStateKey() {
        return null;
    }

    @Override
    public void onClick(View v) {
        if (dispatchToHost(this)) {
            super.onClick(v);
        }
    }
}
