package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

public class Action {
    private static final String TAG = "Action";

    private String title;
    private String type;
    private String param;

    /**
     * Any parse failure is logged and yields null; Gson also returns null for null input.
     */
    public static Action parse(String json) {
        Action resp = null;
        try {
            Gson gson = GsonHolder.getGsonExcludeStatic();
            resp = gson.fromJson(json, Action.class);
        } catch (Exception e) {
            AppLogger.logError(TAG, "fromJson error", e);
        }
        return resp;
    }

    public final String getType() {
        return this.type;
    }

    public final String getParam() {
        return this.param;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Writes title, type and param, the same three fields parse reads back.
     */
    public final String toJson() {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        String json = gson.toJson(this, Action.class);
        return json;
    }
}
