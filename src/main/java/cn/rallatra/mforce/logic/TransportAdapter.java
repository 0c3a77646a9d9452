package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.transport.AppListTransport;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;

/**
 * Transport of AppMenuManager: maps its request ids onto AppListTransport's indices and sends
 * every request through HttpConnector. 2310 (menu list, AccountInfo data) is the app list, 2308
 * and 2309 are the two message lists (the active ones, then all).
 */
final class TransportAdapter extends AppListTransport {

    TransportAdapter() {
    }

    @Override
    protected int resolveId(int requestId, Request request) {
        switch (requestId) {
            case 2310:
                return 1;
            case 2308:
                return 3;
            case 2309:
                return 4;
        }
        return super.resolveId(requestId, request);
    }

    @Override
    protected Result executeHttp(int id, Request request, HttpRequestSpec spec,
            HttpResultCallback callback) {
        return HttpConnector.sendRequest(spec, callback);
    }
}
