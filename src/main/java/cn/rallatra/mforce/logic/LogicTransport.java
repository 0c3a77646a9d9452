/*
 * Request transport that maps request id 2816 to 0 and defers every other id to AppListRequestor.
 * It sends each HTTP request through HttpConnector with the given spec and callback.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.transport.AppListRequestor;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;

final class LogicTransport extends AppListRequestor {

    LogicTransport() {
    }

    @Override
    protected int resolveId(int requestId, Request request) {
        // Only 2816 is remapped. For example, 2816 resolves to 0, while any other id gets whatever
        // the base class returns.
        switch (requestId) {
            case 2816:
                requestId = 0;
                break;
            default:
                requestId = super.resolveId(requestId, request);
        }
        return requestId;
    }

    @Override
    protected Result executeHttp(int actualId, Request request,
                                 HttpRequestSpec requestSpec, HttpResultCallback httpResCb) {
        return HttpConnector.sendRequest(requestSpec, httpResCb);
    }

}
