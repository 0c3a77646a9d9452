/*
 * Session state for the signed-in user, passed as the data of type 0 requests, where MemberHelper
 * reads isUserInit, getCompanyAccount and getLocalUserId to build extra headers. The
 * SignedRequestInfo getters return fields under other names: getAuthorization gives the phone,
 * getDate the avatar URL, getClientId the session token and getUserId the password. The profile
 * and token setters are protected, and since the class is final that limits them to this package.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.SignedRequestInfo;

public final class UserSession implements SignedRequestInfo
{
    private String userId;
    private String nickname;
    private String email;
    private String phone;
    private String avatarUrl;
    /**
     * Only ever cleared in this class; no getter reads it here.
     */
    private boolean initialized;
    private String sessionToken;
    /**
     * One-way flag: markUserInit sets it, and nothing in this class clears it, so a marked session
     * keeps sending the "userinit" header.
     */
    private boolean userInit;
    private String companyAccount;
    private int unreadCount;
    private String password;
    private String remark;

    public final String getLocalUserId()
    {
        return this.userId;
    }

    public final void setUnreadCount(int flag)
    {
        this.unreadCount = flag;
    }

    public final void setUserId(String id)
    {
        this.userId = id;
    }

    public final String getNickname()
    {
        return this.nickname;
    }

    protected final void setNickname(String name)
    {
        this.nickname = name;
    }

    public final String getEmail()
    {
        return this.email;
    }

    protected final void setEmail(String email)
    {
        this.email = email;
    }

    /**
     * Returns the value stored by setPhone.
     */
    @Override
    public final String getAuthorization()
    {
        return this.phone;
    }

    protected final void setPhone(String phone)
    {
        this.phone = phone;
    }

    /**
     * Returns the value stored by setAvatarUrl.
     */
    @Override
    public final String getDate()
    {
        return this.avatarUrl;
    }

    protected final void setAvatarUrl(String uri)
    {
        this.avatarUrl = uri;
    }

    protected final void clearInitialized()
    {
        this.initialized = false;
    }

    protected final void setSessionToken(String token)
    {
        this.sessionToken = token;
    }

    @Override
    public final String getClientId()
    {
        return this.sessionToken;
    }

    public final void setCompanyAccount(String companyAccount)
    {
        this.companyAccount = companyAccount;
    }

    public final void setPassword(String password)
    {
        this.password = password;
    }

    public final boolean isUserInit()
    {
        return this.userInit;
    }

    public final void markUserInit()
    {
        this.userInit = true;
    }

    public final void setRemark(String remark)
    {
        this.remark = remark;
    }

    public final String getCompanyAccount()
    {
        return this.companyAccount;
    }

    public final int getUnreadCount()
    {
        return this.unreadCount;
    }

    /**
     * Returns the value stored by setPassword; the plain user id is read through getLocalUserId.
     */
    @Override
    public final String getUserId()
    {
        return this.password;
    }

    public final String getRemark()
    {
        return this.remark;
    }
}
