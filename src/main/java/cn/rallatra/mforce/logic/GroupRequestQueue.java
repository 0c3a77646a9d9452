/*
 * Sends group requests through HttpConnector and maps GroupRequestManager's types to the ids the
 * billing transport uses. Any other type is left to the parent's resolveId.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.transport.BillingTransport;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;

final class GroupRequestQueue extends BillingTransport {
    @Override
    protected final Result executeHttp(int id, Request request,
            HttpRequestSpec spec, HttpResultCallback callback) {
        return HttpConnector.sendRequest(spec, callback);
    }

    @Override
    protected final int resolveId(int id, Request request) {
        // The mapping is 1024 to 0, 1025 to 1, 1026 to 2, 1027 to 3, 1029 to 4, 1028 to 5 and 1030
        // to 6. A new request type in the manager needs a case here, or it falls through to super.
        switch (id) {
            case 1024:
                id = 0;
                break;
            case 1030:
                id = 6;
                break;
            case 1029:
                id = 4;
                break;
            case 1025:
                id = 1;
                break;
            case 1026:
                id = 2;
                break;
            case 1027:
                id = 3;
                break;
            case 1028:
                id = 5;
                break;
            default:
                id = super.resolveId(id, request);
                break;
        }

        return id;
    }
}
