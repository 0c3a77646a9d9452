/*
 * Staff record sent with user requests. The UserRequestInfo getters read fields under other names:
 * getFirstId returns the department, getSecondId the mobile number, getToken the remark and
 * getPayload the UserSyncData extra. The uid, real name and job title can only be set here, and
 * the avatar and status also have plain getters.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.UserRequestInfo;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;

public final class StaffInfo implements UserRequestInfo
{
    private String uid;
    private String realName;
    private String avatar;
    private String jobTitle;
    private String department;
    private UserSyncData extra;
    private String mobile;
    /**
     * Defaults to 0. MemberHelper sends a type 6 request whose StaffInfo has status 1 under
     * request id 16 instead of 6.
     */
    private int status;
    private String remark;

    public final String getAvatar()
    {
        return this.avatar;
    }

    public final void setStatus(int status)
    {
        this.status = status;
    }

    public final void setExtra(UserSyncData extra)
    {
        this.extra = extra;
    }

    public final void setUid(String uid)
    {
        this.uid = uid;
    }

    /**
     * Returns what setDepartment stored.
     */
    @Override
    public final String getFirstId()
    {
        return this.department;
    }

    public final void setRealName(String realName)
    {
        this.realName = realName;
    }

    @Override
    public final String getSecondId()
    {
        return this.mobile;
    }

    public final void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    @Override
    public final UserSyncData getPayload()
    {
        return this.extra;
    }

    public final void setJobTitle(String jobTitle)
    {
        this.jobTitle = jobTitle;
    }

    public final int getStatus()
    {
        return this.status;
    }

    public final void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    /**
     * Returns what setRemark stored.
     */
    @Override
    public final String getToken()
    {
        return this.remark;
    }

    public final void setDepartment(String department)
    {
        this.department = department;
    }

    public final void setRemark(String remark)
    {
        this.remark = remark;
    }
}
