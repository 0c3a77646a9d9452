package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.NoticeParams;

/**
 * Data of the org member requests of OrgMemberManager (ids 3840 to 3842). The message id is the
 * notice id of the request URL and the pmId its class id.
 */
final class MemberRequestKey implements NoticeParams {

    private String appId;
    private String msgId;
    private String pmId;
    private String userId;

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getMsgId() {
        return msgId;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final String getPmId() {
        return pmId;
    }

    public final void setPmId(String pmId) {
        this.pmId = pmId;
    }

    @Override
    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public final String getNoticeId() {
        return msgId;
    }

    @Override
    public final String getClassId() {
        return pmId;
    }
}
