/*
 * Request parameters shared by sending and downloading. Callers put a message id or a total in
 * size, which is then used as the MsgFile key, and MessageSender uses type and voice to choose the
 * path. The constructor is package-private, so only classes in this package create instances.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.DefaultRequestParams;

public class SendRequest extends DefaultRequestParams {
    private String name;
    private String target;
    private String path;
    private long size;
    private int type;
    private boolean voice;

    SendRequest() {
    }

    public final void setTarget(String target) {
        this.target = target;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setVoice(boolean voice) {
        this.voice = voice;
    }

    public final String getName() {
        return name;
    }

    public final String getPath() {
        return path;
    }

    public final int getType() {
        return type;
    }

    public final long getSize() {
        return size;
    }

    public final boolean isVoice() {
        return voice;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
