/*
 * Base for request payloads, holding message, app, user, session and request ids as mutable
 * strings. It satisfies RequestIdentity and MessageIdHolder by returning the stored values.
 * Whatever a setter last wrote, including null, is what those interfaces report.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.http.MessageIdHolder;

public abstract class RequestBase implements RequestIdentity,
        MessageIdHolder {

    private String msgId;
    private String appId;
    private String userId;
    private String sessionId;
    private String requestId;

    @Override
    public String getMessageId() {
        return msgId;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

}
