/*
 * Builds the HTTP request that fetches a user's changed apps by overriding HttpTask hooks. Each
 * hook switches on the integer request id to pick the URL, the method and the JSON response class.
 * Only id 0 is handled; other ids fall back to the parent's URL and use POST.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.data.UserAppResponse;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;

public class AppListRequestor extends HttpTask {

    @Override
    protected final String buildUrl(int id, Request request) {
        final int ID_GET_CHANGED_APPS = 0;

        String url = null;

        switch (id) {
        case ID_GET_CHANGED_APPS:
            final ChangedAppsScope scope = (ChangedAppsScope) request.getData();
            final String timestamp = scope.getTimestamp();
            // With a timestamp, the user id and the ts parameter are spliced into the single %s
            // slot, so user "u1" and timestamp "t9" give userId=u1&ts=t9. An empty or null
            // timestamp leaves only userId.
            url = !StringUtil.isEmpty(timestamp) ? 
                    ServerUrls.formatApiUrl("/rest/app/listChangedUserApps.json?userId=%s", 
                            String.format("%s&ts=%s", scope.getUserId(), timestamp)) : 
                                ServerUrls.formatApiUrl("/rest/app/listChangedUserApps.json?userId=%s", scope.getUserId());
            break;
        default:
            url = super.buildUrl(id, request);
            break;
        }

        return url;
    }

    @Override
    protected final String getMethod(int id, Request request) {
        final int ID_GET_CHANGED_APPS = 0;

        String method = null;
        switch (id) {
        case ID_GET_CHANGED_APPS:        
            method = "GET";
            break;

        default:
            method = "POST";
            break;
        }

        return method;
    }

    @Override
    protected final HttpResultCallback buildCallback(int id, Request request) {
        // Must equal the constant of the same name in buildUrl and getMethod, because each method
        // declares it separately.
        final int ID_GET_CHANGED_APPS = 0;
        
        Class<?> clazz = null;
        switch (id) {
        case ID_GET_CHANGED_APPS:
            clazz = UserAppResponse.class;
            break;

        default:
            break;
        }

        final HttpResultCallback callback = new JsonBeanResponseListener(clazz);
        return callback;
    }

}
