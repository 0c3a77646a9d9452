/*
 * Builds file transfer requests. Id 0 uploads a file as a multipart body with progress reporting
 * and parses a JSON FileResponse; id 1 downloads with GET into a DownloadResponseHandler. For
 * every id the URL comes from the BaseRequestParams carried as request data, so that data must
 * have its URL set.
 */
package cn.rallatra.mforce.logic.transport;

import android.net.Uri;

import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.data.FileResponse;
import cn.rallatra.mforce.logic.transport.http.DownloadResponseHandler;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;
import cn.rallatra.mforce.logic.transport.http.ProgressMultipartEntity;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;

public class FileUploadRequestor extends HttpTask {

    @Override
    protected final HttpEntity buildEntity(int id, Request request) {
        final int ID_UPLOAD_FILE = 0;
        HttpEntity entity = null;

        switch (id) {
        case ID_UPLOAD_FILE:
            FileBody binaryBody;
            final FileUploadParams params = (FileUploadParams) request.getData();
            final String name = params.getFileName();
            final File file = new File(params.getFilePath());

            // An empty or null display name falls back to the file's own name, so path /a/b.txt
            // with no name gives b.txt.
            final String fileName = StringUtil.isEmpty(name) ? file.getName() : name;

            // Uri.encode percent-encodes the name sent with the part, so "my file.txt" goes out as
            // my%20file.txt.
            binaryBody = new FileBody(file, ContentType.create("application/octet-stream"), Uri.encode(fileName));

            // The progress listener may be null if it was never set or was collected through its
            // weak reference.
            final ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(params.getProgressListener());
            reqEntity.addPart("file", binaryBody);
            entity = reqEntity;
            break;

        default:
            entity = super.buildEntity(id, request);
            break;
        }
        return entity;
    }

    @Override
    protected final HttpResultCallback buildCallback(int id, Request request) {
        final int ID_UPLOAD_FILE = 0;
        final int ID_DOWNLOAD_FILE = 1;

        HttpResultCallback callback = null;
        switch (id) {
        case ID_UPLOAD_FILE:
            callback = new JsonBeanResponseListener(FileResponse.class);
            break;
        // Download requires DefaultRequestParams as data, and the same params object is handed to
        // the handler.
        case ID_DOWNLOAD_FILE:
            final DefaultRequestParams defaultRequest = (DefaultRequestParams) request.getData();
            callback = new DownloadResponseHandler(defaultRequest);
            break;

        // Other ids get a null callback.
        default:
            break;
        }

        return callback;
    }

    @Override
    protected final String buildUrl(int id, Request request) {
        // There is no switch here: every id casts the data to BaseRequestParams, so data of any
        // other type throws ClassCastException.
        final BaseRequestParams params = (BaseRequestParams) request.getData();
        return params.getUrl();
    }
    
    @Override
    protected final String getMethod(int id, Request request) {
        final int ID_DOWNLOAD_FILE = 1;

        String method = null;
        switch (id) {
        case ID_DOWNLOAD_FILE:
            method = "GET";
            break;

        default:
            method = "POST";
            break;
        }

        return method;
    }

}
