/*
 * Abstract picker that adds setDate and getDate to PickerBase, so callers can set and read a Date
 * whatever wheels a subclass shows.
 */
package cn.rallatra.mforce.widget.common.picker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Date;

public abstract class DatePickerBase extends PickerBase{

    public DatePickerBase(Context context) {
        super(context);
    }

    public DatePickerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置时间
     */
    public abstract void setDate(Date date);

    /**
     * 获取时间
     */
    public abstract Date getDate();
}
