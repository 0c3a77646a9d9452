/*
 * Sends message files through a shared instance. sendFileAsync hands the work to TaskDispatcher,
 * while enqueueMessage builds a SendRequest with the local file path and server URL and runs it on
 * an OperationTransport. When a transfer ends, onResult records the outcome on the MsgFile row and
 * notifies observers of the account's attachment status URI. Callers' callbacks are chained after
 * this object's own onResult.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.OperationTransport;
import cn.rallatra.mforce.logic.transport.ServerUrls;

public class MessageSender extends ContextHolder implements ResultCallback {
    private OperationTransport transport;

    private static MessageSender instance;

    private MessageSender(Context context) {
        super(context);
    }

    /**
     * Double-checked creation keeps a single instance, and the context from the first call is the
     * one kept.
     */
    public static MessageSender getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageSender.class) {
                if (instance == null) {
                    instance = new MessageSender(context);
                }
            }
        }

        return instance;
    }

    @Override
    public final void onResult(Result result) {
        int status = result.getStatus();
        Request request = result.getRequest();
        SendRequest body = (SendRequest) request.getData();
        if (body == null) {
            return;
        }

        String account = body.getName();
        boolean completed = false;
        // Status 2 writes progress 100 of 100 and sets error code 1; any other status writes -1
        // and sets error code 0.
        if (status == 2) {
            completed = finishTransfer(body, 100, 100);
            result.setErrorCode(1);
        } else {
            result.setErrorCode(0);
            completed = finishTransfer(body, -1, -1);
        }

        // Observers are notified only when the MsgFile update returns true and the account is
        // non-empty.
        if (completed && !StringUtil.isEmpty(account)) {
            getContext().getContentResolver().notifyChange(AppMsgManager.attachmentStatusUri(account), null);
        }
    }

    private boolean finishTransfer(SendRequest body, int status, int size) {
        // For types 0 and 5 with the voice flag set, the file path is cleared first, so
        // MsgFile.updateTransfer receives null as the path.
        if ((body.getType() == 0 ||
                body.getType() == 5) &&
                body.isVoice()) {
            body.setFilePath(null);
        }

        return MsgFile.updateTransfer(getContext(),
                body.getSize(), body.getFilePath(), status, size, false);
    }

    public final boolean sendFile(String account, String path,
            long messageId, int type, String fileId) {
        return sendFileAsync(account, path, messageId, type, fileId,
                true, null);
    }

    public final boolean sendFileAsync(String account, String path,
            long messageId, int type, String fileId,
            boolean voice, ResultCallback callback) {
        // Without a mounted SD card nothing is queued, and false is returned.
        if (!FileUtil.isSdCardMounted()) {
            return false;
        }

        TaskDispatcher td = TaskDispatcher.getInstance(getContext());
        td.submit(account, path, messageId, type, fileId,
                UserInfo.getInstance().getUserId(), voice, callback);

        return true;
    }

    public final Result enqueueMessage(String account, String path,
            long messageId, int type, String fileId, String url,
            boolean voice, ResultCallback callback) {
        SendRequest body = new SendRequest();

        body.setType(type);
        body.setName(account);
        body.setTarget(path);
        body.setSize(messageId);
        String thumbnailUrl = null;
        // The local path depends on the type. Types 0 and 5 use the external cache path for
        // fileId, normalized when voice is set. Types 1 and 7 get a new .amr file in the audio
        // directory, named by the current time in milliseconds. Other types get no path.
        if (type == 0 || type == 5) {
            body.setVoice(voice);
            if (voice) {
                String target = ServerUrls.getThumbnailUrl(fileId);
                body.setFilePath(CachePaths.externalCachePathNormalized(fileId));
                thumbnailUrl = target;
            } else {
                body.setFilePath(CachePaths.externalCachePath(fileId));
            }
        } else if (type == 1 || type == 7) {
            String target = MForceApp.getAudioDir().getPath();
            body.setFilePath(target + "/" + System.currentTimeMillis() + ".amr");
        }

        // For voice on types 0 and 5, the URL is the thumbnail URL; otherwise fileId is resolved
        // to a server URL.
        fileId = thumbnailUrl == null ? ServerUrls.resolveUrl(fileId) : thumbnailUrl;
        body.setUrl(fileId);

        body.setPath(url);

        // Without a caller callback, only this object receives the result.
        if (callback == null) {
            callback = this;
        } else {
            callback = new ChainedResultCallback(this, callback);
        }

        Request request = new Request();
        request.setId(257);
        request.setData(body);
        request.setCallback(callback);

        if (transport == null) {
            transport = new OperationTransport();
        }

        // Unlike sendFileAsync, this runs through transport.execute and returns its Result
        // directly.
        return transport.execute(request);
    }
}
