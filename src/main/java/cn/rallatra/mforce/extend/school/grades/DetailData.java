/*
 * Holds the display values of one grade message, which GradeManager.queryItems fills from the
 * parsed preview and the cursor row and then passes to GradeTableRow. There is no logic beyond
 * getters and setters. Each field's meaning comes from what queryItems stores there, not from its
 * name.
 */
package cn.rallatra.mforce.extend.school.grades;

public final class DetailData {

    private String title;
    /**
     * Class rank; set only for grade-summary messages.
     */
    private String browseTitle;
    private String description;
    private String subtitle;
    /**
     * Grade student count from the parsed preview; may be null.
     */
    private Integer status;
    private Integer total;
    private Integer count;
    /**
     * Int read from the fourth query column, localStatus.
     */
    private int type;
    private String msgId;
    private String behaviorId;
    /**
     * Holds the message's extension type (style id), not the preview text.
     */
    private String preview;
    /**
     * Fact count from the preview, or 0 when it is absent.
     */
    private Integer score;
    /**
     * Score string from the preview, or the dash placeholder when it is empty.
     */
    private String localStatus;
    /**
     * Class student count from the preview, or 0 when it is absent.
     */
    private Integer rank;
    private String value;
    /**
     * Grade rank; set only for grade-summary messages and null for score messages.
     */
    private String extra;

    public DetailData(GradeManager manager) {
        super();
    }

    public final String getBrowseTitle() {
        return browseTitle;
    }

    public final String getExtra() {
        return extra;
    }

    public final void setTotal(Integer total) {
        this.total = total;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setCount(Integer count) {
        this.count = count;
    }

    public final void setBrowseTitle(String browseTitle) {
        this.browseTitle = browseTitle;
    }

    public final void setScore(Integer score) {
        this.score = score;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    public final Integer getTotal() {
        return total;
    }

    public final void setRank(Integer rank) {
        this.rank = rank;
    }

    public final void setLocalStatus(String localStatus) {
        this.localStatus = localStatus;
    }

    public final Integer getCount() {
        return count;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final void setPreview(String preview) {
        this.preview = preview;
    }

    public final Integer getScore() {
        return score;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final Integer getRank() {
        return rank;
    }

    public final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    public final String getLocalStatus() {
        return localStatus;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getPreview() {
        return preview;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final int getType() {
        return type;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getMsgId() {
        return msgId;
    }

    public final String getBehaviorId() {
        return behaviorId;
    }

    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getDescription() {
        return description;
    }

    public final Integer getStatus() {
        return status;
    }
}
