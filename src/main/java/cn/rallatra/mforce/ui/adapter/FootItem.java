package cn.rallatra.mforce.ui.adapter;

/**
 * One card row of the card lists (share cards, event and history lists, message lists). Loaders
 * and cursor mappers fill it through the setters; the adapters read it back. Which column lands in
 * which field is up to each mapper (ShareCardList, AppMessageListFragment), not to these names.
 */
public class FootItem {

    private String appId;
    private String msgId;
    private String parentMsgId;
    private String behaviorId;
    private String preview;
    private String summary;
    private String contentType;
    private String fromUserId;
    private String childFromUserId;
    private String extension;
    private String extensionType;
    private int localStatus;
    private int childLocalStatus;
    private int childCount;
    private int unreadCount;
    private int praiseCount;
    private long createTimestamp;
    private long lastModifyTimestamp;
    private String groupKey;
    private String ownerName;
    private String title;
    private String location;
    private String thumbUrl;
    private String avatarUrl;
    private String category;
    private String remark;
    private int sendStatus;
    private int commentCount;
    private int replyCount;
    private int likeCount;
    private long dateMillis;
    private String content;
    private String growthData;
    private String tagType;
    private String shareUrl;
    private String sendType;
    private String sendData;
    private int readCount;
    private int sortOrder;

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getMsgId() {
        return msgId;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final void setParentMsgId(String parentMsgId) {
        this.parentMsgId = parentMsgId;
    }

    public final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    public final void setPreview(String preview) {
        this.preview = preview;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public final void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public final void setChildFromUserId(String childFromUserId) {
        this.childFromUserId = childFromUserId;
    }

    public final void setExtension(String extension) {
        this.extension = extension;
    }

    public final void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    public final void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    public final void setChildLocalStatus(int childLocalStatus) {
        this.childLocalStatus = childLocalStatus;
    }

    public final void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public final void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public final void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public final void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public final void setLastModifyTimestamp(long lastModifyTimestamp) {
        this.lastModifyTimestamp = lastModifyTimestamp;
    }

    public final String getGroupKey() {
        return groupKey;
    }

    public final void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public final String getOwnerName() {
        return ownerName;
    }

    public final void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getLocation() {
        return location;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final String getThumbUrl() {
        return thumbUrl;
    }

    public final void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public final String getAvatarUrl() {
        return avatarUrl;
    }

    public final void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public final String getCategory() {
        return category;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final String getRemark() {
        return remark;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final int getSendStatus() {
        return sendStatus;
    }

    public final void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public final int getCommentCount() {
        return commentCount;
    }

    public final void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public final int getReplyCount() {
        return replyCount;
    }

    public final void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public final int getLikeCount() {
        return likeCount;
    }

    public final void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public final long getDateMillis() {
        return dateMillis;
    }

    public final void setDateMillis(long dateMillis) {
        this.dateMillis = dateMillis;
    }

    public final String getContent() {
        return content;
    }

    public final String getGrowthData() {
        return growthData;
    }

    public final String getTagType() {
        return tagType;
    }

    public final String getShareUrl() {
        return shareUrl;
    }

    public final String getSendType() {
        return sendType;
    }

    public final String getSendData() {
        return sendData;
    }

    public final int getReadCount() {
        return readCount;
    }

    public final int getSortOrder() {
        return sortOrder;
    }
}
