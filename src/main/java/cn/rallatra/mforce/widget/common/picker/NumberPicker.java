/*
 * A picker for one number from 1 to 10. Construction inflates a layout, moves its header and wheel
 * group into this vertical layout and styles the single wheel. It also binds the OK and cancel
 * buttons through PickerBase and attaches a NumberAdapter. Wheel changes update currentValue,
 * which getValue returns as text.
 */
package cn.rallatra.mforce.widget.common.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.OnWheelChangeListener;
import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.mforce.R;

public class NumberPicker extends PickerBase implements OnWheelChangeListener {
    /**
     * Matches the first item, so getValue returns "1" before any wheel change.
     */
    private String currentValue = "1";
    private Context context;
    private WheelNumTextView numberWheel;

    public NumberPicker(Context context) {
        super(context);
        this.context = context;
        setupWheel();
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupWheel();
    }

    private void setupWheel() {
        setOrientation(LinearLayout.VERTICAL);

        // Inflated without a parent. Each part is detached before addView because Android will not
        // add a view that already has a parent.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_wheel_number, null);

        View header = view.findViewById(R.id.widget_header);
        ((ViewGroup) header.getParent()).removeView(header);
        addView(header);
        View group = view.findViewById(R.id.widget_wheel_group);
        ((ViewGroup) group.getParent()).removeView(group);
        addView(group);

        Resources resources = getResources();
        // Found on this view, so the group must have been added above.
        WheelNumTextView wheel = (WheelNumTextView) findViewById(R.id.widget_wheel);
        wheel.setTextSize(resources.getDimensionPixelSize(R.dimen.widget_picker_text_size));
        wheel.disableCyclic();
        wheel.setValueColor(resources.getColor(R.color.widget_wheel_item_text));
        wheel.setLabelColor(resources.getColor(R.color.widget_wheel_value_text));
        wheel.addChangeListener(this);
        numberWheel = wheel;

        // Must follow the addView calls, because it looks the title and buttons up on this view.
        bindViews();

        NumberAdapter wheelAdapter = new NumberAdapter(this, context);
        numberWheel.setAdapter(wheelAdapter);
    }

    public final String getValue() {
        return currentValue;
    }

    public final void setSelectedIndex(int index) {
        numberWheel.setCurrentItem(index);
    }

    /**
     * Stores the wheel's reported offset plus one as text to match NumberAdapter's list: offset 0
     * gives "1" and offset 9 gives "10".
     */
    @Override
    public final void onValueChanged(WheelNumTextView wheel, int oldValue) {
        currentValue = String.valueOf(oldValue + 1);
    }
}
