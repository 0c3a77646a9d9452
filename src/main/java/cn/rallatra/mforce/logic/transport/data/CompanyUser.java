package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.logic.message.PersonInfo;

import java.util.List;

public class CompanyUser extends UserInfo2 {
    private String companyName;
    private String publicSector;
    /**
     * Nested users of type PinyinUserInfo. The list is null when absent, so check it before
     * iterating.
     */
    private List<PinyinUserInfo> childUsers;
    private String orgName;
    private String department;
    private Long departmentId;
    private String position;
    private String signature;
    private String sysUserId;
    private String photo;
    /**
     * Kept as the server's text; UserManager parses it as an int and falls back to 1.
     */
    private String role;
    private int identityType;
    /**
     * Contacts related to this user (a parent's children, for instance); null when absent.
     */
    private List<PersonInfo> relatedContacts;

    /**
     * Getter of publicSector.
     */
    public final String getPublicSector() {
        return publicSector;
    }

    /**
     * Getter of childUsers.
     */
    public final List<PinyinUserInfo> getChildUsers() {
        return childUsers;
    }

    /**
     * Getter of companyName.
     */
    public final String getCompanyName() {
        return companyName;
    }

    public final String getOrgName() {
        return orgName;
    }

    public final String getDepartment() {
        return department;
    }

    public final Long getDepartmentId() {
        return departmentId;
    }

    public final String getPosition() {
        return position;
    }

    public final String getSignature() {
        return signature;
    }

    public final String getSysUserId() {
        return sysUserId;
    }

    public final String getPhoto() {
        return photo;
    }

    public final String getRole() {
        return role;
    }

    public final int getIdentityType() {
        return identityType;
    }

    public final List<PersonInfo> getRelatedContacts() {
        return relatedContacts;
    }
}
