/*
 * Title-and-content pair that round-trips through JSON. fromJson builds one from a string and
 * toJson writes it back, both through GsonHolder's shared Gson.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

/**
 * 标题列表和内容
 * */
public class ImContent {
    private static final String TAG = "IMContentObject";
    private String title;
    private String content;

    /**
     * Catches any exception, logs it under TAG and returns null. A null or empty input also yields
     * null from Gson, so callers must check for null.
     */
    public static ImContent fromJson(String json) {
        ImContent obj = null;
        try {
            obj = GsonHolder.getGsonExcludeStatic().fromJson(json, ImContent.class);
        } catch (Exception e) {
            AppLogger.logError(TAG, "fromJson error", e);
        }
        return obj;
    }

    /**
     * Getter of title.
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Setter of title.
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Getter of content.
     */
    public final String getContent() {
        return content;
    }

    /**
     * Setter of content.
     */
    public final void setContent(String content) {
        this.content = content;
    }

    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this);
    }
}
