package cn.rallatra.mforce.logic.message;

/**
 * A member (recipient, cc, approver ...) of a message, as stored (MsgMember2) or built in memory
 * (MemberItem). The user type is numeric; readed is "1" once the member has read the message.
 */
public interface MemberInfo {

    public String getMemberId();

    public String getMemberType();

    public String getMemberUserId();

    public int getUserType();

    public String getUserName();

    public String getUserAvatar();

    public String getStatus();

    public String getReaded();

    public void setReaded(String readed);

    // ---- the same values under the names the member screens use ----

    public default String getUserId() {
        // The defaults below only forward, so both sets of names read and write the same state;
        // overriding one alone makes them disagree.
        return getMemberUserId();
    }

    public default String getName() {
        return getUserName();
    }

    public default String getAvatar() {
        return getUserAvatar();
    }

    /**
     * The same value as getAvatar.
     */
    public default String getAvatarId() {
        return getUserAvatar();
    }

    /**
     * The member's role in the message: "creator", "to", "cc" ... (the member type).
     */
    public default String getRole() {
        return getMemberType();
    }

    /**
     * The numeric user type, not the member type, which getRole returns.
     */
    public default int getType() {
        return getUserType();
    }

    public default String getReadState() {
        return getReaded();
    }

    public default void setReadState(String readState) {
        // Changes what getReaded returns.
        setReaded(readState);
    }
}
