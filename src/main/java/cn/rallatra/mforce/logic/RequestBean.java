/*
 * Pairs UserSyncData with a token: the data is what getOrg reports for OrgEntryParams, while the
 * token is reachable only through its own getter and setter.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.OrgEntryParams;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;

/**
 * JavaBean.
 */
public final class RequestBean implements OrgEntryParams {

    /** 参数 */
    private UserSyncData data;
    /** 参数 */
    private String token;

    @Override
    public final UserSyncData getOrg() {
        return data;
    }

    public final void setToken(String request) {
        this.token = request;
    }

    public final void setData(UserSyncData data) {
        this.data = data;
    }

    public final String getToken() {
        return token;
    }

}
