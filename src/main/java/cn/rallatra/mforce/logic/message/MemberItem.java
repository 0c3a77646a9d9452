/*
 * Holds one member as the MemberInfo interface presents it: member id and type, the member's user
 * id, name, user type, avatar, status and a read marker. Three alias setters at the end write
 * memberUserId, userName and userAvatar. Code using either set of names therefore fills the same
 * fields.
 */
package cn.rallatra.mforce.logic.message;

public final class MemberItem implements MemberInfo {
    private String memberId;
    private String memberType;
    private String memberUserId;
    private String userName;
    /**
     * userType starts at 1, so an item whose type is never set reports 1.
     */
    private int userType = 1;
    private String userAvatar;
    private String status;
    private String readed;

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    @Override
    public String getMemberId() {
        return memberId;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    @Override
    public String getMemberType() {
        return memberType;
    }

    public void setMemberUserId(String memberUserId) {
        this.memberUserId = memberUserId;
    }

    @Override
    public String getMemberUserId() {
        return memberUserId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int getUserType() {
        return userType;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getUserAvatar() {
        return userAvatar;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public String getReaded() {
        return readed;
    }

    /**
     * setReaded is declared by MemberInfo, so the read marker can be changed through the
     * interface.
     */
    @Override
    public void setReaded(String readed) {
        this.readed = readed;
    }

    /**
     * setUserId(x) is the same as setMemberUserId(x); for example, setUserId("9") makes
     * getMemberUserId() return "9".
     */
    public void setUserId(String userId) {
        setMemberUserId(userId);
    }

    public void setName(String name) {
        setUserName(name);
    }

    public void setAvatarId(String avatarId) {
        setUserAvatar(avatarId);
    }
}
