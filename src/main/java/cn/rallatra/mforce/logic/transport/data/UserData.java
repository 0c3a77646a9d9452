/*
 * Payload of a UserResponse. It holds a token, the signed-in CompanyUser, three ServerInfo
 * endpoints, app configuration and metadata, plus a users list and a multiUsers flag. The class is
 * package-private and its only constructor is private, so instances come only from reflective
 * creation. They are read through UserResponse, which also reads mapKey and companyAccount
 * directly.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

/**
 * 用户登录的回复参数.
 */
final class UserData {
    private String profile;


    private String tokenId;
    private CompanyUser userInfo;

    private ServerInfo channelServer;
    private ServerInfo fileServer;
    private ServerInfo businessServer;

    /**
     * Package-private and without a getter; UserResponse.getMapKey reads it directly.
     */
    String mapKey;
    private AppConfig userApp;

    private String id;

    private int accountType;
    /**
     * Package-private and without a getter; UserResponse.getCompanyAccount reads it directly.
     */
    String companyAccount;

    private String useStep;

    private List<MetaData> metaDatas;

    /**
     * Private, so no code outside this class can call it; a JSON binder can still invoke it
     * reflectively.
     */
    private UserData() {
    }

    /**
     * Takes the id from userInfo, not from the id field. For example, a userInfo id of 42 gives
     * "42", and a missing userInfo gives null.
     */
    public final String getUserId() {
        return userInfo != null ? String.valueOf(userInfo.getId()) : null;
    }

    /**
     * Getter of accountType.
     */
    public final int getAccountType() {
        return accountType;
    }

    /**
     * Getter of tokenId.
     */
    public final String getTokenId() {
        return tokenId;
    }

    /**
     * Getter of userInfo.
     */
    public final CompanyUser getUserInfo() {
        return userInfo;
    }

    /**
     * Getter of channelServer.
     */
    public final ServerInfo getChannelServer() {
        return channelServer;
    }

    /**
     * Getter of fileServer.
     */
    public final ServerInfo getFileServer() {
        return fileServer;
    }

    /**
     * Getter of businessServer.
     */
    public final ServerInfo getBusinessServer() {
        return businessServer;
    }

    /**
     * Getter of userApp.
     */
    public final AppConfig getUserApp() {
        return userApp;
    }

    /**
     * Getter of Id.
     */
    public final String getId() {
        return id;
    }

    /**
     * Getter of useStep.
     */
    public final String getUseStep() {
        return useStep;
    }

    /**
     * Getter of metaDatas.
     */
    public final List<MetaData> getMetaDatas() {
        return metaDatas;
    }

    private List<CompanyUser> users;

    private boolean multiUsers;

    public final List<CompanyUser> getUsers() {
        return users;
    }

    public final boolean isMultiUsers() {
        return multiUsers;
    }

    public final String getProfile() {
        return profile;
    }
}
