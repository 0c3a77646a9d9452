/*
 * Runs resumable downloads through one ResumableTransport and tracks running tasks by resolved
 * URL, so they can be cancelled. startDownload and cancel are synchronized on the shared instance.
 * onResult drops finished tasks and writes success or failure into the MsgFile row keyed by the
 * request's size.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.data.Cancelable;
import cn.rallatra.data.ProgressListener;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.data.Task;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.ServerUrls;

import java.util.HashMap;

public class TransferManager extends ContextHolder implements ResultCallback {
    /**
     * Status written on success; failures write -1.
     */
    private static final int SIZE_ALL = 100;

    private ResumableTransport transport;
    /**
     * Keys are resolved URLs, so startDownload, cancel and onResult must all use the same resolved
     * value.
     */
    private HashMap<String, Cancelable> tasks = new HashMap<String, Cancelable>();

    private static TransferManager instance;

    private TransferManager(Context context) {
        super(context);
    }

    public static TransferManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TransferManager.class) {
                if (instance == null) {
                    instance = new TransferManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * A value with no slash is treated as a file id and turned into a server URL; full URLs and
     * null pass through unchanged.
     */
    private static String resolvePath(String path) {
        if (path != null && !path.contains("/")) {
            path = ServerUrls.resolveUrl(path);
        }

        return path;
    }

    public final synchronized void cancel(String path) {
        path = resolvePath(path);

        Cancelable task = tasks.get(path);
        if (task != null) {
            task.tryCancel();
        }
        // The entry is removed even when no task was found.
        tasks.remove(path);
    }

    public final synchronized boolean startDownload(String path, String target,
            long total, long pos, String account,
            ProgressListener progress, ResultCallback callback) {
        SendRequest body = new SendRequest();

        path = resolvePath(path);
        body.setUrl(path);
        body.setSize(total);
        body.setPath(account);
        body.setFilePath(target);
        body.setTimestamp(pos);
        body.setProgressListener(progress);

        Request request = new Request();
        request.setId(257);
        request.setData(body);
        request.setCallback(new ChainedResultCallback(this, callback));

        if (transport == null) {
            transport = new ResumableTransport();
        }

        // The return value is true only when executeAsync produced a task.
        Task task = transport.executeAsync(request);
        tasks.put(path, (Cancelable) task);

        return task != null;
    }

    @Override
    public final void onResult(Result result) {
        Request request = result.getRequest();
        int id = request.getId();
        switch (id) {
            case 257: {
                SendRequest body = (SendRequest) request.getData();
                Cancelable task = body.getResultListener();
                // A cancelled task is skipped, and no status is written for it.
                if (task != null && task.isCancelled()) {
                    break;
                }

                // getUrl holds the resolved path that startDownload used as the map key.
                tasks.remove(body.getUrl());

                long size = body.getSize();
                // A size of zero or less skips the status update.
                if (size <= 0) {
                    break;
                }

                // Status 2 writes SIZE_ALL; any other status writes -1.
                if (result.getStatus() == 2) {
                    MsgFile.updateStatusIf(getContext(), size, SIZE_ALL);
                } else {
                    MsgFile.updateStatusIf(getContext(), size, -1);
                }
            }
            break;
            default:
                break;
        }
    }
}
