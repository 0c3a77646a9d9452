/*
 * Holds one row of a chat list: contact, sender and group display fields, content, timing, unread
 * count, status and a score. Every field has its own setter. ChatListLoader reads getUnreadCount,
 * getType and getContactId to pick which contacts to query, then writes setScore.
 */
package cn.rallatra.mforce.logic.loader;

final public class ChatMessage {
    private String nickname;
    private String avatar;
    private String contactId;
    /**
     * A value of -10 makes the message's contact take part in ChatListLoader scoring even with no
     * unread messages.
     */
    private int type;
    private String summary;
    private String mediaType;
    private String title;
    private int kind;
    /**
     * Stored separately from timestamp; nothing here derives one from the other.
     */
    private long sortKey;
    private long timestamp;
    /**
     * A positive count puts this message's contact id into the scoring query.
     */
    private int unreadCount;
    private String senderName;
    private String senderAvatar;
    private String senderType;
    private String groupName;
    private int status;
    private String content;
    private String url;
    private String attachment;
    private String extra;
    /**
     * Stays 0 until ChatListLoader sets it, to statusOf the contact or 1 when no state was
     * returned; messages without a contact id keep 0.
     */
    private int score = 0;

    public final String getTitle() {
        return title;
    }

    public final void setKind(int kind) {
        this.kind = kind;
    }

    public final void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final int getKind() {
        return kind;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Package-private, so only classes in this package, such as ChatListLoader, can change the
     * score.
     */
    final void setScore(int score) {
        this.score = score;
    }

    public final void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public final String getGroupName() {
        return groupName;
    }

    public final void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public final void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public final String getAttachment() {
        return attachment;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final long getSortKey() {
        return sortKey;
    }

    public final void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setContactId(String id) {
        this.contactId = id;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setNickname(String name) {
        this.nickname = name;
    }

    public final String getMediaType() {
        return mediaType;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final String getContactId() {
        return contactId;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getNickname() {
        return nickname;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public final int getType() {
        return type;
    }

    public final void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public final String getContent() {
        return content;
    }

    public final void setSenderType(String senderType) {
        this.senderType = senderType;
    }

    public final String getUrl() {
        return url;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final int getUnreadCount() {
        return unreadCount;
    }

    public final int getStatus() {
        return status;
    }

    public final String getSenderName() {
        return senderName;
    }

    /**
     * An unset contactId yields the text "null", because String.valueOf maps a null reference to
     * that string.
     */
    @Override
    public final String toString() {
        return String.valueOf(contactId);
    }

    public final String getSenderAvatar() {
        return senderAvatar;
    }

    public final String getSenderType() {
        return senderType;
    }

    public final String getExtra() {
        return extra;
    }

    public final int getScore() {
        return score;
    }
}
