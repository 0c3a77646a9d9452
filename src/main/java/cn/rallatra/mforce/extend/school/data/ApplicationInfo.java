/*
 * An application message, a MessageInfo subtype, parsed from and written back to JSON with the
 * shared Gson instance from GsonHolder.
 */
package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

import java.util.List;

public class ApplicationInfo extends MessageInfo {
    private static final String TAG = "Application";

    private String id;
    private String publishTime;
    private String name;
    /**
     * orderTime, price and icon have no getters and are read only by serialisation.
     */
    private String orderTime;
    private int price;
    private Comment comment;
    private String icon;
    private List<ImageInfo> images;

    /**
     * Any exception, not only a syntax error, is logged and turned into a null result, so callers
     * must check for null.
     */
    public static ApplicationInfo parse(String json) {
        ApplicationInfo resp = null;
        try {
            Gson gson = GsonHolder.getGsonExcludeStatic();
            resp = gson.fromJson(json, ApplicationInfo.class);
        } catch (Exception e) {
            AppLogger.logError(TAG, "fromJson error", e);
        }
        return resp;
    }

    public final String getId() {
        return this.id;
    }

    public final String getPublishTime() {
        return publishTime;
    }

    public final String getName() {
        return this.name;
    }

    public final Comment getComment() {
        return this.comment;
    }

    public final List<ImageInfo> getImages() {
        return this.images;
    }


    /**
     * Serialising as ApplicationInfo writes this class's fields together with those inherited from
     * MessageInfo.
     */
    @Override
    public final String toJson() {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        String json = gson.toJson(this, ApplicationInfo.class);
        return json;
    }
}
