/*
 * One schedule entry tied to a message: title, content, type, start and end times and a setTime
 * value, on top of BaseEntity's id and status. All fields are plain strings with getters and
 * setters and no checks, so an end time before the start time is stored as given.
 */
package cn.rallatra.mforce.logic.transport.data;

/**
 * 日程安排日期时间
 *
 */
public final class ScheduleItem extends BaseEntity {
    private String startTime;
    private String endTime;
    private String content;

    private String title;
    /**
     * setTime is separate from startTime and endTime; this class does not relate the three.
     */
    private String setTime;
    private String type;
    /**
     * msgId links the entry to its message, the same field name ContactUser, Position and
     * Inventory use.
     */
    private String msgId;

    public final String getType() {
        return this.type;
    }

    public final void setType(final String type) {
        this.type = type;
    }

    public final String getSetTime() {
        return this.setTime;
    }

    public final void setSetTime(final String setTime) {
        this.setTime = setTime;
    }

    public final String getMsgId() {
        return this.msgId;
    }

    public final void setMsgId(final String msgId) {
        this.msgId = msgId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final String getStartTime() {
        return startTime;
    }

    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public final String getEndTime() {
        return endTime;
    }

    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }
}
