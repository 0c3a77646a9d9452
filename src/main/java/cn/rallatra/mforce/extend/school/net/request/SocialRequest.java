/*
 * Fetches a user's social homepage or one social item by GET and parses both into SocialResponse.
 * SocialParams supplies the user id or the social id for the path, and HttpConnector sends the
 * built spec.
 */
package cn.rallatra.mforce.extend.school.net.request;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.data.SocialResponse;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;

public class SocialRequest extends HttpTask {

    private static final int REQUEST_SOCIAL_HOME = 0;
    private static final int REQUEST_SOCIAL_CELL = 1;

    @Override
    protected final HttpResultCallback buildCallback(int requestId, Request request) {
        switch (requestId) {
            case REQUEST_SOCIAL_HOME:
            case REQUEST_SOCIAL_CELL:
                return new JsonBeanResponseListener(SocialResponse.class);
        }
        // Ids other than 0 and 1 throw IllegalArgumentException.
        throw new IllegalArgumentException();
    }

    @Override
    protected final String buildUrl(int requestId, Request request) {
        // Read without a null check, so null request data throws NullPointerException for both
        // known ids.
        SocialParams socialParams = (SocialParams) request.getData();

        String url = "";
        switch (requestId) {
            case REQUEST_SOCIAL_HOME:
                String userId = socialParams.getUserId();
                // userId u1 gives /rest/social/homepage/u1.json.
                url = ServerUrls.formatApiUrl("/rest/social/homepage/%1$s.json", userId);
                break;
            case REQUEST_SOCIAL_CELL:
                String socialId = socialParams.getSocialId();
                // Only socialId is read here; userId is ignored.
                url = ServerUrls.formatApiUrl("/rest/social/%1$s.json", socialId);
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
            case REQUEST_SOCIAL_HOME:
            case REQUEST_SOCIAL_CELL:
                method = "GET";
                break;
            default:
                // Unknown ids use the HttpTask default method.
                method = super.getMethod(requestId, request);
                break;
        }
        return method;
    }

    @Override
    protected final Result executeHttp(int requestId, Request request,
                                 HttpRequestSpec spec, HttpResultCallback callback) {
        return HttpConnector.sendRequest(spec, callback);
    }

}
