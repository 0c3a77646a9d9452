package cn.rallatra.mforce.logic.message;

import cn.rallatra.mforce.logic.transport.data.AppMessage.Media;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

import java.util.List;

public class MediaList {
    /**
     * Elements use Media, as AppMessage does, but without the message id, appId or
     * content. Returns null on parse failure.
     */
    private List<Media> medias;

    public static MediaList parse(String json) {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        MediaList result = null;
        try {
            result = gson.fromJson(json, MediaList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final List<Media> getMedias() {
        return medias;
    }
}
