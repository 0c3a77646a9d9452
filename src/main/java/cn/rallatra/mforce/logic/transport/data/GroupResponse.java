/*
 * Response carrying two DataBundle values, group and pimInfo, plus lastmodifyTime. lastmodifyTime
 * is a boxed Long, so it can be null.
 */
package cn.rallatra.mforce.logic.transport.data;

public class GroupResponse extends BaseResp{
    private DataBundle group;
    private DataBundle pimInfo;
    private Long lastmodifyTime;

    public final DataBundle getPimInfo() {
        return pimInfo;
    }

    /**
     * Getter of group.
     */
    public final DataBundle getGroup() {
        return group;
    }

    /**
     * Getter of lastmodifyTime.
     */
    public final Long getLastmodifyTime() {
        return lastmodifyTime;
    }

}
