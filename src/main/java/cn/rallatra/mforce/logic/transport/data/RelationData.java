/*
 * Relation record that links a user or contact to a target. Its fields are relationId, state,
 * type, targetName, id, parentId, info and orgRole, and it is one of the three lists in SyncData
 * and DataBundle. Every field has a getter and a setter, so an instance can be built locally as
 * well as filled from a payload. All ids here are strings.
 */
package cn.rallatra.mforce.logic.transport.data;

public class RelationData extends StatusBase {
    private String relationId;
    /**
     * Kept apart from the status field in StatusBase; the two are read and written independently.
     */
    private String state;
    private String targetId;
    private String type;
    private String contactId;
    private String targetName;


    /**
     * Stored as a String, unlike the Long userId and parentId in PinyinUserInfo, so matching
     * against those needs a conversion.
     */
    private String userId;
    private String id;
    private String parentId;
    private String info;
    private String orgRole;

    public final String getUserId() {
        return userId;
    }

    public final void setId(String id) {
        this.id = id;
    }

    /**
     * Getter of parentId.
     */
    public final String getParentId() {
        return parentId;
    }

    /**
     * Setter of parentId.
     */
    public final void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Getter of Id.
     */
    public final String getId() {
        return id;
    }

    /**
     * Setter of orgRole.
     */
    public final void setOrgRole(String orgRole) {
        this.orgRole = orgRole;
    }

    /**
     * Getter of info.
     */
    public final String getInfo() {
        return info;
    }

    /**
     * Setter of userId.
     */
    public final void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Setter of info.
     */
    public final void setInfo(String info) {
        this.info = info;
    }

    /**
     * Getter of orgRole.
     */
    public final String getOrgRole() {
        return orgRole;
    }

    public final String getRelationId() {
        return relationId;
    }

    public final void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public final String getState() {
        return state;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final String getTargetId() {
        return targetId;
    }

    public final void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * Stores the decimal text of the number, e.g. 1024L becomes "1024", so both overloads leave
     * targetId in the same String form.
     */
    public final void setTargetId(long targetId) {
        this.targetId = String.valueOf(targetId);
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getContactId() {
        return contactId;
    }

    public final void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public final String getTargetName() {
        return targetName;
    }

    public final void setTargetName(String targetName) {
        this.targetName = targetName;
    }
}
