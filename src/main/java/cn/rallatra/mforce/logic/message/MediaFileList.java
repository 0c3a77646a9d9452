/*
 * Parses a JSON object's medias array into MediaFile entries that keep only file names.
 */
package cn.rallatra.mforce.logic.message;

import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

import java.util.List;

public class MediaFileList {
    private List<MediaFile> medias;

    /**
     * Returns null if parsing throws. An absent medias array gives a result whose getMedias() is
     * null.
     */
    public static MediaFileList parse(String json) {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        MediaFileList result = null;
        try {
            result = gson.fromJson(json, MediaFileList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final List<MediaFile> getMedias() {
        return medias;
    }
}
