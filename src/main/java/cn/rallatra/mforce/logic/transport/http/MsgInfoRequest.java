/*
 * Plain mutable carrier for one message request: a key, the MessageInfo to send, a timestamp, a
 * read flag and an extra string. MsgInfoRequestor takes it from the Request data and serialises
 * only its MessageInfo.
 */
package cn.rallatra.mforce.logic.transport.http;

import cn.rallatra.mforce.extend.school.data.MessageInfo;

public final class MsgInfoRequest {
 
    private String key;

    private MessageInfo info;
    
    private long timestamp;
    
    private boolean readed;
    
    private String extra;
    
    public final String getKey() {
        return key;
    }

    public final void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setInfo(final MessageInfo info) {
        this.info = info;
    }

    public final void setKey(final String key) {
        this.key = key;
    }
    
    public final MessageInfo getInfo() {
        return info;
    }

    public final void setExtra(final String extra) {
        this.extra = extra;
    }

    public final String getExtra() {
        return extra;
    }

    public final void setReaded(final boolean readed) {
        this.readed = readed;
    }
    
}
