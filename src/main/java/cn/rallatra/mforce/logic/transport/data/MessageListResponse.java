/*
 * Response wrapper listing MessageRecipients entries, each holding a toUsers list.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public class MessageListResponse extends BaseResp{
    private List<MessageRecipients> messages;

    public final List<MessageRecipients> getMessages() {
        return messages;
    }
}
