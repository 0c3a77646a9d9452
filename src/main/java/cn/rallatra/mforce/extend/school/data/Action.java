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
     * The action as the protocol string an app-menu entry stores (read back by
     * ProtocolInfo.parse): "TYPE:param", with "WINDOW" written as "WINDOW:id:param" (the inverse
     * of the message normaliser's "URL:" and "WINDOW:id:" forms), and ":title" appended for
     * types other than URL when there is a title. Null without a type.
     */
    public final String getValue() {
        if (this.type == null || this.type.length() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if ("WINDOW".equals(this.type)) {
            sb.append("WINDOW:id:");
        } else {
            sb.append(this.type).append(':');
        }
        if (this.param != null) {
            sb.append(this.param);
        }
        if (!"URL".equals(this.type) && this.title != null && this.title.length() > 0) {
            sb.append(':').append(this.title);
        }
        return sb.toString();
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
