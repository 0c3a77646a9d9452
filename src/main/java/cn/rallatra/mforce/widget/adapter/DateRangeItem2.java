/*
 * Date widget variant that starts from the selected date, excludes the "end" key, returns no
 * state-key date and applies no default time.
 */
package cn.rallatra.mforce.widget.adapter;

import java.util.Date;

/**
 * 时间范围输入, 与时间的实现相同. <br />
 *
 */
public class DateRangeItem2 extends DateTimeWidget {

    @Override
    protected final Date getStartDate() {
        return getSelectedDate();
    }

    @Override
    protected final String[] getExcludedKeys() {
        return new String[]{"end"};
    }

    @Override
    protected final Date getStateKey() {
        return null;
    }

    @Override
    protected final boolean useDefaultTime() {
        return false;
    }
}
