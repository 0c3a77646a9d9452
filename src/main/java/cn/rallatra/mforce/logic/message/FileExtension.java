/*
 * Reads a file extension string from a JSON object.
 */
package cn.rallatra.mforce.logic.message;

import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

public class FileExtension {
    private String extension;

    /**
     * A Gson parse error is caught as a RuntimeException and printed, leaving the result null.
     */
    public static FileExtension parse(String json) {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        FileExtension result = null;
        try {
            result = gson.fromJson(json, FileExtension.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return result;
    }

    public final String getExtension() {
        return extension;
    }
}
