/*
 * Schedule entry with title, content, start and end strings; parse reads it from JSON, toJson
 * writes it back, and the setters allow building one locally.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;
import com.google.gson.JsonSyntaxException;

public class ScheduleEvent {

    /**
     * A JsonSyntaxException is printed to standard error and turned into a null return; other
     * exceptions propagate.
     */
    public static ScheduleEvent parse(String json) {
        ScheduleEvent ret = null;
        try {
            ret = GsonHolder.getGsonExcludeStatic().fromJson(json, ScheduleEvent.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String value) {
        title = value;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String value) {
        content = value;
    }

    /**
     * start and end are free-form strings; nothing here parses them or checks that start comes
     * before end.
     */
    public final String getStart() {
        return start;
    }

    public final void setStart(String value) {
        start = value;
    }

    public final String getEnd() {
        return end;
    }

    public final void setEnd(String value) {
        end = value;
    }

    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, ScheduleEvent.class);
    }

    private String title;
    private String content;
    private String start;
    private String end;
}
