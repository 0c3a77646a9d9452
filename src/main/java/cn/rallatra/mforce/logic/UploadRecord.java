/*
 * Upload parameters that FileTransferManager fills before handing them to the transport as request
 * data. They add a remote name, peer id, attachment id, MIME type, local path and file size to the
 * FileUploadParams fields. The package-private constructor limits creation to this package, and
 * the MIME type can be set but not read back here.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.FileUploadParams;

public final class UploadRecord extends FileUploadParams
{
    private String remoteName;
    private String peerId;
    private long attachmentId;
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

    /**
     * FileTransferManager passes the message or attachment row id here.
     */
    public final void setAttachmentId(long timestamp2)
    {
        this.attachmentId = timestamp2;
    }

    public final void setRemoteName(String remoteName)
    {
        this.remoteName = remoteName;
    }

    public final String getPeerId()
    {
        return this.peerId;
    }

    /**
     * Only sendFileMessage sets this; records from the other senders keep the default 0.
     */
    public final void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    public final void setPeerId(String peerId)
    {
        this.peerId = peerId;
    }

    public final long getAttachmentId()
    {
        return this.attachmentId;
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

    public final long getFileSize()
    {
        return this.fileSize;
    }
}
