/*
 * Parses a JSON message with a "type" string and a "data" string list using the shared Gson that
 * skips static fields.
 */
package cn.rallatra.mforce.ui.fragment;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import cn.rallatra.mforce.utils.GsonHolder;

import java.util.ArrayList;

public class PushMessage {

    /**
     * Returns whatever Gson yields for the input, so fields absent from the JSON stay null.
     */
    public static PushMessage parse(String value) {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        return gson.fromJson(value, PushMessage.class);
    }

    public final String getType() {
        return type;
    }

    public final ArrayList<String> getData() {
        return data;
    }

    @SerializedName("type")
    String type;
    
    @SerializedName("data")
    ArrayList<String> data;
}
