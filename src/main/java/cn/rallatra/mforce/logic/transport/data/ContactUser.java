/*
 * Describes one user entry in a message's member or read list: identity, display fields, org
 * membership and read state, on top of BaseEntity's id and status. Equality depends on msgId and
 * id, while hashCode uses id alone, so instances with the same non-null id share a hash bucket.
 */
package cn.rallatra.mforce.logic.transport.data;

/**
 * 用户信息
 *
 */
public final class ContactUser extends BaseEntity {
    /**
     * pmId and pinyin have getters only and are filled reflectively.
     */
    private String pmId;
    private String remark;

    private String userType;
    private String userId;
    private String userName;
    private String avatar;
    private String title;
    private String orgId;
    /**
     * showOrg and personal are boxed, so they stay null until set.
     */
    private Boolean showOrg;
    private String pinyin;
    private String msgId;
    /**
     * readed holds the read state as text; no parsing happens here.
     */
    private String readed;
    private String type;
    /**
     * Role of the user in a message's member list, as the member pickers set it.
     */
    private String memberType;
    /**
     * True for a single person picked directly, as opposed to one reached through a group.
     */
    private Boolean personal;
    /**
     * Marks what the entry stands for when it is not a person, e.g. "category".
     */
    private String identifier;

    public final String getOrgId() {
        return this.orgId;
    }

    public final void setShowOrg(final Boolean showOrg) {
        this.showOrg = showOrg;
    }

    public final void setOrgId(final String orgId) {
        this.orgId = orgId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setType(final String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }

    public final void setUserId(final String userId) {
        this.userId = userId;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setUserName(final String userName) {
        this.userName = userName;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final void setAvatar(final String avatar) {
        this.avatar = avatar;
    }

    /**
     * Equal when the other object is a ContactUser whose msgId matches this one (or this msgId is
     * null) and whose id equals this non-null id. Every other case falls to super.equals;
     * BaseEntity does not override equals, so that is the identity test already ruled out above.
     */
    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            ContactUser other = (ContactUser) obj;
            // Example: both with msgId "m1" and id "7" gives true; same msgId but this id null
            // gives false; msgId "m1" against "m2" gives false whatever the ids.
            return this.msgId == null || this.msgId.equals(other.msgId) ? this.id == null || !this.id.equals(other.id) ? super.equals(obj) : true : false;
        } else {
            return false;
        }
    }

    /**
     * Equal instances need equal non-null ids, so they share id.hashCode(); without an id the
     * identity hash matches the identity-only equality left in that case.
     */
    @Override
    public final int hashCode() {
        return this.id != null ? this.id.hashCode() : System.identityHashCode(this);
    }

    public final String getAvatar() {
        return this.avatar;
    }

    public final void setUserType(final String userType) {
        this.userType = userType;
    }

    public final String getUserType() {
        return this.userType;
    }

    public final void setMsgId(final String msgId) {
        this.msgId = msgId;
    }

    public final String getMsgId() {
        return this.msgId;
    }

    public final void setReaded(final String readed) {
        this.readed = readed;
    }

    public final String getReaded() {
        return this.readed;
    }

    public final String getPinyin() {
        return this.pinyin;
    }

    public final String getMemberType() {
        return this.memberType;
    }

    public final void setMemberType(final String memberType) {
        this.memberType = memberType;
    }

    /**
     * Takes a primitive boolean and autoboxes it, so this setter never stores null.
     */
    public final void setPersonal(final boolean personal) {
        this.personal = personal;
    }

    public final String getIdentifier() {
        return this.identifier;
    }

    public final void setIdentifier(final String identifier) {
        this.identifier = identifier;
    }

    public final String getPmId() {
        return pmId;
    }

    public final String getRemark() {
        return remark;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }
}
