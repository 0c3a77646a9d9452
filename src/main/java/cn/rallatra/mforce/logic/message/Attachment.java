/*
 * Holds one message attachment as a mutable record. It records which message and user the
 * attachment belongs to, its sender, file name, local and remote locations, size, display title
 * and time, avatar, and three status codes. Each getter and setter touches only its own field,
 * with no checks or conversions. Any rule that ties fields together is left to callers.
 */
package cn.rallatra.mforce.logic.message;

public final class Attachment {
    private String attachmentId;
    /**
     * msgId ties the attachment to its message, while attachmentId identifies the attachment
     * itself.
     */
    private String msgId;
    private String fileName;
    /**
     * localUri and remoteUri are separate strings; setting one never changes the other.
     */
    private String localUri;
    private String remoteUri;
    private String userId;
    private String fromUserId;
    /**
     * fromUserType has no initialiser, so it starts at 0.
     */
    private int fromUserType;
    /**
     * type and length start at -1, so a fresh instance reports -1 for both until their setters
     * run.
     */
    private int type = -1;
    private long length = -1;
    private String title;
    private String showTime;
    /**
     * status, thumbStatus and viewStatus each start at -2 and keep that value until set, so an
     * untouched attachment reports -2 for all three.
     */
    private int status = -2;
    private int thumbStatus = -2;
    private int viewStatus = -2;
    private String avatar;

    public String getTitle() {
        return title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setThumbStatus(int thumbStatus) {
        this.thumbStatus = thumbStatus;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setViewStatus(int viewStatus) {
        this.viewStatus = viewStatus;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setFromUserType(int fromUserType) {
        this.fromUserType = fromUserType;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getType() {
        return type;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public String getLocalUri() {
        return localUri;
    }

    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getLength() {
        return length;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getStatus() {
        return status;
    }

    public int getThumbStatus() {
        return thumbStatus;
    }

    public int getViewStatus() {
        return viewStatus;
    }

    public String getUserId() {
        return userId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public int getFromUserType() {
        return fromUserType;
    }
}
