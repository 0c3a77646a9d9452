/*
 * Mutable holder for one download: the target uri, the message it belongs to, a save path, and
 * resume details (offset and resumed flag). As a RequestIdentity it reports ids taken from these
 * fields.
 */
package cn.rallatra.mforce.logic.transport.http;

import cn.rallatra.mforce.logic.RequestIdentity;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

public final class DownloadRequest implements RequestIdentity {

    private String uri;

    private MqttMessage body;
 
    /**
     * HttpMqttRequestor sends this string as the JSON request body for whichOne values 0 to 4.
     */
    private String savePath;

    private long offset;

    private boolean resumed;
    
    public final String getSavePath() {
        return savePath;
    }

    public final void setOffset(final long offset) {
        this.offset = offset;
    }

    public final void setBody(final MqttMessage mqttMessage) {
        this.body = mqttMessage;
    }

    public final void setUri(final String uri) {
        this.uri = uri;
    }

    public final void setResumed(final boolean resumed) {
        this.resumed = resumed;
    }

    /**
     * Returns the body's ref id, or null while no body has been set.
     */
    @Override
    public final String getRequestId() {
        return body != null ?  body.getRefId() : null;
    }

    public final void setSavePath(final String savePath) {
        this.savePath = savePath;
    }

    @Override
    public final String getUserId() {
        return uri;
    }
    
    public final MqttMessage getBody() {
        return body;
    }

    public final long getOffset() {
        return offset;
    }

    public final boolean isResumed() {
        return resumed;
    }
    

    public final String getUri() {
        return uri;
    }
}
