/*
 * Checks for an app version update with a GET (event 0) and posts an error report (event 1), each
 * to a fixed URL from ServerUrls. URL and callback must agree on the event code; the body comes
 * from the base class because no entity override exists here.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;

/**
 * Check version update.
 */
public class CheckVersionUpdateRequest extends HttpTask {

    @Override
    protected final String buildUrl(int event, Request request) {
        // Codes other than 0 and 1 defer to the base URL.
        switch (event) {
            case 0: // version check
                return ServerUrls.versionCheckUrl;
            case 1: // error report
                return ServerUrls.errorReportUrl;
            default:
                return super.buildUrl(event, request);
        }
    }

    @Override
    protected final String getMethod(int event, Request request) {
        // Only event 0 is GET; every other code, including the ones buildCallback rejects with
        // IllegalArgumentException, maps to POST.
        switch (event) {
            case 0:
                return "GET";
            default:
                return "POST";
        }
    }

    /**
     * Event 0 has a typed response and the error report a generic one. Any other event throws
     * IllegalArgumentException.
     */
    @Override
    protected final HttpResultCallback buildCallback(int event, Request request) {
        Class<?> beanType = null;
        switch (event) {
            case 0:
                beanType = CheckVersionUpdateResp.class;
                break;
            case 1:
                beanType = Object.class;
                break;
            default:
                throw new IllegalArgumentException();
        }

        return new JsonBeanResponseListener(beanType);
    }
}
