/*
 * An audio file record: a FileInfo with a duration held in time, converted to and from JSON with
 * the GsonHolder instance.
 */
package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

public class Audio extends FileInfo {
    private static final String TAG = "Audio";

    /**
     * Reads 0 when the JSON has no time.
     */
    private int time;

    /**
     * Logs the error and returns null on any parse exception.
     */
    public static Audio parse(String json) {
        Audio audio = null;
        try {
            Gson gson = GsonHolder.getGsonExcludeStatic();
            audio = gson.fromJson(json, Audio.class);
        } catch (Exception e) {
            AppLogger.logError(TAG, "fromJson error", e);
        }
        return audio;
    }

    public final int getTime() {
        return this.time;
    }

    public final void setTime(int time) {
        this.time = time;
    }


    /**
     * Passing Audio.class keeps time in the output alongside the FileInfo fields.
     */
    @Override
    public final String toJson() {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        String json = gson.toJson(this, Audio.class);
        return json;
    }


}
