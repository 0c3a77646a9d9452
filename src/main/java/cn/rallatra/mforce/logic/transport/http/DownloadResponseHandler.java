/*
 * Writes a 2xx HTTP response body to the file path held by a DefaultRequestParams task, reports
 * progress, honours cancellation and records the outcome as a status code on the HttpResult. The
 * work sits inside a do-while(false) so each failure can set its status and break out, and the
 * finally block closes the file and response streams on every path. A 206 response appends to the
 * existing file and counts its length toward progress, while any other 2xx truncates and rewrites
 * it. Status 2 marks a complete write, 3 a cancellation, -5 file or I/O errors and length
 * mismatches, and 0 other failures.
 */
package cn.rallatra.mforce.logic.transport.http;

import cn.rallatra.android.framework.http.HttpResult;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.data.Cancelable;
import cn.rallatra.data.ProgressListener;
import cn.rallatra.mforce.logic.transport.DefaultRequestParams;
import cn.rallatra.mforce.utils.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpStatus;

public final class DownloadResponseHandler implements HttpResultCallback {

    /**
     * Supplies the save path, the cancel flag, the progress listener and a fallback length; the
     * listener is fetched again for each chunk.
     */
    private DefaultRequestParams task;

    public DownloadResponseHandler(
            final DefaultRequestParams task) {
        this.task = task;
    }

    @Override
    public final void onResult(final HttpResult rslt) {
        FileOutputStream fos = null;
        InputStream inp = null;

        try {
            final int status = rslt.getHttpStatus();

            // Non-2xx results skip all file work and are only logged; their status stays whatever
            // the HttpResult already held.
            if ((status >= 200) && (status <= 299)) {
                do { // Used to break out early
                    try {
                        inp = rslt.getResponse().getEntity().getContent();

                        final String savePath = task.getFilePath();

                        // With no save path there is nothing to write, so the loop exits without
                        // changing the status; the already opened response stream is still closed
                        // in finally.
                        if (savePath == null) {
                            break;
                        }

                        final String uri = rslt.getRequestSpec().getUrl();
                        Cancelable cancelable = task.getResultListener();

                        // Checked before touching the file system, so a download cancelled while
                        // waiting never creates or truncates the file.
                        if ((cancelable != null) && cancelable.isCancelled()) {
                            AppLogger.logWarning("DownloadRespEvent",
                                    String.format("Cancelled, uri: %s, savePath: %s",
                                            uri, savePath));
                            rslt.setStatus(3);

                            break;
                        }

                        final File file = new File(savePath);
                        final File dir = file.getParentFile();

                        // A plain file sitting where the parent directory should be cannot be
                        // repaired here, so the write is abandoned with status 0.
                        if (dir.exists() && (!dir.isDirectory())) {
                            AppLogger.logWarning("DownloadRespEvent",
                                    String.format("same name file existed should be dir error,"
                                            + " uri: %s, path: %s", uri, dir.getPath()));
                            rslt.setStatus(0);

                            break;
                        }

                        if ((!dir.exists()) && (!dir.mkdirs())) {
                            AppLogger.logWarning("DownloadRespEvent",
                                    String.format("mkdirs error, uri: %s, path: %s", uri,
                                            dir.getPath()));
                            rslt.setStatus(-5);

                            break;
                        }

                        // An existing file is left in place here; whether it is appended to or
                        // overwritten is decided by the response status below.
                        if (!file.exists()) {
                            if (!file.createNewFile()) {
                                AppLogger.logWarning("DownloadRespEvent",
                                        String.format("createNewFile error, uri: %s, path: %s",
                                                uri, file.getPath()));
                                rslt.setStatus(-5);

                                break;
                            }
                        }

                        boolean resume = false;
                        /**
                         * Received Length
                         */
                        long rLen = 0;
                        /**
                         * Content Length
                         */
                        long cLen = rslt.getResponse().getEntity().getContentLength();
                        // Size of the most recent chunk, passed to the listener with the running
                        // total; it is still 0 for the first callback of a resumed download.
                        int recvLen = 0;

                        if (cLen < 1) {
                            // 直接获取不到内容长度，则采用任务中记录的长度
                            cLen = task.getTimestamp();
                        }

                        // A partial response continues the file on disk, so counting starts from
                        // the current file length and the expected total grows by the same amount:
                        // with 400 bytes saved and a length of 600, rLen starts at 400 and cLen
                        // becomes 1000.
                        if (status == HttpStatus.SC_PARTIAL_CONTENT) {
                            rLen = file.length();
                            cLen += rLen;

                            AppLogger.logVerbose("DownloadRespEvent",
                                    String.format("Append file: %s, uri: %s", savePath, uri));

                            resume = true;

                            ProgressListener progressListener = task.getProgressListener();

                            // Reports the bytes already saved once, before any new data arrives,
                            // unless the task was cancelled in the meantime.
                            if (progressListener != null &&
                                    !(cancelable != null && cancelable.isCancelled())) {
                                progressListener.onProgress(rLen, recvLen, cLen);
                            }
                        }

                        // resume true opens the file in append mode; false truncates whatever it
                        // held.
                        fos = new FileOutputStream(file, resume);

                        byte[] buffer = new byte[6 * 1024];
                        int read = -1;

                        // Cancellation is polled before each chunk is written, so at most the
                        // chunk just read is dropped.
                        while ((read = inp.read(buffer)) >= 0) {
                            if (cancelable != null && cancelable.isCancelled()) {
                                break;
                            }

                            fos.write(buffer, 0, read);

                            rLen += read;
                            recvLen = read;

                            ProgressListener progressListener = task.getProgressListener();

                            if (progressListener != null &&
                                    !(cancelable != null && cancelable.isCancelled())) {
                                progressListener.onProgress(rLen, recvLen, cLen);
                            }
                        }

                        // A cancelled loop leaves here before the flush and length check, so the
                        // partly written file stays on disk and the status is 3.
                        if ((cancelable != null) && cancelable.isCancelled()) {
                            AppLogger.logWarning("DownloadRespEvent",
                                    String.format("Cancelled, uri: %s, savePath: %s",
                                            uri, savePath));
                            rslt.setStatus(3);

                            break;
                        }

                        fos.flush();

                        // Only checked when a length is known; a cLen of 0 or below accepts
                        // whatever arrived. Continuing the example, a stream that ends at 900 of
                        // 1000 bytes fails here with -5.
                        if (cLen > 0 && cLen != rLen) {
                            AppLogger.logWarning("DownloadRespEvent",
                                    String.format("R-len is not equals to C-Len, R-len: %d," +
                                            " C-len: %d, uri: %s", rLen, cLen, uri));
                            rslt.setStatus(-5);

                            break;
                        }

                        AppLogger.logVerbose("DownloadResponseListener",
                                String.format("%s wrote OK.", uri));
                        rslt.setStatus(2);
                    } catch (IOException e) {
                        JsonBeanResponseListener.logResponseFailure(
                                "DownloadRespEvent",
                                e, rslt);
                        rslt.setStatus(-5);
                    } catch (RuntimeException e) {
                        JsonBeanResponseListener.logResponseFailure(
                                "DownloadRespEvent",
                                e, rslt);
                        rslt.setStatus(0);
                    }
                } while (false);
            } else {
                JsonBeanResponseListener.logErrorStatus(
                        "DownloadRespEvent",
                        rslt);
            }
        } finally {
            // Runs after every break and after non-2xx results too, and either stream may still be
            // null at this point.
            FileUtil.closeQuietly(fos);
            FileUtil.closeQuietly(inp);
        }
    }
}
