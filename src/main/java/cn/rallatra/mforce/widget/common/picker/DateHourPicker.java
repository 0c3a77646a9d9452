/*
 * Shows a day, hour and minute wheel and keeps the chosen moment in the year, month, day, hour and
 * minute fields. The constructors run initView first, which inflates the layout and configures the
 * wheels, and then initData, which sets the day range and the wheel adapters. That order is
 * required because initData writes to the wheels that initView looks up. Each wheel reports back
 * through onValueChanged, which turns its index into a field value. setDate moves the wheels to a
 * given moment, and getDate rebuilds a Date from the fields; days are counted as offsets from
 * startDate.
 */
package cn.rallatra.mforce.widget.common.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.OnWheelChangeListener;
import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.WheelRange;
import cn.soldalix.mforce.R;

import java.util.Calendar;
import java.util.Date;

public class DateHourPicker extends DatePickerBase implements OnWheelChangeListener {

    protected WheelNumTextView minuteWheel;
    protected WheelNumTextView hourWheel;
    protected WheelNumTextView dayWheel;

    /**
     * Month is stored 1-based, so January is 1. Minute is a multiple of 5 when it is written by
     * setDate or onValueChanged.
     */
    protected int year;
    protected int month;
    protected int day;
    protected int hour;
    protected int minute;

    /**
     * Range ends as strings in TimeFormatUtil.formatDate form. A day wheel index is the number of
     * days after startDate.
     */
    protected String startDate;
    protected String endDate;

    private String[] dayLabels = null;
    private Context context;

    public DateHourPicker(Context context) {
        super(context);
        this.context = context;
        initView();
        initData();
    }


    public DateHourPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initData();
    }
    /**
     * 计算两天相差天数
     */
    private int daysBetween(String d1, String d2) {
        // Parses both strings and returns the whole days from d1 to d2, negative when d2 comes
        // first.
        Date date1 = TimeFormatUtil.parseDate(d1);
        Date date2 = TimeFormatUtil.parseDate(d2);

        // Divides the millisecond gap by 86,400,000, and the int cast drops any remainder.
        long diff = date2.getTime() - date1.getTime();
        return (int)(diff / (1000 * 60 * 60 * 24));
    }

    /**
     * Finds the wheel under root, sets its text size and colors from resources, turns off
     * wrap-around scrolling and registers the listener.
     */
    private static WheelNumTextView setupWheel(View root, int id,
                                               OnWheelChangeListener changed, Resources res) {
        WheelNumTextView wheel = (WheelNumTextView) root.findViewById(id);
        wheel.setTextSize(res.getDimensionPixelSize(R.dimen.widget_picker_text_size));
        wheel.disableCyclic();
        wheel.setValueColor(res.getColor(R.color.widget_wheel_item_text));
        wheel.setLabelColor(res.getColor(R.color.widget_wheel_value_text));
        wheel.addChangeListener(changed);

        return wheel;
    }

    /**
     * 起始日期偏移若干天后的显示文本
     */
    static String getDayLabel(Context context, String start, int offset) {
        // Moves start forward by offset days. If the result has the same formatDate text as today,
        // it returns the short date followed by the sort_item_today string; any other day gets the
        // long date form.
        Date date = TimeFormatUtil.parseDate(start);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, offset);
        Date now = new Date();
        return TimeFormatUtil.formatDate(calendar.getTime()).equals(TimeFormatUtil.formatDate(now))
                ? String.format("%1$s %2$s", TimeFormatUtil.formatShortDate(calendar.getTime()),
                        context.getString(R.string.sort_item_today))
                : TimeFormatUtil.formatLongDate(calendar.getTime());
    }

    private void initData() {
        // Only when startDate is empty is the range built here: from today to six months ahead,
        // with year also taken from today.
        if(StringUtil.isEmpty(startDate)) {
            Calendar calendar = Calendar.getInstance();
            Date now = new Date();
            calendar.setTime(now);

            year = calendar.get(Calendar.YEAR);

            startDate = TimeFormatUtil.formatDate(calendar.getTime());
            calendar.add(calendar.MONTH, 6);
            endDate = TimeFormatUtil.formatDate(calendar.getTime());
        }
        if(dayLabels == null){
            // One slot per day, counting both ends: if daysBetween returns 181, the array has 182
            // entries. It is created once, left unfilled here and handed to DateHourAdapter
            // together with this picker.
            dayLabels = new String[daysBetween(startDate,endDate) + 1];
        }
        DateHourAdapter dateAdapter = new DateHourAdapter(this, context, dayLabels);
        dayWheel.setAdapter(dateAdapter);

        // The hour index equals the hour from 0 to 23, which setDate and onValueChanged rely on.
        WheelRange hours = new WheelRange(0, 23);
        hourWheel.setAdapter(hours);

        // Minute index n stands for minute n*5; onValueChanged and setDate convert in both
        // directions.
        MinuteAdapter minuteAdapter = new MinuteAdapter(this);
        minuteWheel.setAdapter(minuteAdapter);
    }

    protected void initView() {
        setOrientation(VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent so that its header and wheel group can be moved into this
        // view.
        View root = inflater.inflate(R.layout.widget_wheel_hour, null);

        //根视图已经被赋予一个父视图了，需要在设置new一个新的父视图，不然会报错
        View headerView = root.findViewById(R.id.widget_header);
        ((ViewGroup) headerView.getParent()).removeView(headerView);
        addView(headerView);

        //先从原来的父视图中中移除，然后在添加到自定义的父视图中
        View wheelGroup = root.findViewById(R.id.widget_wheel_group);
        ((ViewGroup)wheelGroup.getParent()).removeView(wheelGroup);
        addView(wheelGroup);

        Resources res = getResources();

        //WheelNumTextView.addChangeListener(this)回调当前OnWheelChangeListener的接口
        dayWheel = setupWheel(this, R.id.widget_wheel_1, this, res);
        hourWheel = setupWheel(this, R.id.widget_wheel_2, this, res);
        minuteWheel = setupWheel(this, R.id.widget_wheel_3, this, res);

        bindViews();
    }

    @Override
    public final void onValueChanged(WheelNumTextView wheel, int value) {
        // Picks the branch by wheel identity and reads getCurrentItem rather than value.
        if (wheel == dayWheel) {
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            // The selected day is startDate plus the wheel index; for example, index 3 after a
            // Monday start is Thursday.
            String date = startDate;
            calendar.setTime(TimeFormatUtil.parseDate(date));
            calendar.add(Calendar.DATE, dayWheel.getCurrentItem());
            Calendar n = Calendar.getInstance();
            n.setTime(now);
            int nowYear = n.get(Calendar.YEAR);
            int currentYear = calendar.get(Calendar.YEAR);
            // year takes the later of the selected day's year and the current year.
            if(currentYear > nowYear){
                year = currentYear;
            } else {
                year = nowYear;
            }
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DATE);
        } else if (wheel == hourWheel) {
            hour = hourWheel.getCurrentItem();
        } else if (wheel == minuteWheel) {
            // For example, index 7 becomes minute 35.
            minute = minuteWheel.getCurrentItem() * 5;
        }
    }

    @Override
    public void setDate(Date date) {
        // A null date stands for the current moment.
        if(date == null) {
            date = new Date();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // With no range set yet, the range runs from the given date to six months later. The
        // calendar is then moved back six months before the fields below are read from it.
        if(StringUtil.isEmpty(startDate)){
            year = calendar.get(Calendar.YEAR);

            startDate = TimeFormatUtil.formatDate(calendar.getTime());
            calendar.add(calendar.MONTH, 6);
            endDate =TimeFormatUtil.formatDate(calendar.getTime());
            calendar.add(calendar.MONTH, -6);
        }
        minute = calendar.get(Calendar.MINUTE);
        //定位到5分钟的倍数
        if(minute % 5 != 0){
            // Calendar.add carries into the hour and the day: 10:58 becomes 11:00 with minute 0,
            // and 23:57 becomes 00:00 the next day. date is reassigned so that the day offset
            // below uses the rounded moment.
            calendar.add(Calendar.MINUTE, 5 - (minute % 5));
            date = calendar.getTime();
            minute = calendar.get(Calendar.MINUTE);
        }

        // These are read after the rounding so that they reflect any carry.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DATE);

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        //当前时间Date距离指定的str时间相差的天数
        int daysBetween = daysBetween(startDate, TimeFormatUtil.formatDate(date));
        // Wheel positions: the day index is the number of days from startDate to the rounded date,
        // the hour index is the hour, and the minute index is minute/5, so 35 gives 7.
        dayWheel.setCurrentItem(daysBetween);
        hourWheel.setCurrentItem(hour);
        minuteWheel.setCurrentItem(minute / 5);
    }

    /**
     * GONE removes both time wheels from the layout. The hour and minute fields keep their values,
     * and getDate still uses them.
     */
    public final void hideHourMinute() {
        hourWheel.setVisibility(GONE);
        minuteWheel.setVisibility(GONE);
    }

    @Override
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // Turns month back into Calendar's 0-based form.
        calendar.set(year, (month - 1), day, hour, minute);

        return calendar.getTime();
    }

}
