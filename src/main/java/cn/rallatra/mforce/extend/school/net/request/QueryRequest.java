/*
 * Issues two GET calls: a named query in API version one or two, parsed into MsgListResp, and the
 * company app list, parsed into AppMenuResp. The request data is QueryParams or AppListParams
 * according to the id, and an empty timestamp leaves the timestamp parameter out of the URL.
 */
package cn.rallatra.mforce.extend.school.net.request;

import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.extend.school.data.AppMenuResp;
import cn.rallatra.mforce.extend.school.data.MsgListResp;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;
import cn.rallatra.mforce.logic.transport.http.JsonMessageResponseListener;

public class QueryRequest extends HttpTask {
    private static final int REQUEST_QUERY_API = 1;
    private static final int REQUEST_APP_LIST = 2;

    @Override
    protected final HttpResultCallback buildCallback(int requestId, Request request) {
        // Null for unknown ids, which then reach the listener without a class.
        Class<?> responseClass = null;
        switch (requestId) {
            case REQUEST_APP_LIST:
                responseClass = AppMenuResp.class;
                break;
            case REQUEST_QUERY_API:
                QueryParams params = (QueryParams) request
                        .getData();
                // Version-one answers go through JsonMessageResponseListener and version-two
                // answers through JsonBeanResponseListener, both targeting MsgListResp.
                if (!params.isVersionOne()) {
                    responseClass = MsgListResp.class;
                } else {
                    return new JsonMessageResponseListener(MsgListResp.class);
                }
                break;
        }
        return new JsonBeanResponseListener(responseClass);
    }

    @Override
    protected final String buildUrl(int requestId, Request request) {
        String url;
        switch (requestId) {
            case REQUEST_QUERY_API:
                QueryParams params = (QueryParams) request
                        .getData();
                String api = params.getQueryName();
                String timestamp = params.getTimestamp();
                String format;
                if (params.isVersionOne()) {
                    format = "/service/v1/query/%s.json";
                } else {
                    format = "/service/v2/query/%s.json";
                }
                // The placeholder is added only when there is a timestamp, so the argument count
                // always matches the format. The name notice with timestamp 123 in version two
                // gives /service/v2/query/notice.json?timestamp=123.
                if (!StringUtil.isEmpty(timestamp)) {
                    format += "?timestamp=%s";
                    url = ServerUrls.formatApiUrl(format, api, timestamp);
                } else {
                    url = ServerUrls.formatApiUrl(format, api);
                }
                break;
            case REQUEST_APP_LIST:
                AppListParams appListParams = (AppListParams) request
                        .getData();
                String companyId = appListParams.getCompanyId();
                timestamp = appListParams.getTimestamp();
                // Uses positional %1$s and %2$s. companyId 5 alone gives
                // /service/app/list.json?companyId=5, and timestamp 9 adds &timestamp=9.
                format = "/service/app/list.json?companyId=%1$s";
                if (!StringUtil.isEmpty(timestamp)) {
                    format += "&timestamp=%2$s";
                    url = ServerUrls.formatApiUrl(format, companyId, timestamp);
                } else {
                    url = ServerUrls.formatApiUrl(format, companyId);
                }
                break;
            default:
                url = super.buildUrl(requestId, request);
                break;
        }
        return url;
    }

    @Override
    protected final String getMethod(int requestId, Request request) {
        String method;
        switch (requestId) {
            case REQUEST_APP_LIST:
            case REQUEST_QUERY_API:
                // Both ids use GET, with their parameters only in the URL.
                method = "GET";
                break;
            default:
                method = super.getMethod(requestId, request);
                break;
        }
        return method;
    }
}
