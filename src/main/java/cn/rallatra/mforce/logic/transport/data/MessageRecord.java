package cn.rallatra.mforce.logic.transport.data;

/**
 * One banner image record of the server (saved by BannerManager): image id, the app/behavior and
 * message it opens, status ("d"/"0" removes it) and timestamps.
 */
public class MessageRecord extends StatusBase {
    /**
     * Id of the banner image. messageId is the message the banner opens, not this record's id.
     */
    private String imgId;
    private String appId;
    private String behaviorId;
    private String messageId;
    private String createTime;
    private String lastModifyTime;

    public final String getImgId() {
        return imgId;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getBehaviorId() {
        return behaviorId;
    }

    public final String getMessageId() {
        return messageId;
    }

    /**
     * Both timestamps are kept as the server's strings, unparsed.
     */
    public final String getCreateTime() {
        return createTime;
    }

    public final String getLastModifyTime() {
        return lastModifyTime;
    }
}
