/*
 * Reads a table description string from a JSON object.
 */
package cn.rallatra.mforce.logic.message;

import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

public class TableInfo {
    private String tableDesc;

    /**
     * Catches any exception, prints it and returns null. A missing tableDesc key gives a non-null
     * result whose getter returns null.
     */
    public static TableInfo parse(String json) {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        TableInfo result = null;
        try {
            result = gson.fromJson(json, TableInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final String getTableDesc() {
        return tableDesc;
    }
}
