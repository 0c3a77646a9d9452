package cn.rallatra.mforce.utils;

import java.util.Calendar;

/**
 * Whether a time falls in the current week (Monday to Sunday) or month.
 */
public final class DateRangeUtil {

    private DateRangeUtil() {
    }

    public static boolean isInThisWeek(long millis) {
        return NetworkUtils2.isThisWeek(millis);
    }

    public static boolean isInThisMonth(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar t = Calendar.getInstance();
        t.setTimeInMillis(millis);
        // The year must match too, so the same month last year does not count. Both calendars use
        // the default time zone.
        return now.get(Calendar.YEAR) == t.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == t.get(Calendar.MONTH);
    }
}
