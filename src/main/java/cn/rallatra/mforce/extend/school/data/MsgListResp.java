/*
 * The message-list answer for query requests: a list of MessageInfo items and the request
 * timestamp.
 */
package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.logic.transport.data.BaseResp;

import java.util.List;

public class MsgListResp extends BaseResp {
    private static final String TAG = "MsgListResp";

    /**
     * Null when the answer carries no data.
     */
    private List<MessageInfo> data;
    private String reqTimeStamp;

    public final List<MessageInfo> getData() {
        return this.data;
    }

    public final String getReqTimeStamp() {
        return this.reqTimeStamp;
    }
}
