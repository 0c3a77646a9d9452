/*
 * Fetches organisation activity for a user or a company, and a user's vcard, all by GET and all
 * parsed into ContactActiveResp. OrgParams from the request data supplies the ids for each URL
 * path, and HttpConnector sends the built spec.
 */
package cn.rallatra.mforce.extend.school.net.request;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.data.ContactActiveResp;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;

public class OrgActiveRequest extends HttpTask {

    private static final int REQUEST_CONTACT_ACTIVE = 1;
    private static final int REQUEST_SCHOOL_ACTIVE = 2;
    private static final int REQUEST_CONTACT_VCARD = 3;

    @Override
    protected final HttpResultCallback buildCallback(int requestId, Request request) {
        switch (requestId) {
            case REQUEST_SCHOOL_ACTIVE:
            case REQUEST_CONTACT_ACTIVE:
            case REQUEST_CONTACT_VCARD:
                // The vcard answer is read into the same ContactActiveResp type as the activity
                // answers.
                return new JsonBeanResponseListener(ContactActiveResp.class);
        }
        // Unknown ids throw IllegalArgumentException.
        throw new IllegalArgumentException();
    }

    @Override
    protected final String buildUrl(int requestId, Request request) {
        OrgParams params = (OrgParams) request.getData();

        String url = "";
        if (params == null) {
            // Null params give an empty URL for every id.
            return url;
        }
        switch (requestId) {
            case REQUEST_CONTACT_ACTIVE:
                String companyId = params.getCompanyId();
                String userId = params.getUserId();
                // companyId 7 and userId 42 give /rest/org/active/7/42.json.
                url = ServerUrls.formatApiUrl("/rest/org/active/%1$s/%2$s.json", companyId, userId);
                break;
            case REQUEST_SCHOOL_ACTIVE:
                // companyId and userId are declared in the first case. Later cases share the
                // switch scope but must assign them again, because the first case's initialisers
                // do not run for them.
                companyId = params.getCompanyId();
                url = ServerUrls.formatApiUrl("/rest/org/active/company/%1$s.json", companyId);
                break;
            case REQUEST_CONTACT_VCARD:
                userId = params.getUserId();
                // Only userId is used; companyId is not read for vcards.
                url = ServerUrls.formatApiUrl("/rest/org/vcard/%s.json",
                        userId);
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
            case REQUEST_SCHOOL_ACTIVE:
            case REQUEST_CONTACT_ACTIVE:
            case REQUEST_CONTACT_VCARD:
                method = "GET";
                break;
            default:
                // Other ids fall back to the HttpTask default method.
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
