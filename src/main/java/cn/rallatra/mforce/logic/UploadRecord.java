package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.FileUploadParams;

/**
 * Upload parameters plus routing fields. Only code in this package can create one.
 */
public final class UploadRecord extends FileUploadParams
{
    private String remoteName;
    private String peerId;
    private long timestamp2;
    private String mimeType;
    private String localPath;
    private long fileSize;

    UploadRecord()
    {
    }

    public final String getRemoteName()
    {
        return this.remoteName;
    }

    public final void setTimestamp2(long timestamp2)
    {
        this.timestamp2 = timestamp2;
    }

    public final void setRemoteName(String remoteName)
    {
        this.remoteName = remoteName;
    }

    public final String getPeerId()
    {
        return this.peerId;
    }

    public final void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    public final void setPeerId(String peerId)
    {
        this.peerId = peerId;
    }

    public final long getTimestamp2()
    {
        return this.timestamp2;
    }

    public final void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public final String getLocalPath()
    {
        return this.localPath;
    }

    public final void setLocalPath(String localPath)
    {
        this.localPath = localPath;
    }

    /**
     * Only sendFileMessage sets this. The other FileTransferManager senders leave it at 0.
     */
    public final long getFileSize()
    {
        return this.fileSize;
    }
}
