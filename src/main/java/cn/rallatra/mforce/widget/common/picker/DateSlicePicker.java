/*
 * Lets the user pick a start day and an end day on two wheels that both cover today through six
 * months ahead. Wheel positions are day offsets from startDate. onValueChanged turns each position
 * back into a Date with addDays and stores it in selectedStart or selectedEnd, which the getters
 * return. initView must run before initData, which gives the wheels their adapter and places both
 * of them at today.
 */
package cn.rallatra.mforce.widget.common.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.OnWheelChangeListener;
import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.mforce.R;

import java.util.Calendar;
import java.util.Date;

public class DateSlicePicker extends PickerBase implements OnWheelChangeListener {

    protected WheelNumTextView startWheel;
    protected WheelNumTextView endWheel;

    protected String startDate;
    protected String endDate;

    /**
     * Sized to the number of days in the range and shared by both wheels through one
     * DateSliceAdapter.
     */
    private String[] dayLabels = null;
    /**
     * Hold the chosen days; both start as the moment of construction until a wheel changes.
     */
    private Date selectedStart;
    private Date selectedEnd;
    private Context context;

    public DateSlicePicker(Context context) {
        super(context);
        this.context = context;
        initView();
        initData();
    }

    public DateSlicePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initData();
    }
    private int daysBetween(String d1, String d2) {
        Date date1 = TimeFormatUtil.parseDate(d1);
        Date date2 = TimeFormatUtil.parseDate(d2);

        // Whole days from d1 to d2: the millisecond gap is divided by 86,400,000 and any remainder
        // is dropped.
        long diff = date2.getTime() - date1.getTime();
        return (int)(diff / (1000 * 60 * 60 * 24));
    }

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
    static String getDayLabel(String d, int day) {
        // Returns the date d days plus day later, in TimeFormatUtil's short date form.
        Date date = TimeFormatUtil.parseDate(d);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, day);
        return TimeFormatUtil.formatShortDate(calendar.getTime());
    }

    private static Calendar addDays(String d, int day) {
        // Parses d and moves it forward by day days, returning the Calendar so that callers can
        // take its time.
        Date date = TimeFormatUtil.parseDate(d);
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        now.add(Calendar.DATE, day);

        return now;
    }

    private void initView() {
        setOrientation(VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent; the header and the wheel group are moved out of it into this
        // view.
        View root = inflater.inflate(R.layout.widget_wheel_dateslice, null);

        View headerView = root.findViewById(R.id.widget_header);
        ((ViewGroup) headerView.getParent()).removeView(headerView);
        addView(headerView);

        View wheelGroup = root.findViewById(R.id.widget_wheel_group);
        ((ViewGroup)wheelGroup.getParent()).removeView(wheelGroup);
        addView(wheelGroup);

        Resources res = getResources();

        startWheel = setupWheel(this, R.id.widget_wheel_1, this, res);
        endWheel = setupWheel(this, R.id.widget_wheel_2, this, res);

        bindViews();
    }

    /**
     * 起始时间为当前时间，结束时间为六个月后
     */
    private void initData() {
        // The range starts today and ends six months later, with one array slot per day including
        // both ends. For example, there are 182 slots when daysBetween returns 181.
        Calendar calendar = Calendar.getInstance();
        startDate = TimeFormatUtil.formatDate(calendar.getTime());
        calendar.add(calendar.MONTH, 6);
        endDate = TimeFormatUtil.formatDate(calendar.getTime());
        if(dayLabels == null){
            dayLabels = new String[daysBetween(startDate,endDate) + 1];
        }
        // The same adapter instance is set on both wheels, so they list the same days.
        DateSliceAdapter adapter = new DateSliceAdapter(this, context, dayLabels);
        startWheel.setAdapter(adapter);
        endWheel.setAdapter(adapter);

        Date start = new Date();
        Date end = new Date();
        selectedStart = start;
        selectedEnd = end;

        // Both selections are today, so both offsets come out as 0 and both wheels start at the
        // first day.
        int nDay = daysBetween(startDate, TimeFormatUtil.formatDate(selectedStart));
        int endDay = daysBetween(startDate, TimeFormatUtil.formatDate(selectedEnd));

        startWheel.setCurrentItem(nDay);
        endWheel.setCurrentItem(endDay);
    }

    @Override
    public final void onValueChanged(WheelNumTextView wheel, int value) {
        if(wheel == startWheel) {
            // For example, index 10 gives the day ten days after startDate.
            selectedStart = addDays(startDate, startWheel.getCurrentItem()).getTime();
        } else if(wheel == endWheel) {
            selectedEnd = addDays(startDate, endWheel.getCurrentItem()).getTime();
        }
    }

    /**
     * Until the start wheel moves, this returns the moment the picker was built.
     */
    public final Date getSelectedStart() {
        return selectedStart;
    }

    public final Date getSelectedEnd() {
        return selectedEnd;
    }
}
