/*
 * Business transport that maps this package's request IDs to its own and sends every request over
 * HTTP through HttpConnector.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.transport.WorkReportReplyRequest;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;

final class BusinessTransport extends WorkReportReplyRequest {
    
    @Override
    protected final int resolveId(int originId, Request msg) {
        // 3328, used for reports, becomes 0, and 3329, used for reply-list uploads, becomes 1. Any
        // other ID is resolved by the parent class.
        switch (originId) {
        case 3328:
            return 0;
            
        case 3329:
            return 1;
            
        default:
            return super.resolveId(originId, msg);
        }
    }
    
    @Override
    protected final Result executeHttp(int requestId, Request msg,
            HttpRequestSpec params, HttpResultCallback callback) {
        return HttpConnector.sendRequest(params, callback);
    }
}
