package cn.rallatra.mforce.logic.loader;

import android.net.Uri;

import cn.rallatra.android.framework.util.StringUtil;

import java.io.File;
import java.net.URLConnection;

/**
 * One attachment of an app message as the attachment loaders list it. The id is the attachment
 * row's id; type is the media kind (0 image); praiseCount is the message's praise count.
 */
public final class AttachmentItem {

    private String id;

    private String appId;

    private String msgId;

    private String localUri;

    private String remoteUri;

    private String behaviorId;

    private String preview;

    private int praiseCount;

    private int type;

    private long timestamp;

    private String fileName;

    private int childCount;

    /**
     * The row id as a number; 0 when it is not one.
     */
    public final long getId() {
        if (!StringUtil.isEmpty(id)) {
            try {
                return Long.parseLong(id);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    public final void setId(String id) {
        this.id = id;
    }

    /**
     * The row id as stored.
     */
    public final String getHeadId() {
        return id;
    }

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getMsgId() {
        return msgId;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final String getLocalUri() {
        return localUri;
    }

    public final void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public final String getRemoteUri() {
        return remoteUri;
    }

    public final void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    /**
     * The remote uri once uploaded, the local one before.
     */
    public final String getUri() {
        return !StringUtil.isEmpty(remoteUri) ? remoteUri : localUri;
    }

    /**
     * The stored file name, else the last path segment of getUri(), or null.
     */
    public final String getFileName() {
        if (!StringUtil.isEmpty(fileName)) {
            return fileName;
        }
        String uri = getUri();
        if (StringUtil.isEmpty(uri)) {
            return null;
        }
        String name = Uri.parse(uri).getLastPathSegment();
        return name != null ? name : uri;
    }

    /**
     * Guessed from the file name's extension; null when unknown.
     */
    public final String getMimeType() {
        String name = getFileName();
        return name != null ? URLConnection.guessContentTypeFromName(name) : null;
    }

    /**
     * The size of the local file, or 0 when there is none.
     */
    public final long getLength() {
        if (StringUtil.isEmpty(localUri)) {
            return 0L;
        }
        String path = localUri.startsWith("file://") ? Uri.parse(localUri).getPath() : localUri;
        File file = path != null ? new File(path) : null;
        return file != null && file.isFile() ? file.length() : 0L;
    }

    public final String getBehaviorId() {
        return behaviorId;
    }

    public final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    public final String getPreview() {
        return preview;
    }

    public final void setPreview(String preview) {
        this.preview = preview;
    }

    public final int getPraiseCount() {
        return praiseCount;
    }

    public final void setPraiseCount(int status2) {
        this.praiseCount = status2;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The number of replies of the message the attachment belongs to.
     */
    public final int getChildCount() {
        return childCount;
    }

    public final void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
