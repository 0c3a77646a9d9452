/*
 * Holds a schedule entry's id, content and status, plus a list of TimeItem entries that each carry
 * one set time. No setters exist, so all of it comes from parsing.
 */
package cn.rallatra.mforce.logic.message;

import java.util.List;

public final class ScheduleItem {
    private String id;
    private String content;
    private String status;
    private List<TimeItem> times;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    public List<TimeItem> getTimes() {
        return times;
    }
}
