package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.logic.message.ParentInfo;

import java.util.List;

/**
 * Fields here have setters only, and childUsers has no accessor. parentId is a String here, while
 * Node, another PinyinUserInfo subclass, keeps it as a long.
 */
public class OrgUser extends PinyinUserInfo {
    public final void setOrgRole(String val) {
        orgRole = val;
    }

    public final void setPwd(String val) {
        pwd = val;
    }

    public final void setRePwd(String val) {
        rePwd = val;
    }

    public final void setParentId(String value) {
        parentId = value;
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
    private String parentId;
    private String companyName;
    private String publicSector;
    private List<ParentInfo> childUsers;

}
