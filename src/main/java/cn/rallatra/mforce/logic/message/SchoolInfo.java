package cn.rallatra.mforce.logic.message;

/**
 * Read-only view of a school group. Ids, names, type, level, code, title and times are plain
 * values, while owner and manager are Publisher objects and person info is an Action.
 */
public interface SchoolInfo {
    public String getGroupId();
    public String getGroupName();
    public String getOrgId();
    public int getType();
    public String getCreateTime();
    public String getUpdateTime();
    public cn.rallatra.mforce.extend.school.data.Publisher getOwner();
    public String getRemark();
    public cn.rallatra.mforce.extend.school.data.Publisher getManager();
    public String getCode();
    public int getLevel();
    public String getTitle();
    public cn.rallatra.mforce.extend.school.data.Action getPersonInfo();
}
