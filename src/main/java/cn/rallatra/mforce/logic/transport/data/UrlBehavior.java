/*
 * Parses a URL instruction from JSON: the url, a type string and a cache flag, of which only the
 * url has a getter.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

public class UrlBehavior {
    private final static String TAG = "UrlBehavior";

    private String url;

    private String type;

    /**
     * A primitive boolean, so it reads false when the JSON omits it.
     */
    private boolean cache;

    /**
     * Logs and returns null on any Gson exception; null or empty input also yields null.
     */
    public static UrlBehavior fromJson(final String data) {
        UrlBehavior object = null;
        try {
            object = GsonHolder.getGsonExcludeStatic().fromJson(data, UrlBehavior.class);
        } catch (Exception e) {
            AppLogger.logError(TAG, "fromJson error", e);
        }
        return object;
    }

    public final String getUrl() {
        return this.url;
    }

}
