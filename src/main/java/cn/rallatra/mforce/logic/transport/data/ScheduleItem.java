package cn.rallatra.mforce.logic.transport.data;

/**
 * 日程安排日期时间
 *
 */
public final class ScheduleItem extends BaseEntity {
    /**
     * A dated schedule entry. setTime is a string whose format is not checked here, and all fields
     * are nullable.
     */
    private String title;
    private String setTime;
    private String type;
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
}
