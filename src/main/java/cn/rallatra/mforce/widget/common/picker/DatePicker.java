/*
 * Shows year, month and day wheels: year index 0 means 1900, and month and day indexes are one
 * less than the values they show. The constructors build the wheels in initView and then give them
 * ranges in initRanges, which needs the wheels to exist. Changing the year or the month swaps the
 * day wheel between four preset ranges of 28 to 31 days. setDate converts a Date into wheel
 * positions, and getDate reads the wheel positions directly rather than the fields.
 */
package cn.rallatra.mforce.widget.common.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.OnWheelChangeListener;
import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.WheelRange;
import cn.soldalix.mforce.R;

import java.util.Calendar;
import java.util.Date;

public class DatePicker extends DatePickerBase implements OnWheelChangeListener{

    protected WheelNumTextView dayWheel;
    protected WheelNumTextView monthWheel;
    protected WheelNumTextView yearWheel;

    /**
     * These are built once in initRanges and swapped onto the day wheel by updateDayRange.
     */
    protected WheelRange dayRange28;
    protected WheelRange dayRange29;
    protected WheelRange dayRange30;
    protected WheelRange dayRange31;

    protected int year;	//	+1900
    /**
     * The 1-based month and day of month, written by setDate and onValueChanged.
     */
    protected int month;
    protected int day;

    public DatePicker(Context context) {
        super(context);

        initView();
        initRanges();
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
        initRanges();
    }

    /**
     * Finds the wheel under root, sets its text size, its label from titleId and its colors, turns
     * off wrap-around scrolling and registers the listener.
     */
    private static WheelNumTextView setupWheel(View root, int id, int titleId,
                                               OnWheelChangeListener onWheelChangeListener, Resources res) {
        WheelNumTextView wheel = (WheelNumTextView)root.findViewById(id);
        wheel.setTextSize(res.getDimensionPixelSize(R.dimen.widget_picker_text_size));

        wheel.disableCyclic();
        wheel.setLabel(res.getString(titleId));
        wheel.addChangeListener(onWheelChangeListener);
        wheel.setValueColor(res.getColor(R.color.widget_wheel_item_text));
        wheel.setLabelColor(res.getColor(R.color.widget_wheel_value_text));
        return wheel;
    }

    private void initView() {
        setOrientation(VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent; the header and the wheel group are taken out of it and added
        // to this vertical layout.
        View root = inflater.inflate(R.layout.widget_wheel_date, null);

        View headerView = root.findViewById(R.id.widget_header);
        ((ViewGroup) headerView.getParent()).removeView(headerView);
        addView(headerView);

        View wheelGroup = root.findViewById(R.id.widget_wheel_group);
        ((ViewGroup)wheelGroup.getParent()).removeView(wheelGroup);
        addView(wheelGroup);

        //获得和设置 xml里面的参数
        Resources res = getResources();

        //年    WheelNumTextView addChangeListener(this) this就回调当前OnWheelChangeListener的接口
        yearWheel = setupWheel(this, R.id.widget_wheel_1, R.string.widget_year, this, res);
        //月
        monthWheel = setupWheel(this, R.id.widget_wheel_2, R.string.widget_month, this, res);
        //日
        dayWheel = setupWheel(this, R.id.widget_wheel_3, R.string.widget_date, this, res);

        bindViews();
    }


    private void updateDayRange(int month, int year, WheelNumTextView dayWheel) {
        // Chooses the day range by 1-based month. Jan, Mar, May, Jul, Aug, Oct and Dec get 31
        // days, and Apr, Jun, Sep and Nov get 30. February gets 29 in a leap year and 28
        // otherwise.
        boolean is31Month = month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12;
        if (is31Month ) {
            dayWheel.setAdapter(dayRange31);
        } else {
            boolean is30Month = month == 4 || month == 6 || month == 9 || month == 11;
            if (is30Month) {
                dayWheel.setAdapter(dayRange30);
                //表示若日期大于30日。保持3月日期问题（2月30日 转换3月 2号）
                if (day > 30) {
                    // Index 29 is day 30, so a day of 31 moved into April lands on the 30th.
                    dayWheel.setCurrentItem(29);
                }
            } else {
                // Gregorian rule: 2000 and 2024 are leap years, while 1900 is not.
                boolean isLeapyear = (year % 4 == 0 && year % 100 != 0) || (year % 400 ==0);
                if (isLeapyear) {
                    dayWheel.setAdapter(dayRange29);
                    //表示若日期大于29日。保持3月日期问题（2月30日 转换3月 2号）
                    if (day > 29) {
                        dayWheel.setCurrentItem(28);
                    }
                } else {
                    dayWheel.setAdapter(dayRange28);
                    if (day > 28) {
                        // Index 27 is day 28.
                        dayWheel.setCurrentItem(27);
                    }
                }
            }
        }
    }
    //配置 起始年（1900-2900）月 日 的区间
    private void initRanges() {
        // In each range, index i shows value i + 1, which onValueChanged and getDate assume.
        dayRange31 = new WheelRange(1, 31);
        dayRange30 = new WheelRange(1, 30);
        dayRange29 = new WheelRange(1, 29);
        dayRange28 = new WheelRange(1, 28);

        WheelRange yearRange = new WheelRange(1900, 2900);
        // 1900 sits at index 0, which is why years are converted with +1900 and -1900.
        yearWheel.setAdapter(yearRange);
        WheelRange monthRange = new WheelRange(1, 12);
        monthWheel.setAdapter(monthRange);
        // The day wheel starts with 31 days until a year or month change calls updateDayRange.
        dayWheel.setAdapter(dayRange31);
    }

    @Override
    public final void onValueChanged(WheelNumTextView wheel, int value) {
        if (wheel == yearWheel) {//当年份改变时，每次都做一次最大最小日期范围校验，因为有2月份闰月（非闰月）的问题
            year = value + 1900;
            // The month comes from the month wheel's position rather than the month field; index 1
            // gives February.
            updateDayRange(monthWheel.getCurrentItem() + 1, year, dayWheel);
        } else if (wheel == monthWheel) {
            month = value + 1;
            // The year comes from the year wheel's position; index 124 gives 2024.
            updateDayRange(month, yearWheel.getCurrentItem() + 1900, dayWheel);
        } else if (wheel == dayWheel) {
            day = value + 1;
        }
    }

    /**
     * Date counts its year from 1900 and its month from 0. For example, 15 March 2024 sets year
     * 2024, month 3 and day 15, and wheel indexes 124, 2 and 14.
     */
    @Override
    public final void setDate(Date date) {
        year = date.getYear() + 1900;
        month = date.getMonth() + 1;
        day = date.getDate();
        yearWheel.setCurrentItem(year - 1900);
        monthWheel.setCurrentItem(month - 1);
        dayWheel.setCurrentItem(date.getDate() - 1);
    }

    @Override
    public final Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // The month index is passed unchanged because Calendar months are 0-based like the index;
        // indexes 124, 1 and 28 give 29 February 2024.
        calendar.set(yearWheel.getCurrentItem() + 1900, monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
        return calendar.getTime();
    }
}
