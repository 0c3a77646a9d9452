/*
 * Carries five strings as OrgDeleteAltParams, read by the interface getters as follows: getOrgId
 * returns avatarUrl, getOrgName returns email, getStatus returns phone and getTimestamp returns
 * company; nickname has only its own getter and setter.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.OrgDeleteAltParams;

/**
 * JavaBean.
 */
public final class DeviceInfoBean implements OrgDeleteAltParams {

    /** 参数 */
    private String nickname;
    /** 参数 */
    private String avatarUrl;
    /** 参数 */
    private String email;
    /** 参数 */
    private String phone;
    /** 参数 */
    private String company;

    @Override
    public final String getOrgId() {
        return avatarUrl;
    }

    public final void setNickname(String nickName) {
        this.nickname = nickName;
    }

    public final String getNickname() {
        return nickname;
    }

    /**
     * Whatever is set here is what getOrgId reports.
     */
    public final void setAvatarUrl(String position) {
        this.avatarUrl = position;
    }

    @Override
    public final String getOrgName() {
        return email;
    }

    public final void setEmail(String landline) {
        this.email = landline;
    }

    @Override
    public final String getStatus() {
        return phone;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public final String getTimestamp() {
        return company;
    }

    public final void setCompany(String company) {
        this.company = company;
    }

}
