package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;

import java.io.Serializable;

/**
 * A meeting room of the meeting app: id, name, capacity (personsCount) and status ("0" deletes
 * it). Sent as message content (toJson) and passed between screens as a Serializable extra. When
 * built from a schedule, createTime/lastModifyTime hold the booking's start and end.
 */
public class MeetingRoom implements Serializable {
    /**
     * Fixed, so rooms passed as a Serializable extra still read back after compatible changes to
     * this class.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Primitive, so a room sent without a count reads back as 0.
     */
    private int personsCount;
    private String status;
    private String createTime;
    private String lastModifyTime;

    /**
     * Serialized with MeetingRoom as the declared type, for sending as message content.
     */
    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, MeetingRoom.class);
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getPersonsCount() {
        return personsCount;
    }

    public final void setPersonsCount(int personsCount) {
        this.personsCount = personsCount;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public final String getLastModifyTime() {
        return lastModifyTime;
    }

    public final void setLastModifyTime(String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
}
