/*
 * Flattens the nested UserData into one set of getters. getTokenId, getId and getUsers tolerate a
 * missing userData, returning "", null and null. Every other getter dereferences userData
 * directly, so those getters need a payload that includes it.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public class UserResponse extends BaseResp {
    private UserData userData;

    /**
     * Falls back to an empty string rather than null, unlike getId below.
     */
    public final String getTokenId() {
        return userData != null ? userData.getTokenId() : "";
    }

    public final String getId() {
        return userData != null ? userData.getId() : null;
    }

    public final CompanyUser getUserInfo() {
        return userData.getUserInfo();
    }

    public final ServerInfo getChannelServer() {
        return userData.getChannelServer();
    }

    public final ServerInfo getFileServer() {
        return userData.getFileServer();
    }

    public final ServerInfo getBusinessServer() {
        return userData.getBusinessServer();
    }

    /**
     * Reads UserData's package-private field directly because that class has no getter for it.
     */
    public final String getMapKey() {
        return userData.mapKey;
    }

    public final AppConfig getUserApp() {
        return userData.getUserApp();
    }

    public final int getAccountType() {
        return userData.getAccountType();
    }

    public final String getCompanyAccount() {
        return userData.companyAccount;
    }

    public final String getUseStep() {
        return userData.getUseStep();
    }

    /**
     * Delegates to UserData.getUserId, which takes the id from userInfo, so it can differ from
     * getId.
     */
    public final String getUserId() {
        return userData.getUserId();
    }

    public final List<MetaData> getMetaDatas() {
        return userData.getMetaDatas();
    }

    public final List<CompanyUser> getUsers() {
        return userData != null ? userData.getUsers() : null;
    }

    public final boolean isMultiUsers() {
        return userData.isMultiUsers();
    }

    public final String getProfile() {
        return userData.getProfile();
    }
}
