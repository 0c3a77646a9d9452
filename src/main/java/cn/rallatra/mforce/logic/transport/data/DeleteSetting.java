/*
 * Read-only delete setting holding a delType, default row and time counts, and an order value,
 * with no setters.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;

public final class DeleteSetting{

    private String delType;

    private int defRows;

    private int defTime;

    private int order;


    public final String getDelType() {
        return delType;
    }

    public final int getDefRows() {
        return defRows;
    }

    public final int getOrder() {
        return order;
    }

    public final int getDefTime() {
        return defTime;
    }

    /**
     * Renders every field as JSON through GsonHolder's shared Gson instead of the default Object
     * string.
     */
    @Override
    public final String toString() {
        return GsonHolder.getGsonExcludeStatic().toJson(this);
    }

}
