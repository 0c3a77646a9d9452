/*
 * Maps four numeric request ids onto app-list and message-list endpoints, all fetched with GET and
 * parsed as JSON beans. The three overrides are keyed by the same id, so a new id has to be added
 * to each switch. Any other id takes its URL and method from the base class, but buildCallback
 * then hands the listener a null response class.
 */
package cn.rallatra.mforce.logic.transport;

import org.apache.http.client.methods.HttpGet;

import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.extend.school.data.AppMenuResp;
import cn.rallatra.mforce.extend.school.data.MsgListResp;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;

public class AppListTransport extends HttpTask {

    @Override
    protected final String buildUrl(int id, Request request) {
        String url;
        switch (id) {
            case 1:
                // Id 1 expects the request data to be a SessionInfo2. Any other type throws
                // ClassCastException here, and null data throws NullPointerException at getKey.
                SessionInfo2 sessionInfo = (SessionInfo2) request.getData();
                String session = sessionInfo.getKey();
                // A non-empty key selects the incremental listChanged query, with the key as its
                // ts parameter. A null or empty key falls back to the full list, keyed by
                // getSecret as companyId. For example, key "42" gives the API base followed by
                // /service/app/listChanged.json?ts=42.
                if (!StringUtil.isEmpty(session)) {
                    url = ServerUrls.formatApiUrl("/service/app/listChanged.json?ts=%1$s", session);
                }
                else {
                    url = ServerUrls.formatApiUrl("/service/app/list.json?companyId=%1$s", sessionInfo.getSecret());
                }
                break;
            case 2:
                url = ServerUrls.buildUrl("/service/app/listAll.json");
                break;
            case 3:
                url = ServerUrls.buildUrl("/service/app/message/list.json?status=1");
                break;
            case 4:
                url = ServerUrls.buildUrl("/service/app/message/list.json");
                break;
            default:
                url = super.buildUrl(id, request);
        }
        return url;
    }

    @Override
    protected final String getMethod(int id, Request request) {
        String method;
        switch (id) {
            case 1:
            case 2:
            case 3:
            case 4:
                method = HttpGet.METHOD_NAME;
                break;
            default:
                method = super.getMethod(id, request);
        }
        return method;
    }

    @Override
    protected final HttpResultCallback buildCallback(int id, Request request) {
        // Ids outside 1 to 4 leave this null, so the listener is built without a target class.
        Class<?> responseClass = null;
        switch (id) {
            case 1:
            case 2:
                responseClass = AppMenuResp.class;
                break;
            case 3:
            case 4:
                responseClass = MsgListResp.class;
                break;
        }
        return new JsonBeanResponseListener(responseClass);
    }
}
