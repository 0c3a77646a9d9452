/*
 * Supplies GroupCreateParams from three fields: getOrg returns the data, getRequestId returns the
 * value given to setPath, and getUserId returns the value given to setTitle.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.GroupCreateParams;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;

/**
 * JavaBean.
 */
public final class TaskBean implements GroupCreateParams {

    /** 参数 */
    private UserSyncData data;
    /** 参数 */
    private String path;
    /** 参数 */
    private String title;

    @Override
    public final UserSyncData getOrg() {
        return data;
    }

    public final void setPath(String requestId) {
        this.path = requestId;
    }

    public final void setData(UserSyncData data) {
        this.data = data;
    }

    @Override
    public final String getRequestId() {
        return path;
    }

    public final void setTitle(String userId) {
        this.title = userId;
    }

    @Override
    public final String getUserId() {
        return title;
    }

}
