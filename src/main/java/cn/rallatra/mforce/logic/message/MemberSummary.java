/*
 * Holds a reduced member record (member id, user id, name, user type). Alias getters at the end
 * return the same fields under shorter names.
 */
package cn.rallatra.mforce.logic.message;

public final class MemberSummary {
    private String memberId;
    private String memberUserId;
    private String userName;
    /**
     * Stays 1 until setUserType runs.
     */
    private int userType = 1;

    public String getMemberId() {
        return memberId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberUserId() {
        return memberUserId;
    }

    public void setMemberUserId(String memberUserId) {
        this.memberUserId = memberUserId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getId() {
        return getMemberId();
    }

    /**
     * Returns the int user type, not a string member type as MemberItem has. For example, after
     * setUserType(2) it returns 2.
     */
    public int getMemberType() {
        return getUserType();
    }

    public String getName() {
        return getUserName();
    }
}
