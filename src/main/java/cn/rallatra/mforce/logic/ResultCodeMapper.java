/*
 * OrgRequest variant that maps a fixed set of event codes to indices 0 to 11 and sends each HTTP
 * request through HttpConnector.sendRequest. Several events share an index, and any event not
 * listed falls back to the parent's mapping.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.transport.OrgRequest;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;

final class ResultCodeMapper extends OrgRequest {

    @Override
    protected final int resolveId(int event, Request request) {
        int result;
        // For example event 772 gives 1 and 777 gives 3; 778 is not listed and goes to
        // super.resolveId.
        switch (event) {
            case 768:
                result = 0;
                break;
            case 769:
            case 772:
            case 773:
                result = 1;
                break;
            case 770:
            case 774:
            case 775:
                result = 2;
                break;
            case 771:
            case 777:
                result = 3;
                break;
            case 776:
                result = 4;
                break;
            case 779:
                result = 5;
                break;
            case 780:
                result = 6;
                break;
            case 781:
                result = 7;
                break;
            case 782:
                result = 8;
                break;
            case 783:
                result = 9;
                break;
            case 784:
                result = 10;
                break;
            case 785:
                result = 11;
                break;
            default:
                result = super.resolveId(event, request);
                break;
        }
        return result;
    }

    @Override
    protected final Result executeHttp(int event, Request request, HttpRequestSpec spec,
            HttpResultCallback task) {
        // The event and request arguments are not used; the spec and callback alone drive the
        // call.
        Result result = HttpConnector.sendRequest(spec, task);
        return result;
    }

}
