/*
 * Holds per-request settings shared by transfer requests: status, timestamp, local file path,
 * target URL, and result and progress listeners. Listeners are held through weak references, so
 * the params never keep a listener alive. The getters return null when a listener was never set or
 * has been collected.
 */
package cn.rallatra.mforce.logic.transport;

import java.lang.ref.WeakReference;

import cn.rallatra.data.Cancelable;
import cn.rallatra.data.ProgressListener;

class BaseRequestParams {

    private int status;
    private long timestamp;
    private String filePath;
    private String url;

    /**
     * Set only through the setters, which wrap each listener in a new WeakReference; passing null
     * stores a reference to null.
     */
    private WeakReference<Cancelable> resultListener;
    private WeakReference<ProgressListener> progressListener;

    public void setResultListener(Cancelable resultListener) {
        this.resultListener = new WeakReference<Cancelable>(resultListener);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = new WeakReference<ProgressListener>(progressListener);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }

    public ProgressListener getProgressListener() {
        return (progressListener != null) ? progressListener.get() : null;
    }

    public Cancelable getResultListener() {
        return (resultListener != null) ? resultListener.get() : null;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getStatus() {
        return status;
    }

}
