/*
 * Badge state for one event of an app: the reddot and numb counts plus query and last-modified
 * times.
 */
package cn.rallatra.mforce.logic.transport.data;

/**
 * 事件角标
 *
 */
public final class EventReddot {

    private String appId;
    private String eventId;
    /**
     * Primitive ints default to 0 when the source omits them.
     */
    private int reddot;
    private int numb;
    private String queryTime;
    private String lastModifyTime;

    public final String getEventId() {
        return this.eventId;
    }

    public final int getNumb() {
        return this.numb;
    }

    public final int getReddot() {
        return this.reddot;
    }

    public final String getQueryTime() {
        return this.queryTime;
    }

    public final String getLastModifyTime() {
        return this.lastModifyTime;
    }
}
