/*
 * Holds a work name, a book name and an author name, and round-trips them through JSON with the
 * shared Gson instance from GsonHolder.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

public class GrowReport {

    private final static String TAG = "GrowReportInfo";
    private String worksName;
    private String bookName;
    private String authorName;

    /**
     * Logs and returns null when Gson throws; a null or empty string also gives null, so callers
     * must check the result before use.
     */
    public static GrowReport fromJson(final String data) {
        GrowReport object = null;
        try {
            object = GsonHolder.getGsonExcludeStatic().fromJson(data, GrowReport.class);
        } catch (Exception e) {
            AppLogger.logError(TAG, "fromJson error", e);
        }
        return object;
    }

    public final String getWorksName() {
        return this.worksName;
    }

    public final void setWorksName(final String name) {
        this.worksName = name;
    }

    public final String getBookName() {
        return this.bookName;
    }

    public final void setBookName(final String name) {
        this.bookName = name;
    }

    public final String getAuthorName() {
        return this.authorName;
    }

    public final void setAuthorName(final String name) {
        this.authorName = name;
    }

    /**
     * The output of toJson can be passed back to fromJson to rebuild the same three field values.
     */
    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, GrowReport.class);
    }
}
