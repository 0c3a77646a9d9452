/*
 * Supplies OrgStepParams: getOrg returns the data and getStep returns the string set by setUrl,
 * while the name is reachable only through its own getter and setter.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.OrgStepParams;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;

/**
 * JavaBean.
 */
public final class UpdateInfoBean implements OrgStepParams {

    /** 参数 */
    private UserSyncData data;
    /** 参数 */
    private String name;
    /** 参数 */
    private String url;

    @Override
    public final UserSyncData getOrg() {
        return data;
    }

    public final void setData(UserSyncData data) {
        this.data = data;
    }

    public final void setName(String jsonDate) {
        this.name = jsonDate;
    }

    public final String getName() {
        return name;
    }

    public final void setUrl(String message) {
        this.url = message;
    }

    @Override
    public final String getStep() {
        return url;
    }

}
