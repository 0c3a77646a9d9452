/*
 * Operation transport that adds request ID 258, resolved to 1, and sends each request over HTTP
 * with a newly created client.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.net.http.HttpClientFactory;
import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.transport.OperationTransport;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;

final class ChatTransport extends OperationTransport {

    @Override
    protected final int resolveId(int originId, Request request) {
        switch (originId) {
        case 258:
            return 1;

        default:
            return super.resolveId(originId, request);
        }
    }

    @Override
    protected final Result executeHttp(int requestId, Request request,
            HttpRequestSpec params, HttpResultCallback callback) {
        // A new client from HttpClientFactory is built on every call; requestId and request are
        // not consulted here.
        return HttpConnector.sendRequestWithClient(
                HttpClientFactory.createClient(), params, callback, true);
    }
}
