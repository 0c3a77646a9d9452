/*
 * CheckVersionUpdateRequest variant that maps event 512 to id 0, leaves every other event to the
 * parent, and sends requests through HttpConnector.sendRequest.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.transport.CheckVersionUpdateRequest;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;

final class ResultCodeRequest extends CheckVersionUpdateRequest {

    @Override
    protected final int resolveId(int event, Request request) {
        final int id;
        // Only event 512 is overridden; 513, for example, returns whatever super.resolveId gives.
        switch (event) {
            case 512:
                id = 0;
                break;
            default:
                id = super.resolveId(event, request);
        }
        return id;
    }

    @Override
    protected final Result executeHttp(int event, Request request, HttpRequestSpec spec,
            HttpResultCallback task) {
        Result result = HttpConnector.sendRequest(spec, task);
        return result;
    }

}
