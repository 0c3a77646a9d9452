/*
 * Holds one place in a schedule, with its start and end times and the id of the message it belongs
 * to, all as plain strings on top of BaseEntity's id, status and timestamps.
 */
package cn.rallatra.mforce.logic.transport.data;

/**
 * 日程安排地点
 *
 */
public final class AddressSchedule extends BaseEntity {

    private String address;
    private String startTime;
    private String endTime;
    /**
     * msgId has a getter but no setter, so it is filled only reflectively, for example by Gson.
     */
    private String msgId;

    public final String getAddress() {
        return this.address;
    }

    public final void setAddress(final String address) {
        this.address = address;
    }

    public final String getStartTime() {
        return this.startTime;
    }

    public final void setStartTime(final String startTime) {
        this.startTime = startTime;
    }

    public final String getEndTime() {
        return this.endTime;
    }

    public final void setEndTime(final String endTime) {
        this.endTime = endTime;
    }

    public final String getMsgId() {
        return this.msgId;
    }
}
