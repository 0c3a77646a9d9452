/*
 * Same day, hour and minute picker as DateHourPicker, adding only its two constructors.
 */
package cn.rallatra.mforce.widget.common.picker;

import android.content.Context;
import android.util.AttributeSet;

public class DateTimePicker extends DateHourPicker{

    public DateTimePicker(Context context) {
        super(context);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
