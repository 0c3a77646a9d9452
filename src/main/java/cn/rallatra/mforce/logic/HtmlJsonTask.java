/*
 * Fetches page metadata for one URL on a background thread. It reads the UrlRequest carried by the
 * Request and sends a GET to the server's html.json endpoint. The reply is parsed into an
 * HtmlResponse, and the HttpResult goes to the request's callback before it is returned.
 */
package cn.rallatra.mforce.logic;

import android.net.Uri;

import cn.rallatra.android.framework.http.HttpConnector;
import cn.rallatra.android.framework.http.HttpRequestInfo;
import cn.rallatra.android.framework.http.HttpResult;
import cn.rallatra.data.Request;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.logic.transport.data.HtmlResponse;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;
import cn.rallatra.mforce.utils.ParallelAsyncTask;

final class HtmlJsonTask extends ParallelAsyncTask {
    public HtmlJsonTask() {}

    @Override
    protected final Object doInBackground(Object[] params) {
        // The params array must really be a Request[] whose first element carries a UrlRequest, or
        // the casts throw ClassCastException.
        Request httpReq = ((Request[])params)[0];
        
        UrlRequest urlReq = (UrlRequest)httpReq.getData();
        HttpRequestInfo reqInfo = new HttpRequestInfo();
        // The target URL is percent-encoded so that it stays one query parameter value.
        reqInfo.setUrl(ServerUrls.formatUrl("/html.json?url=%1$s", Uri.encode(urlReq.getUrl())));
        reqInfo.setMethod("GET");
        
        JsonBeanResponseListener listener = new JsonBeanResponseListener(HtmlResponse.class);
        HttpResult result = cn.rallatra.mforce.logic.transport.http.HttpConnector.sendRequestWithClient(HttpConnector.createClient(), reqInfo, listener, true);
        result.setRequest(httpReq);
        
        // The callback runs on this background thread, with the request attached to the result so
        // the receiver can tell which URL it is about.
        ResultCallback callback = httpReq.getCallback();
        if (callback != null) {
            callback.onResult(result);
        }
        
        return result;
    }
}
