/*
 * Runs one update-package download at a time as a process-wide singleton. startDownload builds a
 * request with id 514, tags it with a fresh task id and hands it to an ApkDownloadTask, which
 * reports back through onProgress and onResult on this object. Progress is throttled to steps of
 * at least 51200 bytes before it reaches the optional DownloadNotification and a weakly held
 * progress listener. When the matching result arrives, status 2 launches the installer and logs a
 * size mismatch against the stored expected size; in every case the download flag clears, the
 * notification goes and a weakly held completion listener is told.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.Intent;

import cn.rallatra.android.framework.util.IntentUtil;
import cn.rallatra.data.ProgressListener;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.transport.DefaultRequestParams;
import cn.rallatra.mforce.utils.AppLogger;
import cn.soldalix.mforce.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * "下载更新"管理类
 */
public class ApkDownloadManager extends ContextHolder implements ProgressListener, ResultCallback {

    /**
     * Created once from the first Context given to getInstance; later calls ignore their argument.
     */
    private static ApkDownloadManager instance;

    /**
     * Created on the first start that asks for a notification and then reused; stays null if no
     * start ever asked for one.
     */
    private DownloadNotification notification;
    /** 当前下载任务 */
    private ApkDownloadTask downloadTask;
    /** 下载任务id */
    private int taskId;
    /** 是否正在下载 */
    private boolean downloading;
    /** 已下载字节 */
    private long currentBytes;
    /** 总字节 */
    private long totalBytes;
    /** 最后一次通知的字节进度，当前下载字节超过50k时才报告进度 */
    private long lastNotifiedBytes;
    /**
     * Both listeners are held weakly, so a registered screen can still be collected; a cleared
     * reference just skips the callback.
     */
    private WeakReference<ProgressListener> progressListener;
    private WeakReference<ResultCallback> completeListener;

    private ApkDownloadManager(Context context) {
        super(context);
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads from each building one.
     */
    public static ApkDownloadManager getInstance(Context context) {
        if (null == instance) {
            synchronized (ApkDownloadManager.class) {
                if (null == instance) {
                    instance = new ApkDownloadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Receives bytes done in info and total bytes in timestamp, as the fields below store them;
     * calls after a cancel or a result are dropped because downloading is false.
     */
    @Override
    public final void onProgress(long info, int status, long timestamp) {
        if (!this.downloading) {
            return;
        }
        // Stored before the throttle check, so the latest counts are kept even when nothing is
        // forwarded.
        this.currentBytes = info;
        this.totalBytes = timestamp;
        // 避免进度报告过于频繁
        if (info - lastNotifiedBytes < 51200L) {
            return;
        }
        // Example: with a baseline of 0, a report at 40000 is not forwarded; one at 60000 passes
        // (60000 - 0 >= 51200) and becomes the baseline, so the next forward needs at least
        // 111200.
        lastNotifiedBytes = info;
        if (null != notification) {
            notification.onProgress(info, status, timestamp);
        }
        // forward progress to observers
        WeakReference<ProgressListener> ref = progressListener;
        if (null != ref) {
            ProgressListener delegate = ref.get();
            if (null != delegate) {
                delegate.onProgress(info, status, timestamp);
            }
        }
    }

    /**
     * Replaces any earlier listener; a null delegate gives a reference that yields null, which
     * onProgress skips.
     */
    public final void setProgressListener(ProgressListener delegate) {
        progressListener = new WeakReference<ProgressListener>(delegate);
    }

    /**
     * Acts only on request id 514, the id startDownload sets; other ids fall to the default branch
     * and are ignored.
     */
    @Override
    public final void onResult(Result result) {
        Request request = result.getRequest();
        switch (request.getId()) {
            case 514:
                final DefaultRequestParams param = (DefaultRequestParams) request.getData();
                // 确认分配的任务id是期望值再处理
                if (taskId != param.getStatus()) {
                    // A result tagged with an older task id, such as 2 while taskId is now 3 after
                    // a restart, is dropped without touching any state.
                    break;
                }
                // Only status 2 installs; any other status for the current task skips the install
                // but still ends the download below.
                if (2 == result.getStatus()) {
                    // 安装新版本
                    Intent intent = IntentUtil.createInstallIntent(new File(param.getFilePath()));
                    // Required when starting an activity from a context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    // 检查更新包文件大小和服务器返回大小是否一致，如果不一致做个日志
                    File apk = new File(param.getFilePath());
                    AppPreferences preferences = new AppPreferences(getContext());
                    long expected = preferences.getVersionSizeNew();
                    if (apk.exists() && apk.length() != expected) {
                        long actual = apk.exists() ? apk.length() : 0;
                        String detail = String.format(
                                "download update size mismatch. info: %d, actual: %d, versionCode: %s",
                                expected, actual,
                                preferences.getVersionCodeNew());
                        AppLogger.logWarning("ApkDownloadManager", detail);
                    }
                }
                // Reached for every result of the current task, success or not, so isDownloading
                // turns false and later progress is ignored.
                this.downloading = false;
                if (null != notification) {
                    notification.cancel();
                }
                WeakReference<ResultCallback> ref = completeListener;
                if (null != ref) {
                    ResultCallback listener = ref.get();
                    if (null != listener) {
                        listener.onResult(result);
                    }
                }
                break;

            default:
                break;
        }
    }

    public final void setCompleteListener(ResultCallback listener) {
        completeListener = new WeakReference<ResultCallback>(listener);
    }

    public final boolean isDownloading() {
        return this.downloading;
    }

    /**
     * Synchronized with reset so task-id increments and counter resets do not interleave. bytes is
     * the expected size and travels in the params' timestamp field. Returns false when
     * executeAsyncForId gives a negative id; taskId has still been incremented then, so a result
     * from an older task will not match.
     */
    public final synchronized boolean startDownload(String url, long bytes, String newVersion,
            boolean showNotification) {

        Request request = new Request();
        request.setId(514);
        final DefaultRequestParams param = new DefaultRequestParams();
        param.setUrl(url);
        param.setFilePath(UpdateManager.getApkFile().getPath());
        param.setTimestamp(bytes);
        param.setProgressListener(this);
        // Each start gets a new id, which onResult compares with the status field of the returned
        // params.
        param.setStatus(++taskId);
        request.setData(param);
        request.setCallback(this);
        downloadTask = new ApkDownloadTask();
        int id = downloadTask.executeAsyncForId(request);
        if (id < 0) {
            return false;
        }
        // Counters reset only after the task was accepted, so a failed start keeps the old values.
        currentBytes = totalBytes = lastNotifiedBytes = 0;
        downloading = true;

        Context context = getContext();
        // When showNotification is false nothing is shown, but an instance from an earlier start
        // stays attached.
        if (null == notification && showNotification) {
            notification = new DownloadNotification(context);
        }
        if (null != notification && showNotification) {
            String tickerText = context.getString(R.string.settings_download_update_notification_ticker_text);
            String contentText = context.getString(R.string.settings_download_update_notification_content,
                    newVersion);
            notification.showNotification(tickerText, contentText);
        }
        return true;
    }

    public final boolean start(String url, long bytes, String newVersion, boolean showNotification) {
        return startDownload(url, bytes, newVersion, showNotification);
    }

    public final void cancel() {
        cancelDownload();
    }

    /**
     * Stops a running download and clears the progress, so the next start counts from zero.
     */
    public final synchronized void reset() {
        if (downloading) {
            cancelDownload();
        }
        currentBytes = totalBytes = lastNotifiedBytes = 0;
    }

    /**
     * Clears the flag first so onProgress drops any progress that arrives while the task is being
     * stopped; only the most recently created task is cancelled.
     */
    public final void cancelDownload() {
        downloading = false;
        if (null != downloadTask) {
            downloadTask.cancel();
        }
        if (null != notification) {
            notification.cancel();
        }
    }
}
