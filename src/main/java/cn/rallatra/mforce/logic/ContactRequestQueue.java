/*
 * Sends contact requests through HttpConnector and translates the manager's request types into the
 * smaller ids the certificate transport works with; for example, 2049 from fetchById becomes 2.
 * Types not listed here fall through to the parent's resolveId.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.mforce.logic.transport.CertificateTransport;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;

final class ContactRequestQueue extends CertificateTransport {
    @Override
    protected final Result executeHttp(int id, Request request,
            HttpRequestSpec spec, HttpResultCallback callback) {
        return HttpConnector.sendRequest(spec, callback);
    }

    @Override
    protected final int resolveId(int id, Request request) {
        // The mapping is 2048 to 1, 2049 to 2, 2051 to 3, 2050 to 4 and 2052 to 5. Keep it in step
        // with the type numbers used in ContactRequestManager.
        switch (id) {
            case 2049:
                id = 2;
                break;
            case 2048:
                id = 1;
                break;
            case 2052:
                id = 5;
                break;
            case 2051:
                id = 3;
                break;
            case 2050:
                id = 4;
                break;
            default:
                id = super.resolveId(id, request);
                break;
        }

        return id;
    }
}
