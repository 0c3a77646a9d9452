/*
 * Identifies one pending send by message id and user id. It carries an attach id that equals and
 * hashCode ignore, so enqueueMessage can find an equal request that is still in flight through the
 * static cache.
 */
package cn.rallatra.mforce.logic;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

final class SendRequest2 {

    /**
     * Maps each request to a weak reference to itself. Because the value holds the key only
     * weakly, an entry disappears once no queued message or caller still references that request.
     */
    static WeakHashMap<SendRequest2, WeakReference<SendRequest2>> cache = new WeakHashMap<SendRequest2, WeakReference<SendRequest2>>();

    private String msgId;
    private long attachId;
    private String userId;

    SendRequest2() {
    }

    public final String getMsgId() {
            return msgId;
    }
    public final void setAttachId(long attachId) {
            this.attachId = attachId;
    }
    public final void setMsgId(String msgId) {
            this.msgId = msgId;
    }
    public final long getAttachId() {
            return attachId;
    }
    public final void setUserId(String userId) {
            this.userId = userId;
    }
    public final String getUserId() {
            return userId;
    }

    @Override
    public final boolean equals(Object object) {
        if (object != null && object.getClass() == getClass()) {
            SendRequest2 request = (SendRequest2) object;
            // Two requests are equal when both ids are non-null and match; otherwise the identity
            // check of Object decides.
            if (msgId != null && msgId.equals(request.msgId)
                    && userId != null && userId.equals(request.userId)) {
                return true;
            }
        }
        return super.equals(object);
    }

    /**
     * Null ids hash as empty strings. For msgId "a" and userId "u" the result is (17*31+97)*31+117
     * = 19461.
     */
    @Override
    public final int hashCode() {
        int result = 17;
        result = 31 * result + (msgId != null ? msgId : "").hashCode();
        result = 31 * result + (userId != null ? userId : "").hashCode();
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[MsgId:").append(msgId).append(",");
        builder.append("UserId:").append(userId).append(']');
        return builder.toString();
    }

}
