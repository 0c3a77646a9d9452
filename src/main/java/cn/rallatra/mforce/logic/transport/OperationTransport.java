/*
 * Maps the outside ids 256 and 257 onto 0 and 1, and sends every request through the app's own
 * HttpConnector using a fresh client. The file-API flag passed there is true only when the id
 * handed to executeHttp is 0.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.android.framework.http.HttpConnector;
import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;

public class OperationTransport extends FileUploadRequestor {

    @Override
    protected Result executeHttp(int id, Request request, HttpRequestSpec requestSpec,
            HttpResultCallback callback) {
        boolean preferFileApi = id == 0;
        
        // A new client is created per request from the framework's connector. The request then
        // goes through the app's connector class of the same name, written with its full package
        // to tell the two apart.
        return cn.rallatra.mforce.logic.transport.http.HttpConnector.sendRequestWithClient(HttpConnector.createClient(), requestSpec,
                callback, preferFileApi);
    }

    // Maps the request ids 256 and 257 onto the local ids 0 and 1
    @Override
    protected int resolveId(int id, Request request) {
        int resolvedId;
        switch (id) {
            case 256:
                resolvedId = 0;
                break;
            case 257:
                resolvedId = 1;
                break;
            default:
                resolvedId = super.resolveId(id, request);
                break;
        }

        return resolvedId;
    }
}
