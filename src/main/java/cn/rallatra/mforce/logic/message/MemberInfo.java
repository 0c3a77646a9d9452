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
}
