package cn.rallatra.mforce.utils;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.soldalix.mforce.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers. The server exchanges times as "full time" strings with a zone offset, such as
 * "2014-05-20T10:20:30+0800" (formatFullTime, parseGmtTime); local dates for pickers are
 * "yyyy-MM-dd" (formatDate, parseDate). Weeks start on Monday. Formatting null gives null, and
 * text that cannot be parsed gives null (or 0 for the millisecond forms).
 */
public final class TimeFormatUtil {
    private static final String TAG = "TimeFormatUtil";

    private static final String FULL_TIME = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Accepted server forms, tried in this order after the offset is normalised.
     */
    private static final String[] GMT_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd HH:mm:ss.SSSZ", "yyyy-MM-dd HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"
    };

    private TimeFormatUtil() {
    }

    private static String format(String pattern, Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /* ------------------------------------------------------------------ */
    /* Parsing                                                             */
    /* ------------------------------------------------------------------ */

    /**
     * Parses a server time. "Z" and offsets written "+08:00" are accepted, as is a plain number
     * of milliseconds.
     */
    public static Date parseGmtTime(String time) {
        if (StringUtil.isEmpty(time)) {
            return null;
        }
        String s = time.trim();
        if (StringUtil.isDigits(s)) {
            try {
                return new Date(Long.parseLong(s));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (s.endsWith("Z")) {
            s = s.substring(0, s.length() - 1) + "+0000";
        }
        // "+08:00" -> "+0800"
        int len = s.length();
        if (len > 6 && s.charAt(len - 3) == ':'
                && (s.charAt(len - 6) == '+' || s.charAt(len - 6) == '-')
                && s.lastIndexOf('T') < len - 6) {
            s = s.substring(0, len - 3) + s.substring(len - 2);
        }
        for (String pattern : GMT_PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            try {
                Date d = f.parse(s);
                if (d != null) {
                    return d;
                }
            } catch (ParseException e) {
                // try the next form
            }
        }
        AppLogger.logWarning(TAG, "unparsable time: " + time);
        return null;
    }

    public static Date parseGmtTime(long millis) {
        return new Date(millis);
    }

    /**
     * Milliseconds of a server time; 0 when it cannot be parsed.
     */
    public static long getTimeMillis(String time) {
        Date d = parseGmtTime(time);
        return d == null ? 0L : d.getTime();
    }

    public static long parseTime(String time) {
        return getTimeMillis(time);
    }

    public static long parseTimestamp(String time) {
        return getTimeMillis(time);
    }

    public static long toTimestamp(Date date) {
        return date == null ? 0L : date.getTime();
    }

    /**
     * A local date "yyyy-MM-dd"; a server time is accepted too.
     */
    public static Date parseDate(String date) {
        if (StringUtil.isEmpty(date)) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setLenient(false);
        String s = date.trim();
        if (s.length() == 10) {
            try {
                return f.parse(s);
            } catch (ParseException e) {
                // fall through to the server forms
            }
        }
        return parseGmtTime(s);
    }

    /* ------------------------------------------------------------------ */
    /* Formatting                                                          */
    /* ------------------------------------------------------------------ */

    public static String formatFullTime(Date date) {
        return format(FULL_TIME, date);
    }

    public static String formatFullTimeMillis(long millis) {
        return formatFullTime(new Date(millis));
    }

    public static String formatDate(Date date) {
        return format("yyyy-MM-dd", date);
    }

    public static String formatDate(long millis) {
        return formatDate(new Date(millis));
    }

    public static String formatDateMillis(long millis) {
        return formatDate(new Date(millis));
    }

    public static String formatDateTime(Date date) {
        return format("yyyy-MM-dd HH:mm", date);
    }

    public static String formatDateTimeMillis(long millis) {
        return formatDateTime(new Date(millis));
    }

    /**
     * A server time shown as "yyyy-MM-dd HH:mm"; "" when empty or unparsable.
     */
    public static String formatDateTimeString(String time) {
        String s = formatDateTime(parseGmtTime(time));
        return s == null ? "" : s;
    }

    public static String formatMonthDayTime(Date date) {
        return format("MM-dd HH:mm", date);
    }

    public static String formatMonthDay(Date date) {
        return format("MM-dd", date);
    }

    public static String formatMonthDayMillis(long millis) {
        return formatMonthDay(new Date(millis));
    }

    public static String formatMonthDayMillis(Long millis) {
        return millis == null ? null : formatMonthDay(new Date(millis));
    }

    public static String formatHourMinute(Date date) {
        return format("HH:mm", date);
    }

    public static String formatYearMonth(Date date) {
        return format("yyyy-MM", date);
    }

    public static String formatChineseMonthDay(Date date) {
        return format("M月d日", date);
    }

    public static String formatChineseYearMonth(Date date) {
        return format("yyyy年M月", date);
    }

    public static String formatChineseDate(Date date) {
        return format("yyyy年M月d日", date);
    }

    public static String formatShortDate(Date date) {
        return format("M月d日", date);
    }

    public static String formatLongDate(Date date) {
        return format("M月d日 EEEE", date);
    }

    public static String formatWeekMonthDay(Date date) {
        return format("M月d日 EEE", date);
    }

    /**
     * "yyyy年M月" with the year, "M月" without.
     */
    public static String formatMonthLabel(Date date, boolean withYear) {
        return format(withYear ? "yyyy年M月" : "M月", date);
    }

    public static String formatMonthLabel(Date date) {
        return formatMonthLabel(date, true);
    }

    /**
     * "M月d日" within the current year, otherwise "yyyy年M月d日".
     */
    public static String formatDateOrMonthDay(long millis) {
        Date date = new Date(millis);
        return isThisYear(date) ? formatChineseMonthDay(date) : formatChineseDate(date);
    }

    /**
     * Recorder time "mm:ss".
     */
    public static String formatMinuteSecond(long millis) {
        long seconds = Math.max(millis, 0L) / 1000L;
        return String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
    }

    private static boolean isThisYear(Date date) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTime(date);
        return c.get(Calendar.YEAR) == year;
    }

    /**
     * Days from today: 0 today, 1 yesterday, negative in the future.
     */
    private static int daysAgo(long millis) {
        Calendar today = startOfDay(Calendar.getInstance());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        startOfDay(day);
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / 86400000.0);
    }

    /**
     * Today "HH:mm", yesterday "昨天 HH:mm", this year "MM-dd HH:mm", else "yyyy-MM-dd HH:mm".
     */
    public static String formatRelativeDateTime(Context context, long millis) {
        Date date = new Date(millis);
        int days = daysAgo(millis);
        if (days == 0) {
            return formatHourMinute(date);
        }
        if (days == 1) {
            return context.getString(R.string.time_yesterday) + " " + formatHourMinute(date);
        }
        if (isThisYear(date)) {
            return formatMonthDayTime(date);
        }
        return formatDateTime(date);
    }

    /**
     * Under a minute ago "刚刚", under an hour "N分钟前", otherwise as formatRelativeDateTime.
     */
    public static String formatRelativeTime(Context context, long millis) {
        long diff = System.currentTimeMillis() - millis;
        if (diff >= 0 && diff < 60000L) {
            return context.getString(R.string.time_just_now);
        }
        if (diff >= 0 && diff < 3600000L) {
            return context.getString(R.string.time_minutes_ago_fmt, (int) (diff / 60000L));
        }
        return formatRelativeDateTime(context, millis);
    }

    /**
     * A server time shown relative to now; null when it cannot be parsed.
     */
    public static String formatRelativeTimeString(Context context, String time) {
        Date date = parseGmtTime(time);
        return date == null ? null : formatRelativeTime(context, date.getTime());
    }

    /**
     * List time: today "HH:mm", yesterday "昨天", this year "M月d日", else "yyyy-MM-dd".
     */
    public static String formatTime(Context context, long millis) {
        Date date = new Date(millis);
        int days = daysAgo(millis);
        if (days == 0) {
            return formatHourMinute(date);
        }
        if (days == 1) {
            return context.getString(R.string.time_yesterday);
        }
        if (isThisYear(date)) {
            return formatChineseMonthDay(date);
        }
        return formatDate(date);
    }

    /**
     * "start to end" through widget_week_interval_fmt. Short texts leave out the year when the
     * week starts in the current year.
     */
    public static String formatWeekInterval(Context context, Date start, Date end, boolean shortText) {
        if (start == null || end == null) {
            return null;
        }
        String s;
        String e;
        if (shortText && isThisYear(start)) {
            s = formatChineseMonthDay(start);
            e = formatChineseMonthDay(end);
        } else {
            s = formatDate(start);
            e = formatDate(end);
        }
        return context.getString(R.string.widget_week_interval_fmt, s, e);
    }

    /* ------------------------------------------------------------------ */
    /* Bounds                                                              */
    /* ------------------------------------------------------------------ */

    private static Calendar startOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar endOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c;
    }

    /**
     * Moves the calendar back to the Monday of its week; the time of day is kept.
     */
    public static void setToMonday(Calendar c) {
        int dow = c.get(Calendar.DAY_OF_WEEK);
        int back = (dow + 5) % 7; // Monday 0 ... Sunday 6
        c.add(Calendar.DAY_OF_MONTH, -back);
    }

    public static Date getMondayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        setToMonday(c);
        return startOfDay(c).getTime();
    }

    public static Date getSundayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        setToMonday(c);
        c.add(Calendar.DAY_OF_MONTH, 6);
        return endOfDay(c).getTime();
    }

    public static Date getWeekStartNow() {
        return getMondayOf(new Date());
    }

    public static Date getWeekEndNow() {
        return getSundayOf(new Date());
    }

    /**
     * Start of today.
     */
    public static Date getStartTime() {
        return startOfDay(Calendar.getInstance()).getTime();
    }

    /**
     * End of today.
     */
    public static Date getEndTime() {
        return endOfDay(Calendar.getInstance()).getTime();
    }

    private static String dayEndMillis(int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        return String.valueOf(endOfDay(c).getTimeInMillis());
    }

    /**
     * The bounds below are milliseconds as decimal text, as stored in the message tables.
     */
    public static String getYesterdayEnd() {
        return dayEndMillis(-1);
    }

    public static String getTodayEnd() {
        return dayEndMillis(0);
    }

    public static String getTomorrowEnd() {
        return dayEndMillis(1);
    }

    public static String getThisWeekEnd() {
        return String.valueOf(getWeekEndNow().getTime());
    }

    /**
     * month is zero-based, as Calendar.MONTH.
     */
    public static Date getMonthStart(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return startOfDay(c).getTime();
    }

    public static Date getMonthEnd(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return endOfDay(c).getTime();
    }

    public static boolean isToday(Date date) {
        return date != null && daysAgo(date.getTime()) == 0;
    }

    /**
     * Whether the date lies in the current week (Monday to Sunday).
     */
    public static boolean isThisWeek(Date date) {
        return date != null && getMondayOf(date).getTime() == getWeekStartNow().getTime();
    }

    /**
     * Whether a server time falls in the current week.
     */
    public static boolean isSameWeek(String time) {
        Date date = parseGmtTime(time);
        if (date == null) {
            return false;
        }
        return getMondayOf(date).getTime() == getWeekStartNow().getTime();
    }

    /* ------------------------------------------------------------------ */
    /* Differences between local dates ("yyyy-MM-dd" or server times)     */
    /* ------------------------------------------------------------------ */

    public static int getDayDiff(String from, String to) {
        Date a = parseDate(from);
        Date b = parseDate(to);
        if (a == null || b == null) {
            return 0;
        }
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return (int) Math.round((startOfDay(cb).getTimeInMillis() - startOfDay(ca).getTimeInMillis())
                / 86400000.0);
    }

    public static int getWeekDiff(String from, String to) {
        Date a = parseDate(from);
        Date b = parseDate(to);
        if (a == null || b == null) {
            return 0;
        }
        return (int) Math.round((getMondayOf(b).getTime() - getMondayOf(a).getTime())
                / (7 * 86400000.0));
    }

    public static int getMonthDiff(String from, String to) {
        Date a = parseDate(from);
        Date b = parseDate(to);
        if (a == null || b == null) {
            return 0;
        }
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return (cb.get(Calendar.YEAR) - ca.get(Calendar.YEAR)) * 12
                + cb.get(Calendar.MONTH) - ca.get(Calendar.MONTH);
    }

    /* ------------------------------------------------------------------ */
    /* Intervals                                                           */
    /* ------------------------------------------------------------------ */

    private static TimeInterval interval(Date start, Date end, int type, String text) {
        TimeInterval t = new TimeInterval();
        t.setStartTime(start);
        t.setEndTime(end);
        t.setType(type);
        t.setText(text);
        return t;
    }

    /**
     * The day startDate + offset days, with "M月d日 周X" in currentYear and "yyyy-MM-dd" otherwise.
     */
    public static TimeInterval buildDayRange(Context context, String startDate, int offset,
            int currentYear) {
        Date base = parseDate(startDate);
        Calendar c = Calendar.getInstance();
        if (base != null) {
            c.setTime(base);
        }
        c.add(Calendar.DAY_OF_MONTH, offset);
        Date start = startOfDay(c).getTime();
        Date end = endOfDay(c).getTime();
        String text = c.get(Calendar.YEAR) == currentYear ? formatWeekMonthDay(start)
                : formatDate(start);
        return interval(start, end, 0, text);
    }

    private static TimeInterval weekOf(Context context, Date date, int weekOffset, boolean shortText) {
        Calendar c = Calendar.getInstance();
        c.setTime(date != null ? date : new Date());
        c.add(Calendar.DAY_OF_MONTH, 7 * weekOffset);
        Date start = getMondayOf(c.getTime());
        Date end = getSundayOf(c.getTime());
        return interval(start, end, 1, formatWeekInterval(context, start, end, shortText));
    }

    /**
     * The week (Monday to Sunday) offset weeks after the week of date.
     */
    public static TimeInterval getWeekRangeOffset(Context context, Date date, int offset) {
        return weekOf(context, date, offset, true);
    }

    public static TimeInterval getWeekRange(Context context, Date date) {
        return weekOf(context, date, 0, true);
    }

    public static TimeInterval getDayRangeOffset(Context context, String date, int offset) {
        return weekOf(context, parseDate(date), offset, true);
    }

    public static TimeInterval getDayRange(Context context, String date) {
        return weekOf(context, parseDate(date), 0, true);
    }

    /**
     * The week index weeks after the week of startDate; withYear keeps the year in the text.
     */
    public static TimeInterval getDayRangeFlagged(Context context, String startDate, int index,
            boolean withYear) {
        return weekOf(context, parseDate(startDate), index, !withYear);
    }

    /**
     * The month offset months after the month of startDate; the text leaves out the year in
     * currentYear.
     */
    public static TimeInterval getMonthRangeOffset(Context context, String startDate, int offset,
            int currentYear) {
        Date base = parseDate(startDate);
        Calendar c = Calendar.getInstance();
        if (base != null) {
            c.setTime(base);
        }
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, offset);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        String text = year == currentYear
                ? context.getString(R.string.widget_month_only_fmt, String.valueOf(month + 1))
                : context.getString(R.string.widget_year_month_fmt, String.valueOf(year),
                        String.valueOf(month + 1));
        return interval(getMonthStart(year, month), getMonthEnd(year, month), 2, text);
    }

    public static TimeInterval getMonthRange(Context context, String date, int currentYear) {
        return getMonthRangeOffset(context, date, 0, currentYear);
    }
}
