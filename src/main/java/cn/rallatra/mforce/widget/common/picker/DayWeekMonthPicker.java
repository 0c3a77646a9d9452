/*
 * A two-wheel picker for a day, week or month period. The first wheel chooses the kind from
 * typeValues; the second lists periods between startDate and endDate through a
 * DayWeekMonthAdapter. Label arrays start empty and are filled lazily by the adapter, which also
 * fills dayCache, weekCache and monthCache. A selection is resolved by looking its label up in the
 * current kind's cache. setRangeEnabled and enableCentered shape the range built by initialize,
 * and setAvailableTypes, selectItem and getSelectedItem use views that exist only after
 * initialize.
 */
package cn.rallatra.mforce.widget.common.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.TimeInterval;
import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.OnWheelChangeListener;
import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.mforce.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DayWeekMonthPicker extends DatePickerBase implements OnWheelChangeListener {

    /**
     * Kind shown on the value wheel: 1 week, 2 month, any other value day.
     */
    protected int currentType;
    protected WheelNumTextView typeWheel;
    protected int year;
    private String[] dayItems;
    private String[] weekItems;
    private String[] monthItems;

    /**
     * 使用时间做为key
     */
    HashMap<String, TimeInterval> dayCache;
    /**
     * Week and month counterparts of dayCache, filled by the adapter as it builds labels; lookups
     * for unbuilt labels miss.
     */
    HashMap<String, TimeInterval> weekCache;
    HashMap<String, TimeInterval> monthCache;

    /**
     * 当前选中项的key值
     */
    private String selectedKey;

    /**
     * Range bounds as formatted date strings; every value-wheel offset is measured from startDate.
     */
    protected String startDate;
    protected String endDate;

    /**
     * 选中的项对象
     */
    private TimeInterval selectedItem;
    /**
     * Year read at initialize time, passed to the adapter when it builds day and month labels.
     */
    int currentYear;
    private String[] typeLabels;
    private DayWeekMonthTypeAdapter typeAdapter;
    protected WheelNumTextView valueWheel;
    private DayWeekMonthAdapter wheelAdapter;
    /**
     * Last array given to setAvailableTypes, compared by reference to skip repeated calls.
     */
    private int[] availableTypes;
    /**
     * Kind codes in wheel order: position i of the type wheel shows kind typeValues[i].
     */
    private int[] typeValues;
    /**
     * Guards initialize so the layout is inflated and added only once.
     */
    private boolean initialized;

    /**
     * 是否显示到今天
     */
    private boolean rangeEnabled;

    /**
     * 数据是否居中
     */
    private boolean centered;

    public DayWeekMonthPicker(Context context) {
        super(context);
    }

    public DayWeekMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks the wheel up inside parent, so parent must already hold the inflated wheel group. It
     * sizes and colours the wheel, turns off wrap-around scrolling and registers listener for its
     * changes.
     */
    private static WheelNumTextView createWheel(View parent, int id, OnWheelChangeListener listener, Resources resources) {
        WheelNumTextView wheel = (WheelNumTextView) parent.findViewById(id);
        wheel.setTextSize(resources.getDimensionPixelSize(R.dimen.widget_picker_text_size));
        wheel.disableCyclic();
        wheel.setValueColor(resources.getColor(R.color.widget_wheel_item_text));
        wheel.setLabelColor(resources.getColor(R.color.widget_wheel_value_text));
        wheel.addChangeListener(listener);
        return wheel;
    }

    /**
     * Replaces the value adapter with one for the new kind, backed by that kind's label array, and
     * takes the first label as the selected key. If that slot has not been built yet it is empty,
     * so selectedItem becomes null until getSelectedItem resolves it.
     */
    private void switchType(int type) {
        switch (type) {
            case 1:
                wheelAdapter = new DayWeekMonthAdapter(this, type, getContext());
                wheelAdapter.setItems(weekItems, type);
                //重置单值
                selectedKey = weekItems[0];
                if (!StringUtil.isEmpty(selectedKey) && weekCache.containsKey(selectedKey)) {
                    selectedItem = weekCache.get(selectedKey);
                } else {
                    selectedItem = null;
                }
                break;
            case 2:
                wheelAdapter = new DayWeekMonthAdapter(this, type, getContext());
                wheelAdapter.setItems(monthItems, type);
                //重置单值
                selectedKey = monthItems[0];
                if (!StringUtil.isEmpty(selectedKey) && monthCache.containsKey(selectedKey)) {
                    selectedItem = monthCache.get(selectedKey);
                } else {
                    selectedItem = null;
                }
                break;
            default:
                wheelAdapter = new DayWeekMonthAdapter(this, type, getContext());
                wheelAdapter.setItems(dayItems, type);
                //重置单值
                selectedKey = dayItems[0];
                if (!StringUtil.isEmpty(selectedKey) && dayCache.containsKey(selectedKey)) {
                    selectedItem = dayCache.get(selectedKey);
                } else {
                    selectedItem = null;
                }
                break;
        }
        // The new adapter must be set before computeSelection runs, because its range-only case
        // reads the adapter's count.
        valueWheel.setAdapter(wheelAdapter);
        valueWheel.setCurrentItem(computeSelection(type));
    }

    /***
     * 计算各选中项
     */
    private int computeSelection(int type) {

        // Chooses the opening position. With range enabled and centered, it uses the offset from
        // startDate to today in the kind's unit. With range enabled alone, it uses the last item;
        // for example, the six-item month wheel opens at index 5, the month ending today.
        // Otherwise it uses the first item.
        if (rangeEnabled) {
            if (centered) {
                Calendar calendar = Calendar.getInstance();
                String today = TimeFormatUtil.formatDate(calendar.getTime());
                switch (type) {
                    case 1:
                        return TimeFormatUtil.getWeekDiff(startDate, today);
                    case 2:
                        return TimeFormatUtil.getMonthDiff(startDate, today);
                    default:
                        return TimeFormatUtil.getDayDiff(startDate, today);

                }
            } else {
                return wheelAdapter.getCount() - 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * 设置选中为本月或本周
     */
    public final void enableCentered() {
        // Should be set before initialize, which uses it to span six months either side of today
        // with twelve month items; computeSelection also reads it on every kind switch.
        this.centered = true;
    }

    /**
     * Moves both wheels to show an existing interval. The type wheel goes to the position of the
     * interval's kind in typeValues, and the value wheel goes to the offset of its start date from
     * startDate in that kind's unit. A null argument is ignored. The interval is stored as given
     * and returned by getSelectedItem until a value-wheel change replaces it.
     */
    public final void selectItem(TimeInterval mSelectedItem) {
        if (mSelectedItem != null) {
            int type = mSelectedItem.getType();
            int index = 0;
            // This is a linear search; if the kind is not in typeValues, index ends equal to the
            // array length.
            for (int value : typeValues) {
                if (value == type) {
                    break;
                } else {
                    index++;
                }
            }
            typeWheel.setCurrentItem(index);
            String date = TimeFormatUtil.formatDate(mSelectedItem.getStartTime());
            switch (type) {
                case 1:
                    valueWheel.setCurrentItem(TimeFormatUtil.getWeekDiff(startDate, date));
                    break;

                case 2:
                    valueWheel.setCurrentItem(TimeFormatUtil.getMonthDiff(startDate, date));
                    break;

                default:
                    valueWheel.setCurrentItem(TimeFormatUtil.getDayDiff(startDate, date));
                    break;

            }
            this.selectedItem = mSelectedItem;
        }
    }

    /**
     * For the type wheel, maps the position through typeValues and rebuilds the value wheel only
     * when the kind actually changes. For the value wheel, reads the label at the current position
     * of the current kind's array and looks it up in that kind's cache; an unbuilt label or a
     * missing key leaves selectedItem null.
     */
    @Override
    public final void onValueChanged(WheelNumTextView wheel, int newOffset) {
        if (wheel == typeWheel) {
            //选项改变需要重新缓存并更新适配器
            int newType = typeValues[wheel.getCurrentItem()];
            if (newType != currentType) {
                currentType = newType;
                switchType(currentType);
            }

        } else {

            //重置单值
            switch (currentType) {
                case 1:
                    selectedKey = weekItems[wheel.getCurrentItem()];
                    if (!StringUtil.isEmpty(selectedKey) && weekCache.containsKey(selectedKey)) {
                        selectedItem = weekCache.get(selectedKey);
                    } else {
                        selectedItem = null;
                    }
                    break;

                case 2:
                    selectedKey = monthItems[wheel.getCurrentItem()];
                    if (!StringUtil.isEmpty(selectedKey) && monthCache.containsKey(selectedKey)) {
                        selectedItem = monthCache.get(selectedKey);
                    } else {
                        selectedItem = null;
                    }
                    break;

                default:
                    selectedKey = dayItems[wheel.getCurrentItem()];
                    if (!StringUtil.isEmpty(selectedKey) && dayCache.containsKey(selectedKey)) {
                        selectedItem = dayCache.get(selectedKey);
                    } else {
                        selectedItem = null;
                    }
                    break;
            }
        }
    }

    @Override
    public final void setDate(Date date) {
    }

    /**
     * 允许选择今天或今天以前
     */
    public final void setRangeEnabled(boolean easy) {
        // Read by initialize to choose the date range and by computeSelection on each kind switch,
        // so it should be set before initialize.
        this.rangeEnabled = easy;
    }

    /**
     * Applies a set of allowed kinds after initialize. A single kind hides the type wheel and
     * leaves typeValues as it was. Otherwise the kinds are deduplicated into day, week, month
     * order, and a null or empty array restores all three. The first element of types, not of the
     * sorted list, becomes the current kind. Example: {2, 0} gives typeValues {0, 2}, switches to
     * month and puts the type wheel on position 1.
     */
    public final void setAvailableTypes(int[] types) {
        // The comparison is by reference, so passing the same array object again does nothing even
        // if its contents changed.
        if (availableTypes != types) {
            availableTypes = types;
            if (types != null && types.length == 1) {
                typeWheel.setVisibility(GONE);
            } else {
                typeWheel.setVisibility(VISIBLE);
                if (types != null && types.length > 0) {
                    boolean hasMonth = false;
                    boolean hasWeek = false;
                    boolean hasDay = false;
                    for (int type : types) {
                        if (1 == type) {
                            hasWeek = true;
                        } else if (2 == type) {
                            hasMonth = true;
                        } else {
                            hasDay = true;
                        }
                    }
                    //保持顺序
                    int[] values = new int[types.length];
                    int index = 0;
                    if (hasDay) {
                        values[index] = 0;
                        index++;
                    }
                    if (hasWeek) {
                        values[index] = 1;
                        index++;
                    }
                    if (hasMonth) {
                        values[index] = 2;
                        index++;
                    }
                    typeValues = new int[index];
                    System.arraycopy(values, 0, typeValues, 0, index);
                } else {
                    typeValues = new int[]{0, 1, 2};
                }
                // The type adapter holds the array by reference, so it must get the new one before
                // the wheel redraws.
                typeAdapter.setTypes(typeValues);
                typeWheel.invalidate();
            }
            // The value wheel is rebuilt only when the first requested kind differs from the
            // current one, so an unchanged kind keeps its position.
            if (types != null && types.length > 0) {
                int temp = types[0];
                if (currentType != temp) {
                    currentType = temp;
                    switchType(currentType);
                }
            }
            //根据当前数组指定显示
            int position = 0;
            for (int i : typeValues) {
                if (i == currentType) {
                    typeWheel.setCurrentItem(position);
                    return;
                }
                position += 1;
            }
        }
    }

    /**
     * Builds the widget once. It moves the header and wheel group out of the inflated layout into
     * this view and wires both wheels and the OK and cancel buttons. It derives startDate and
     * endDate unless startDate is already set, allocates the empty label arrays and caches, and
     * opens on the day kind with its initial selection.
     */
    public final void initialize() {
        if (!initialized) {
            initialized = true;
            setOrientation(LinearLayout.VERTICAL);
            currentYear = Calendar.getInstance().get(Calendar.YEAR);

            // Inflated without a parent so its parts can be moved. Each part is detached first
            // because Android will not add a view that already has a parent.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_wheel_day_week_month, null);

            View header = view.findViewById(R.id.widget_header);
            ((ViewGroup) header.getParent()).removeView(header);
            addView(header);
            View group = view.findViewById(R.id.widget_wheel_group);
            ((ViewGroup) group.getParent()).removeView(group);
            addView(group);

            Resources resources = getResources();
            // The wheels are looked up on this view, so the group must have been added above.
            typeWheel = createWheel(this, R.id.widget_wheel_1, this, resources);
            valueWheel = createWheel(this, R.id.widget_wheel_2, this, resources);
            bindViews();
            // 先默认显示
            typeValues = new int[]{0, 1, 2};

            // A startDate that is already set is kept, and in that case endDate must be set as
            // well.
            if (StringUtil.isEmpty(startDate)) {
                //计算起始日期
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                year = calendar.get(Calendar.YEAR);
                if (rangeEnabled && centered) {
                    //显示6个月前和6个月后
                    calendar.add(Calendar.MONTH, -6);
                    startDate = TimeFormatUtil.formatDate(calendar.getTime());
                    calendar.add(Calendar.MONTH, 12);
                    endDate = TimeFormatUtil.formatDate(calendar.getTime());
                } else if (rangeEnabled && !centered) {
                    //显示到今天6个月前
                    endDate = TimeFormatUtil.formatDate(calendar.getTime());
                    calendar.add(Calendar.MONTH, -6);
                    startDate = TimeFormatUtil.formatDate(calendar.getTime());
                } else {
                    //显示到今天和6个月后
                    startDate = TimeFormatUtil.formatDate(calendar.getTime());
                    calendar.add(Calendar.MONTH, 6);
                    endDate = TimeFormatUtil.formatDate(calendar.getTime());
                }
            }

            if (typeLabels == null) {
                typeLabels = getContext().getResources().getStringArray(R.array.widget_day_week_month);
            }
            if (dayItems == null) {
                // One slot per day from startDate to endDate, with both end days included, hence
                // the plus one. Slots start null and the adapter fills them as the wheel asks for
                // labels.
                dayItems = new String[TimeFormatUtil.getDayDiff(startDate, endDate) + 1];
                dayCache = new HashMap<>();
            }
            String[] tempDays = dayItems;
            if (weekItems == null) {
                weekItems = new String[TimeFormatUtil.getWeekDiff(startDate, endDate)];
                weekCache = new HashMap<>();
            }
            String[] tempWeeks = weekItems;
            if (monthItems == null) {
                // The month count matches the ranges above: twelve for the centered span, six
                // otherwise.
                monthItems = new String[rangeEnabled && centered ? 12 : 6];
                monthCache = new HashMap<>();
            }
            String[] tempMonths = monthItems;

            typeAdapter = new DayWeekMonthTypeAdapter(getContext());
            typeAdapter.setTypes(typeValues);
            typeWheel.setAdapter(typeAdapter);
            typeWheel.setCurrentItem(0);

            //默认显示日
            currentType = 0;
            // Starts on the day kind, which matches type-wheel position 0 in the default {0, 1, 2}
            // order.
            wheelAdapter = new DayWeekMonthAdapter(this, currentType, getContext());
            wheelAdapter.setItems(dayItems, currentType);
            valueWheel.setAdapter(wheelAdapter);
            valueWheel.setCurrentItem(computeSelection(currentType));
        }
    }

    @Override
    public final Date getDate() {
        return null;
    }

    /**
     * Returns the interval at the value wheel's current position. If nothing is stored yet, as
     * after switchType met an unbuilt first label, it resolves the label through the current
     * kind's cache. For weeks the text is rewritten with formatWeekInterval, which changes the
     * cached object itself. The result is null when the label was never built.
     */
    public final TimeInterval getSelectedItem() {
        int offset = valueWheel.getCurrentItem();
        if (selectedItem == null) {
            //重置单值
            switch (currentType) {
                case 1:
                    selectedKey = weekItems[offset];
                    if (!StringUtil.isEmpty(selectedKey) && weekCache.containsKey(selectedKey)) {
                        selectedItem = weekCache.get(selectedKey);
                        selectedItem.setText(TimeFormatUtil.formatWeekInterval(getContext(), selectedItem.getStartTime(), selectedItem.getEndTime(), true));
                    }
                    break;

                case 2:
                    selectedKey = monthItems[offset];
                    if (!StringUtil.isEmpty(selectedKey) && monthCache.containsKey(selectedKey)) {
                        selectedItem = monthCache.get(selectedKey);
                    }
                    break;

                default:
                    selectedKey = dayItems[offset];
                    if (!StringUtil.isEmpty(selectedKey) && dayCache.containsKey(selectedKey)) {
                        selectedItem = dayCache.get(selectedKey);
                    }
                    break;
            }
        } else {
            if (currentType == 1) {
                selectedItem.setText(TimeFormatUtil.formatWeekInterval(getContext(), selectedItem.getStartTime(), selectedItem.getEndTime(), true));
            }
        }

        return selectedItem;
    }
}
