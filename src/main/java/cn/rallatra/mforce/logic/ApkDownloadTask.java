/*
 * Download task used by ApkDownloadManager: when the framework creates the runner for a request,
 * it installs that runner as the request params' result listener and remembers it so cancel can
 * stop it. resolveId maps every event to 1.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.async.AsyncTaskRunner;
import cn.rallatra.data.Cancelable;
import cn.rallatra.data.Request;
import cn.rallatra.data.Task;
import cn.rallatra.mforce.logic.transport.DefaultRequestParams;
import cn.rallatra.mforce.logic.transport.FileUploadRequestor;

/**
 * 下载文件,更新使用
 */
final class ApkDownloadTask extends FileUploadRequestor {

    /**
     * Only the most recently created runner; earlier ones cannot be cancelled through this object.
     */
    private Cancelable currentTask;

    @Override
    protected final Task createTask(int type, Request request) {
        AsyncTaskRunner task = new AsyncTaskRunner(type, this, request);
        DefaultRequestParams param = (DefaultRequestParams) request.getData();
        param.setResultListener(task);
        this.currentTask = task;
        return task;
    }

    public final void cancel() {
        if (null != currentTask) {
            this.currentTask.tryCancel();
        }
    }

    @Override
    protected final int resolveId(int event, Request request) {
        switch (event) {
            default:
                return 1;
        }
    }

}
