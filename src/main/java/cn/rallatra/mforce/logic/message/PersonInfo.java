/*
 * Models a person on top of OrgUser, adding a person id, relations, taught courses, a generic list
 * of related persons, an org name and a few extra fields. It converts to and from JSON through
 * GsonHolder's Gson. The alias methods after each divider use the same fields under other names,
 * so getRelations, getOrgRelations and getRelationInfos all return one list. T lets a subclass fix
 * the element type of related persons.
 */
package cn.rallatra.mforce.logic.message;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.utils.GsonHolder;

import java.util.ArrayList;
import java.util.List;

public class PersonInfo<T extends PersonInfo> extends OrgUser {
    private String personId;
    private List<RelationInfo> relationInfos;
    private List<CourseInfo> teachInfo;
    private ArrayList<T> relatedPersons;
    private String orgName;

    /**
     * Does not catch parse errors, so malformed JSON throws to the caller.
     */
    public static PersonInfo parsePerson(String json) {
        PersonInfo personInfo = GsonHolder.getGsonExcludeStatic().
                fromJson(json, PersonInfo.class);
        return personInfo;
    }

    public final List<RelationInfo> getRelationInfos() {
        return relationInfos;
    }

    public final void setPersonId(String personId) {
        this.personId = personId;
    }

    public final void setRelatedPersons(ArrayList<T> relatedPersons) {
        this.relatedPersons = relatedPersons;
    }

    public final void setRelationInfos(List<RelationInfo> relationInfos) {
        this.relationInfos = relationInfos;
    }

    public final String getPersonId() {
        return personId;
    }

    public final void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public final void setTeachInfo(List<CourseInfo> teachInfo) {
        this.teachInfo = teachInfo;
    }

    public final String getOrgName() {
        return orgName;
    }

    public final List<CourseInfo> getTeachInfo() {
        return teachInfo;
    }

    public final ArrayList<T> getRelatedPersons() {
        return relatedPersons;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() instead of using instanceof means a StudentPersonInfo never equals
        // a plain PersonInfo, even with the same data.
        if (o == null || getClass() != o.getClass()) return false;
        // For example, ids "a" and "b" give false at once. Ids "a" and "a", or a null id on this
        // object, defer to OrgUser's equals even if the other id is set.
        PersonInfo that = (PersonInfo) o;
        // A differing person id makes them unequal; otherwise the user data decides
        return  (personId != null && !personId.equals(that.personId)) ? false : super.equals(o);
    }

    /**
     * Passing PersonInfo.class makes Gson write PersonInfo's declared fields. Fields added only in
     * a subclass are left out unless the subclass overrides this method, as StudentPersonInfo
     * does.
     */
    public String toJsonString() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, PersonInfo.class);
    }

    // ---- the same lists under the names the person screens use ----

    /**
     * The contact id a person was loaded under: ContactManager.buildContactInfo keeps it as the
     * user id (and updatePersonInfo sends it back as the id).
     */
    public final String getContactId() {
        // For example, a user id of 1024L gives "1024", and a null user id gives null rather than
        // "null".
        Long id = getUserId();
        return id == null ? null : String.valueOf(id);
    }

    public final List<RelationInfo> getRelations() {
        return getRelationInfos();
    }

    public final void setRelations(List<RelationInfo> relations) {
        setRelationInfos(relations);
    }

    public final List<RelationInfo> getOrgRelations() {
        return getRelationInfos();
    }

    public final void setOrgRelations(List<RelationInfo> relations) {
        setRelationInfos(relations);
    }

    public final List<CourseInfo> getCourses() {
        return getTeachInfo();
    }

    public final void setCourses(List<CourseInfo> courses) {
        setTeachInfo(courses);
    }

    public final List<CourseInfo> getClassCourses() {
        return getTeachInfo();
    }

    public final void setClassCourses(List<CourseInfo> courses) {
        setTeachInfo(courses);
    }

    /**
     * toJsonString is virtual, so on a StudentPersonInfo this returns the subclass's JSON.
     */
    public String toJson() {
        return toJsonString();
    }

    /**
     * The person's description, kept as the introduction.
     */
    public final String getDescription() {
        return getIntroduction();
    }

    public final void setDescription(String description) {
        setIntroduction(description);
    }

    // ---- person fields the school screens send and read back ----
    private long entityId;
    /**
     * birthday is boxed, so it reads null until set, while entityId is primitive and reads 0.
     * setBirthday takes a primitive, so once it is called the value is never null again.
     */
    private Long birthday;
    private String remark;

    public final long getEntityId() {
        return entityId;
    }

    public final void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public final Long getBirthday() {
        return birthday;
    }

    public final void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public final String getRemark() {
        return remark;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The owner (a contact id) as the screens hold it; null or empty leaves the owner unset.
     */
    public final void setOwnerId(String ownerId) {
        // Calls the Long overload of setOwnerId. "77" becomes 77L, while a non-numeric string such
        // as "7x" throws NumberFormatException from Long.valueOf.
        setOwnerId(StringUtil.isEmpty(ownerId) ? null : Long.valueOf(ownerId));
    }
}
