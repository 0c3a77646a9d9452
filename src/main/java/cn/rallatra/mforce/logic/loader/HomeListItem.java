package cn.rallatra.mforce.logic.loader;

/**
 * One row of the home message list: the source (an app id, "515151" for chat, "10000" for the
 * service items), its icon, unread state, title, extra title, time, send status, content and
 * label.
 */
public class HomeListItem {

    /**
     * No setter checks its argument: unset strings read as null and unset numbers as 0.
     */
    private String sender;

    private String avatar;

    private int state;

    private String subtitle;

    /**
     * Holds the source as text, e.g. "515151" for a chat row and "10000" for a service row.
     */
    private String sourceId;

    private long time;

    /**
     * The send status, not the kind of row; the kind is given by the subclass, ImMessageItem or
     * ServiceListItem.
     */
    private int type;

    /**
     * Holds the row's content text, which getLocalPath returns unchanged.
     */
    private String localPath;

    private String label;

    public final String getSender() {
        return sender;
    }

    public final void setSender(String sender) {
        this.sender = sender;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The unread count shown on the row.
     */
    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getSourceId() {
        return sourceId;
    }

    public final void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public final long getTime() {
        return time;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    /**
     * The send status of the latest message.
     */
    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    /**
     * The content line.
     */
    public final String getLocalPath() {
        return localPath;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }
}
