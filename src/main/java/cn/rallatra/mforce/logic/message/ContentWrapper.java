/*
 * Pulls the content string out of a JSON object.
 */
package cn.rallatra.mforce.logic.message;

import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

public class ContentWrapper {
    private String content;

    /**
     * Only RuntimeException is caught, which covers Gson's parse errors. On failure it prints the
     * trace and returns null.
     */
    public static ContentWrapper parse(String json) {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        ContentWrapper result = null;
        try {
            result = gson.fromJson(json, ContentWrapper.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return result;
    }

    public final String getContent() {
        return content;
    }
}
