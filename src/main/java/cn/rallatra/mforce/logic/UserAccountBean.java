/*
 * Holds six values for OrgDeleteParams: getOrgId returns userId, getOrgName returns token,
 * getStatus returns deviceId and getTimestamp returns fileName.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.OrgDeleteParams;

/**
 * JavaBean.
 */
public final class UserAccountBean implements OrgDeleteParams {

    /** 参数 */
    private String userId;
    /** 参数 */
    private String token;
    /** 参数 */
    private String version;
    /** 参数 */
    private boolean force;
    /** 参数 */
    private String deviceId;
    /** 参数 */
    private String fileName;

    @Override
    public final String getOrgId() {
        return userId;
    }

    public final void setUserId(String idMF) {
        this.userId = idMF;
    }

    public final void setForce(boolean pwd) {
        this.force = pwd;
    }

    @Override
    public final String getOrgName() {
        return token;
    }

    public final void setToken(String destId) {
        this.token = destId;
    }

    /**
     * Returns the string set by setVersion.
     */
    public final String getForce() {
        return version;
    }

    public final void setVersion(String stamp) {
        this.version = stamp;
    }

    @Override
    public final String getStatus() {
        return deviceId;
    }

    public final void setDeviceId(String src) {
        this.deviceId = src;
    }

    @Override
    public final String getTimestamp() {
        return fileName;
    }

    public final void setFileName(String body) {
        this.fileName = body;
    }

}
