package cn.rallatra.mforce.ui.adapter;

/**
 * One AppMsg row of the card and message lists, filled by the cursor mappers (ShareCardList,
 * AppMessageListFragment, PageListWidget, ...) and read by the adapters. Each field is one AppMsg
 * column; the card code reaches several of them under a second name, which is kept here as an
 * accessor of the same field (ShareCardList fills by column index through the second names):
 * msgId = groupKey, appId = ownerName, behaviorId = title, preview = location, summary = thumbUrl,
 * localStatus = sendStatus, childCount = commentCount, praiseCount = replyCount,
 * fromUserId = category, createTimestamp = dateMillis, contentType = remark,
 * parentMsgId = avatarUrl, extensionType = tagType = sendType, extension = growthData = sendData,
 * unreadCount = readCount, childFromUserId = content.
 */
public class FootItem {

    /**
     * Each pair of names writes one field. Set only one name of a pair per row, because the later
     * call wins.
     */
    private String msgId;
    private String appId;
    private String behaviorId;
    private String preview;
    private String summary;
    private int localStatus;
    private int childCount;
    private int praiseCount;
    private String fromUserId;
    private long createTimestamp;
    private String contentType;
    private String parentMsgId;
    /**
     * Read under two aliases, getTagType and getSendType. Only setExtensionType writes it.
     */
    private String extensionType;
    /**
     * Read as getGrowthData or getSendData. Only setExtension writes it.
     */
    private String extension;
    /**
     * Written by the mappers but has no getter here. childLocalStatus is the same.
     */
    private long lastModifyTimestamp;
    private int unreadCount;
    private int childLocalStatus;
    private String childFromUserId;
    /**
     * A separate field from praiseCount, which getReplyCount reads.
     */
    private int likeCount;
    /**
     * shareUrl and sortOrder have getters but no setters, so here they always stay null and 0.
     */
    private String shareUrl;
    private int sortOrder;

    public final String getMsgId() {
        return msgId;
    }

    public final void setMsgId(String value) {
        this.msgId = value;
    }

    public final String getGroupKey() {
        return msgId;
    }

    public final void setGroupKey(String value) {
        this.msgId = value;
    }

    public final void setAppId(String value) {
        this.appId = value;
    }

    public final String getOwnerName() {
        return appId;
    }

    public final void setOwnerName(String value) {
        this.appId = value;
    }

    public final void setBehaviorId(String value) {
        this.behaviorId = value;
    }

    public final String getTitle() {
        return behaviorId;
    }

    public final void setTitle(String value) {
        this.behaviorId = value;
    }

    public final void setPreview(String value) {
        this.preview = value;
    }

    public final String getLocation() {
        return preview;
    }

    public final void setLocation(String value) {
        this.preview = value;
    }

    public final void setSummary(String value) {
        this.summary = value;
    }

    public final String getThumbUrl() {
        return summary;
    }

    public final void setThumbUrl(String value) {
        this.summary = value;
    }

    public final void setLocalStatus(int value) {
        this.localStatus = value;
    }

    public final int getSendStatus() {
        return localStatus;
    }

    public final void setSendStatus(int value) {
        this.localStatus = value;
    }

    public final void setChildCount(int value) {
        this.childCount = value;
    }

    public final int getCommentCount() {
        return childCount;
    }

    public final void setCommentCount(int value) {
        this.childCount = value;
    }

    public final void setPraiseCount(int value) {
        this.praiseCount = value;
    }

    public final int getReplyCount() {
        return praiseCount;
    }

    public final void setReplyCount(int value) {
        this.praiseCount = value;
    }

    public final void setFromUserId(String value) {
        this.fromUserId = value;
    }

    public final String getCategory() {
        return fromUserId;
    }

    public final void setCategory(String value) {
        this.fromUserId = value;
    }

    public final void setCreateTimestamp(long value) {
        this.createTimestamp = value;
    }

    public final long getDateMillis() {
        return createTimestamp;
    }

    public final void setDateMillis(long value) {
        this.createTimestamp = value;
    }

    public final void setContentType(String value) {
        this.contentType = value;
    }

    public final String getRemark() {
        return contentType;
    }

    public final void setRemark(String value) {
        this.contentType = value;
    }

    public final void setParentMsgId(String value) {
        this.parentMsgId = value;
    }

    public final String getAvatarUrl() {
        return parentMsgId;
    }

    public final void setAvatarUrl(String value) {
        this.parentMsgId = value;
    }

    public final void setExtensionType(String value) {
        this.extensionType = value;
    }

    public final String getTagType() {
        return extensionType;
    }

    public final String getSendType() {
        return extensionType;
    }

    public final void setExtension(String value) {
        this.extension = value;
    }

    public final String getGrowthData() {
        return extension;
    }

    public final String getSendData() {
        return extension;
    }

    public final void setLastModifyTimestamp(long value) {
        this.lastModifyTimestamp = value;
    }

    public final void setUnreadCount(int value) {
        this.unreadCount = value;
    }

    public final int getReadCount() {
        return unreadCount;
    }

    public final void setChildLocalStatus(int value) {
        this.childLocalStatus = value;
    }

    public final void setChildFromUserId(String value) {
        this.childFromUserId = value;
    }

    public final String getContent() {
        return childFromUserId;
    }

    public final int getLikeCount() {
        return likeCount;
    }

    public final void setLikeCount(int value) {
        this.likeCount = value;
    }

    public final String getShareUrl() {
        return shareUrl;
    }

    public final int getSortOrder() {
        return sortOrder;
    }
}
