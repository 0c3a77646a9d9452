/*
 * Pairs a user id with a time string to be sent out as JSON; it has setters and toJson but no
 * getters and no parsing.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;

/**
 * 用户时间
 *
 */
public class UserTime {

    private String userId;
    private String time;

    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, UserTime.class);
    }

    public final void setUserId(final String userId) {
        this.userId = userId;
    }

    public final void setTime(final String time) {
        this.time = time;
    }
}
