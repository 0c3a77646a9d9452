/*
 * Day, week and month picker with range selection turned off.
 */
package cn.rallatra.mforce.widget.adapter;

public class NoPeriodDayWeekMonthWidget extends DayWeekMonthWidget {

    @Override
    protected final boolean isPeriodAllowed() {
        return false;
    }
}
