/*
 * Registration data as a RegistrationInfo. The interface getters return fields under other names:
 * getClientId gives the id, getVcode the name, getDemoId the phone, getMobile the email and
 * getName the avatar URL, while getId and getEmail return id and email directly. The remark is
 * reached only through its own getter and setter.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.RegistrationInfo;

public final class ProfileInfo implements RegistrationInfo
{
    private String id;
    private String name;
    private String phone;
    private String email;
    private String avatarUrl;
    private String remark;

    @Override
    public final String getClientId()
    {
        return this.id;
    }

    public final void setId(String id)
    {
        this.id = id;
    }

    /**
     * Returns the value stored by setName.
     */
    @Override
    public final String getVcode()
    {
        return this.name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    @Override
    public final String getDemoId()
    {
        return this.phone;
    }

    public final void setPhone(String phone)
    {
        this.phone = phone;
    }

    @Override
    public final String getMobile()
    {
        return this.email;
    }

    public final void setEmail(String email)
    {
        this.email = email;
    }

    /**
     * Returns the value stored by setAvatarUrl, not the one stored by setName.
     */
    @Override
    public final String getName()
    {
        return this.avatarUrl;
    }

    public final void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    public final String getRemark()
    {
        return this.remark;
    }

    public final void setRemark(String remark)
    {
        this.remark = remark;
    }

    public final String getId()
    {
        return this.id;
    }

    public final String getEmail()
    {
        return this.email;
    }
}
