/*
 * Unwraps the position object from a JSON message.
 */
package cn.rallatra.mforce.logic.message;

import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

public class PositionWrapper {
    private Position position;

    /**
     * Any exception is caught and printed, and the result is then null. getPosition() is also null
     * when the key is absent.
     */
    public static PositionWrapper parse(String json) {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        PositionWrapper result = null;
        try {
            result = gson.fromJson(json, PositionWrapper.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final Position getPosition() {
        return position;
    }
}
