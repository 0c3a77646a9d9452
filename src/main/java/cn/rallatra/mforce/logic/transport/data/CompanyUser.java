package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public class CompanyUser extends UserInfo2 {
    private String companyName;
    private String publicSector;
    /**
     * Nested users of type PinyinUserInfo. The list is null when absent, so check it before
     * iterating.
     */
    private List<PinyinUserInfo> childUsers;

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

}
