package cn.rallatra.mforce.utils;

import java.util.Date;

/**
 * A span of time picked in plans and pickers: its bounds, its kind (0 day, 1 week, 2 month) and
 * the text shown for it.
 */
public class TimeInterval {
    private Date startTime;
    private Date endTime;
    private int type;
    private String text;

    public TimeInterval() {
    }

    public final Date getStartTime() {
        return startTime;
    }

    public final void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * The start in milliseconds, or 0 without a start.
     */
    public final long getStartTimestamp() {
        return startTime != null ? startTime.getTime() : 0L;
    }

    public final Date getEndTime() {
        return endTime;
    }

    public final void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String toJson() {
        return GsonHolder.getGson().toJson(this);
    }

    /**
     * Null for null text; malformed JSON throws JsonSyntaxException.
     */
    public static TimeInterval fromJson(String json) {
        if (json == null) {
            return null;
        }
        return GsonHolder.getGson().fromJson(json, TimeInterval.class);
    }
}
