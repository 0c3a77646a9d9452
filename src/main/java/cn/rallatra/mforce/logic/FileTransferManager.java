/*
 * Builds UploadRecord objects for different kinds of outgoing content and submits each one through
 * a shared OperationTransport as an asynchronous request with id 256. getInstance keeps one
 * manager per process, and the transport is created on the first send and reused after that. Each
 * public send method copies its arguments into the record, picks an upload URL from ServerUrls, in
 * two cases attaches a ThrottledProgressListener, and reports success when the transport returns a
 * value of zero or more. The ResultCallback is attached to the request and passed on with it.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.db.MsgAttachment;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.OperationTransport;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.utils.NetworkUtils2;

import java.io.File;

public class FileTransferManager extends ContextHolder
{
    /**
     * Stays null until the first send; sendRequest creates it then, so every later upload shares
     * this one transport.
     */
    private OperationTransport transportClient;
    private static FileTransferManager instance;

    private FileTransferManager(Context ctx)
    {
        super(ctx);
    }

    /**
     * Wraps any upload payload in a Request with the fixed id 256, attaches the callback and
     * returns whatever executeAsyncForId returns; the public senders treat a negative value as
     * failure.
     */
    private int sendRequest(Object data, ResultCallback callback)
    {
        Request request = new Request();
        request.setId(256);
        request.setData(data);

        if (transportClient == null)
        {
            transportClient = new OperationTransport();
        }

        request.setCallback(callback);

        return transportClient.executeAsyncForId(request);
    }

    /**
     * Checked once without the lock and again inside it, so only the first caller constructs the
     * manager; the Context from that first call is the one kept, and contexts passed later are
     * ignored.
     */
    public static FileTransferManager getInstance(Context ctx)
    {
        if (instance == null)
        {
            synchronized (FileTransferManager.class)
            {
                if (instance == null)
                {
                    instance = new FileTransferManager(ctx);
                }
            }
        }

        return instance;
    }

    /**
     * Fills the record from a stored message file: toId goes into the local path slot, the app id
     * into the remote name, the message id into the peer id and the length into the timestamp.
     */
    public final boolean sendFileMessage(MsgFile msg, long totalSize, String toId, ResultCallback callback,
                                         SendMessageListener listener)
    {
        UploadRecord record = new UploadRecord();
        record.setLocalPath(toId);
        record.setFileSize(totalSize);
        record.setAttachmentId(msg.getId());
        record.setRemoteName(msg.getAppId());

        String fileName = msg.getFileName();
        // When the message has no stored file name, the last segment of its local URI is used, so
        // a URI ending in "/a/b.jpg" yields "b.jpg".
        if (StringUtil.isEmpty(fileName))
        {
            fileName = (new File(msg.getLocalUri())).getName();
        }

        int type = msg.getType();
        // 类型为0或5时，文件名需先经过处理
        record.setFileName(type == 0 || type == 5 ? NetworkUtils2.formatFileName(fileName) : fileName);
        record.setFilePath(msg.getLocalUri());

        record.setPeerId(msg.getMsgId());
        record.setTimestamp(msg.getLength());
        record.setMimeType(AppMsgManager.getMediaType(msg.getType()));

        // Only an extra value of exactly "1" selects the original-size upload URL; any other
        // value, null included, uses the normal upload URL.
        if ("1".equals(msg.getExtra()))
        {
            record.setUrl(ServerUrls.getUploadOriginalUrl());
        } else
        {
            record.setUrl(ServerUrls.getUploadUrl());
        }

        // Progress is throttled by length: with a length of 1000 the listener reports about every
        // 50 units, passing the app id, message id and message row id on to the caller's listener.
        record.setProgressListener(
            new ThrottledProgressListener(
                msg.getAppId(),
                msg.getMsgId(),
                msg.getId(),
                msg.getLength(),
                listener
            )
        );

        return sendRequest(record, callback) >= 0;
    }

    /**
     * Same record layout as sendFileMessage, but for an attachment: no file name formatting, no
     * original-size URL and an empty first id for the progress listener.
     */
    public final boolean sendShareMessage(MsgAttachment msgAttachment, String toId, String urlString,
                                          ResultCallback callback, SendMessageListener listener)
    {
        UploadRecord record = new UploadRecord();

        record.setLocalPath(urlString);
        // This peer id is replaced by the attachment's message id a few lines down, so toId does
        // not survive into the finished record.
        record.setPeerId(toId);
        record.setAttachmentId(msgAttachment.getId());

        String fileName = new File(msgAttachment.getLocalUri()).getName();
        record.setFileName(fileName);

        String filePath = msgAttachment.getLocalUri();
        record.setFilePath(filePath);

        long length = msgAttachment.getLength();
        record.setTimestamp(length);

        String msgId = msgAttachment.getMsgId();
        record.setPeerId(msgId);

        int fileType = msgAttachment.getType();
        String mimeType = AppMsgManager.getMediaType(fileType);
        record.setMimeType(mimeType);

        String uploadUrl = ServerUrls.getUploadUrl();
        record.setUrl(uploadUrl);

        long timestamp2 = msgAttachment.getId();
        record.setProgressListener(
            new ThrottledProgressListener("", msgId, timestamp2, length, listener)
        );

        return sendRequest(record, callback) >= 0;
    }

    /**
     * Uploads a plain file with no progress listener; File.length gives 0 for a missing file, and
     * that 0 becomes the timestamp.
     */
    public final boolean sendLocalFile(String urlString, String toId, ResultCallback callback)
    {
        UploadRecord record = new UploadRecord();
        record.setLocalPath(toId);

        File file = new File(urlString);
        record.setFilePath(urlString);
        record.setFileName(file.getName());
        record.setTimestamp(file.length());
        record.setUrl(ServerUrls.getUploadUrl());

        return sendRequest(record, callback) >= 0;
    }

    /**
     * Sends no file name or size; the data string goes into the file path slot and the two
     * URL-like arguments fill the peer id and local path.
     */
    public final boolean sendLink(String data, String toId, String url, String urlString, ResultCallback callback)
    {
        UploadRecord record = new UploadRecord();
        record.setRemoteName(toId);
        record.setPeerId(url);
        record.setLocalPath(urlString);
        record.setFilePath(data);
        record.setUrl(ServerUrls.getUploadUrl());

        return sendRequest(record, callback) >= 0;
    }
}
