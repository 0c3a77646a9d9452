package cn.rallatra.mforce.widget.common.picker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;
import java.util.Date;

public class DateWeekPicker extends DateHourPicker{
    private Calendar calendar;

    private int baseYear;

    public DateWeekPicker(Context context) {
        super(context);
    }

    public DateWeekPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void initView() {
        // Called from the superclass constructor. The wheels exist once super.initView returns.
        super.initView();
        hideHourMinute();//隐藏时分
    }

    @Override
    public final void setDate(Date d) {
        if(d == null)
            d = new Date();

        // baseYear is fixed on the first setDate call as the current year.
        if(calendar == null) {
            calendar = Calendar.getInstance();
            baseYear = calendar.get(Calendar.YEAR);
        }
        calendar.setTime(d);

        // A date in a later year than baseYear is moved back one year and forward again before
        // it is taken, so it reaches the parent as it is, as getDate hands it back unchanged.
        if(calendar.get(Calendar.YEAR) > baseYear){
            calendar.add(Calendar.YEAR, -1);
            calendar.add(Calendar.YEAR, 1);
            d = calendar.getTime();
        }

        super.setDate(d);
    }

    @Override
    public final Date getDate() {
        Calendar c = Calendar.getInstance();
        // Same as the parent's getDate: seconds and milliseconds come from the moment of the call.
        c.set(year, (month - 1), day, hour, minute);

        return c.getTime();
    }
}
