/*
 * Describes a table to render: title, column headers, a list of data-map keys, an optional
 * grouping field, an operating flag and the rows themselves, parsed from JSON by fromJson.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import java.util.List;

@SuppressWarnings("unused")
public class CustomTable {
    private final static String TAG = "CustomTable";

    private String title;
    private String groupField;
    /**
     * operating is a primitive int, so it reads 0 when the JSON omits it.
     */
    private int operating;
    /**
     * The list fields stay null, not empty, when absent from the JSON.
     */
    private List<String> columns;
    private List<String> dataMapKey;
    private List<CustomTableRow> data;

    /**
     * Logs and returns null on any exception, including malformed JSON; null or empty input also
     * yields null, so callers must check.
     */
    public static CustomTable fromJson(final String json) {
        CustomTable result = null;
        try {
            result = GsonHolder.getGsonExcludeStatic()
                    .fromJson(json, CustomTable.class);
        } catch (Exception e) {
            AppLogger.logError(TAG, "fromJson error", e);
        }

        return result;
    }

    public final int getOperating() {
        return this.operating;
    }

    public final List<String> getColumns() {
        return this.columns;
    }

    public final List<CustomTableRow> getData() {
        return this.data;
    }

    public final String getGroupField() {
        return this.groupField;
    }

    public final List<String> getDataMapKey() {
        return this.dataMapKey;
    }

    public final String getTitle() {
        return this.title;
    }
}
