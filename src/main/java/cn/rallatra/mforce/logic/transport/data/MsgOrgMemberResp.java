/*
 * Response carrying a list of messages and a list of per-organization member counts; both stay
 * null when absent from the JSON.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public class MsgOrgMemberResp extends BaseResp {
    private static final String TAG = "MsgOrgMemberResp";

    public final List<MqttMessage> getMessages() {
        return messages;
    }

    public final List<OrgMemberCount> getRows() {
        return rows;
    }

    private List<MqttMessage> messages;
    private List<OrgMemberCount> rows;
}
