/*
 * Carries a parsed app message (id, numeric app id, text content and media list) behind the
 * MessageBody interface.
 */
package cn.rallatra.mforce.logic.message;

import cn.rallatra.mforce.logic.transport.data.AppMessage.Media;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

import java.util.List;

public class AppMessage implements MessageBody {
    private String id;
    private Long appId;
    private String content;
    private List<Media> medias;

    /**
     * There is no try/catch here, so malformed JSON throws to the caller instead of returning
     * null.
     */
    public static AppMessage parse(String json) {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        return gson.fromJson(json, AppMessage.class);
    }

    @Override
    public final String getAppId() {
        // A missing or non-positive app id becomes null: 42 gives "42", while 0 or -1 give null.
        return appId != null && appId > 0 ? String.valueOf(appId) : null;
    }

    @Override
    public final String getId() {
        return id;
    }

    @Override
    public final String getContent() {
        return content;
    }

    @Override
    public final List<Media> getMedias() {
        return medias;
    }

    @Override
    public final cn.rallatra.mforce.logic.transport.data.Position getSupplement() {
        // This body carries no position or contact list, so both supplement getters return null.
        return null;
    }

    @Override
    public final List<cn.rallatra.mforce.logic.transport.data.ContactUser> getSupplementList() {
        return null;
    }
}
