package cn.rallatra.mforce.logic.transport.data;

/**
 * The leave record of a student returned by /rest/shuttle/checkIsLeaved: the id of the leave
 * message and the user it belongs to.
 */
public class LeaveInfo {
    private String msgId;
    private String userId;

    /**
     * null when the reply omits the field, since Gson then leaves it unset.
     */
    public final String getMsgId() {
        return msgId;
    }

    public final String getUserId() {
        return userId;
    }
}
