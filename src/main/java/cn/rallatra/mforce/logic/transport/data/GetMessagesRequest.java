package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;

/**
 * Body of the message pull (/rest/message/list.json): the user, the client (realName holds the
 * ClientId string), the time of the last pull and a request id.
 */
public class GetMessagesRequest {
    private String userId;
    private String realName;
    /**
     * Boxed, so an unset time stays null rather than becoming 0.
     */
    private Long time;
    private String requestId;

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setRealName(String realName) {
        this.realName = realName;
    }

    public final void setTime(Long time) {
        this.time = time;
    }

    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Serialized with GetMessagesRequest as the declared type.
     */
    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, GetMessagesRequest.class);
    }
}
