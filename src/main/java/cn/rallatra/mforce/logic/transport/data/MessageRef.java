/*
 * Message reference filled through setters for refId, ts, fromClientId and fromUserId, then turned
 * into JSON. It has no getters, so toJson is its only read path.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;

public class MessageRef{
    private String refId;
    private Long ts;
    private String fromClientId;
    private String fromUserId;

    /**
     * Passes MessageRef.class explicitly so Gson serializes by this declared type.
     */
    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, MessageRef.class);
    }

    public final void setTs(Long ts) {
        this.ts = ts;
    }

    public final void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public final void setFromClientId(String fromClientId) {
        this.fromClientId = fromClientId;
    }

    public final void setRefId(String refId) {
        this.refId = refId;
    }
}
