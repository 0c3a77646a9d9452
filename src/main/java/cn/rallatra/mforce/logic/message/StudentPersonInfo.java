/*
 * Specialises PersonInfo for a student whose related persons are ParentInfo parents. It maps
 * student terms onto inherited fields: class id to parent id, class name to org name, and position
 * to title.
 */
package cn.rallatra.mforce.logic.message;

import cn.rallatra.mforce.utils.GsonHolder;

import java.util.ArrayList;

public class StudentPersonInfo extends PersonInfo<ParentInfo> {
    /**
     * Throws on malformed JSON, as no exception is caught.
     */
    public static StudentPersonInfo parseStudentPerson(String json) {
        StudentPersonInfo studentPersonInfo = GsonHolder.getGsonExcludeStatic().
                fromJson(json, StudentPersonInfo.class);
        return studentPersonInfo;
    }

    @Override
    public final String toJsonString() {
        // Serialising with StudentPersonInfo.class also writes this class's groupName. Since T is
        // bound to ParentInfo here, Gson handles the parents with their card type and relation.
        return GsonHolder.getGsonExcludeStatic().toJson(this, StudentPersonInfo.class);
    }

    public static StudentPersonInfo fromJson(String json) {
        return parseStudentPerson(json);
    }

    public final String toJson() {
        return toJsonString();
    }

    public final ArrayList<ParentInfo> getParents() {
        return getRelatedPersons();
    }

    public final void setParents(ArrayList<ParentInfo> parents) {
        setRelatedPersons(parents);
    }

    // ---- the student's class and position, kept in the person fields ----

    public final void setClassId(long classId) {
        // For example, setClassId(5) stores 5L through setParentId.
        setParentId(Long.valueOf(classId));
    }

    public final String getClassName() {
        return getOrgName();
    }

    public final void setClassName(String className) {
        setOrgName(className);
    }

    private String groupName;

    public final void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public final String getPosition() {
        return getTitle();
    }

    public final void setPosition(String position) {
        setTitle(position);
    }

    /**
     * The account (company) the student is added under, kept as the owner id.
     */
    public final void setAccountId(long accountId) {
        setOwnerId(Long.valueOf(accountId));
    }
}
