/*
 * Operation transport for resumable downloads. Before sending, it adds a Range header that starts
 * at the current size of the partly written local file, and it links each request's parameters to
 * its task runner. Request type 257 maps to id 1.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.async.AsyncTaskRunner;
import cn.rallatra.data.Request;
import cn.rallatra.data.Task;
import cn.rallatra.mforce.logic.transport.DefaultRequestParams;
import cn.rallatra.mforce.logic.transport.OperationTransport;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

final class ResumableTransport extends OperationTransport {
    @Override
    protected final Header[] buildHeaders(int id, Request request) {
        // The parent's headers are kept, and the Range header is appended at the end of a copy
        // that is one slot longer.
        Header[] headers = super.buildHeaders(id, request);
        SendRequest body = (SendRequest) request.getData();
        File file = new File(body.getFilePath());
        if (file.exists()) {
            final long downloadedLength = file.length();
            // For example, a 2048-byte partial file gives "Range: bytes=2048-", while a missing or
            // empty file adds no header, so the whole file is requested.
            if (downloadedLength >= 1) {
                if (headers == null) {
                    headers = new Header[1];
                } else {
                    Header[] newHeaders = new Header[headers.length + 1];
                    System.arraycopy(headers, 0, newHeaders, 0, headers.length);

                    headers = newHeaders;
                }

                Header header = new BasicHeader("Range",
                        String.format("bytes=%d-", downloadedLength));
                headers[headers.length - 1] = header;
            }
        }

        return headers;
    }

    @Override
    protected final Task createTask(int id, Request request) {
        AsyncTaskRunner r = new AsyncTaskRunner(id, this, request);
        DefaultRequestParams body = (DefaultRequestParams) request.getData();
        // The runner is stored as the result listener, so TransferManager can read it back from
        // the parameters and check whether it was cancelled.
        body.setResultListener(r);

        return r;
    }

    @Override
    protected final int resolveId(int id, Request request) {
        switch (id) {
            case 257:
                id = 1;
                break;
            default:
                id = super.resolveId(id, request);
                break;
        }

        return id;
    }
}
