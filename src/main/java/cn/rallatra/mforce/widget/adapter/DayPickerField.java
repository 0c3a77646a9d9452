package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.core.Widget;
import cn.soldalix.mforce.R;

import java.util.Date;

/**
 * Start of a date range ("startDateTime"); EndDateWidget is its end. Each end of the range saves
 * one time entry under its own range field ("start" here) and replaces only that entry, so the
 * two ends can share the message's time list. A range parent (DateRangeWidget,
 * MeetingTimeRangeItem) tells the ends apart by type.
 */
public class DayPickerField extends DateTimeWidget {

    /**
     * True to pick a day only (the week date picker) instead of a day and a time.
     */
    protected boolean isDayOnly() {
        return false;
    }

    /**
     * Type of the time entry this end of the range writes and reads.
     */
    protected String getRangeField() {
        return "start";
    }

    @Override
    protected final String getEndKey() {
        return getRangeField();
    }

    /**
     * Only this end's own entry is replaced on save.
     */
    @Override
    protected final String[] getExcludedKeys() {
        // The array holds only this end's field, so a save leaves the other end's time entry in
        // place.
        return new String[] { getRangeField() };
    }

    /**
     * The range field entry is the only one written; there is no separate "start" entry.
     */
    @Override
    protected Date getStateKey() {
        return null;
    }

    /**
     * A day-only pick comes from the week date picker; it is checked against today and taken like
     * a DateWidget pick. Date-time picks go to DateTimeWidget.
     */
    @Override
    protected boolean acceptsChild(Widget child) {
        // DateTimePickerWidget is excluded, so a date-time pick still reaches DateTimeWidget even
        // in day-only mode.
        if (isDayOnly() && child instanceof DatePickerFragment
                && !(child instanceof DateTimePickerWidget)) {
            Date date = ((DatePickerFragment) child).getSelectedDate();
            // With no date chosen, the pick is accepted and nothing is changed.
            if (date == null) {
                return true;
            }
            // Past days are refused with a message. isDateAllowed may refuse without one.
            if (NetworkUtils2.isPastDate(date.getTime())) {
                WidgetHelper.showMessageRes(getHost(), R.string.widget_select_passed_date);
                return false;
            }
            if (!isDateAllowed(date)) {
                return false;
            }
            selected = true;
            setValueText(formatDate(date));
            setDate(date);
            return true;
        }
        return super.acceptsChild(child);
    }

    @Override
    public void onClick(View v) {
        if (!isDayOnly()) {
            super.onClick(v);
            return;
        }
        UiUtil.hideSoftInput(getHost().getContext(), v.getWindowToken());
        // Day-only mode opens the week date picker instead of the base class's date-time picker.
        postActionWithFlag(this, ":footer:datePickerWithWeek", getKey(), true);
    }
}
