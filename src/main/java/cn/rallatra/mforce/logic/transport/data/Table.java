/*
 * Table payload attached to a message: title, week, raw table data, a total count and two lists,
 * one of strings and one of KeyValue pairs. JSON conversion goes through the shared Gson instance.
 * week is a boxed Integer that is null when absent, and getWeek maps that case to 0.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import java.util.List;

@SuppressWarnings("unused")
public class Table extends BaseEntity {
    private final static String TAG = "Table";

    private String msgId;
    private String tableData;
    private String title;
    private Integer week;
    private String mfAndroidTotalCount;
    private List<String> data;
    private List<KeyValue> datas;

    /**
     * Logs and returns null when Gson throws; null or empty input also yields null.
     */
    public static Table fromJson(final String data) {
        Table object = null;
        try {
            object = GsonHolder.getGsonExcludeStatic().fromJson(data, Table.class);
        } catch (Exception e) {
            AppLogger.logError(TAG, "fromJson error", e);
        }
        return object;
    }

    /**
     * A JSON without week, or a Table never given one, returns 0 here instead of throwing on
     * unboxing.
     */
    public final int getWeek() {
        return (this.week != null) ? this.week.intValue() : 0;
    }

    public final void setWeek(final int week) {
        // Boxes the value, so after setWeek(0) the field holds 0 rather than null and toJson
        // writes it out.
        this.week = Integer.valueOf(week);
    }

    public final void setMfAndroidTotalCount(final String mfAndroidTotalCount) {
        this.mfAndroidTotalCount = mfAndroidTotalCount;
    }

    public final void setData(final List<String> data) {
        this.data = data;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTableData(final String tableData) {
        this.tableData = tableData;
    }

    public final List<String> getData() {
        return this.data;
    }

    public final List<KeyValue> getDatas() {
        return this.datas;
    }

    public final String getMfAndroidTotalCount() {
        return this.mfAndroidTotalCount;
    }

    public final String getTableData() {
        return this.tableData;
    }

    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, Table.class);
    }
}
