/*
 * Organization member record extending PinyinUserInfo, listed in UserSyncData.users. It adds
 * owner, group and creator ids, a user role, an introduction, an organization role, password
 * fields, a company name and a sector, and keeps getters for only some of them.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.logic.message.ParentInfo;

import java.util.List;

/**
 * Fields here have setters only, and childUsers has no accessor. parentId lives in PinyinUserInfo
 * (a Long, shared with Node); the String setter here parses it, and an empty value clears it.
 */
public class OrgUser extends PinyinUserInfo {
    /**
     * ownerId and creatorId are boxed Longs, so unset means null rather than 0.
     */
    private Long ownerId;
    private String groupId;
    private Long creatorId;
    private String userRole;
    private String introduction;

    public final void setOrgRole(String val) {
        orgRole = val;
    }

    /**
     * pwd and rePwd are plain Strings set independently; nothing here compares them.
     */
    public final void setPwd(String val) {
        pwd = val;
    }

    public final void setRePwd(String val) {
        rePwd = val;
    }

    /**
     * Example: "42" becomes 42L, null or "" becomes null, and text such as "abc" or " 42" makes
     * Long.valueOf throw NumberFormatException, leaving parentId unchanged.
     */
    public final void setParentId(String value) {
        parentId = value == null || value.length() == 0 ? null : Long.valueOf(value);
    }

    public final void setCompanyName(String val) {
        companyName = val;
    }

    public final void setPublicSector(String val) {
        publicSector = val;
    }

    private String orgRole;
    private String pwd;
    private String rePwd;
    private String companyName;
    private String publicSector;
    private List<ParentInfo> childUsers;

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}
