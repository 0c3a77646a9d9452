/*
 * Builds shuttle certificate calls for ids 1 to 5. These query a parent for a child, list a
 * parent's certificates, check one certificate, add one with a JSON POST, and check whether a
 * child has left. Request data is a ShuttleIdHolder for ids 1, 2 and 5, a CertificateIdHolder for
 * id 3, and a PayloadHolder for id 4. Each of the five parses ParentInfoResp; other ids use the
 * base URL, method and entity with a null response class.
 */
package cn.rallatra.mforce.logic.transport;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.data.ParentInfoResp;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;

public class CertificateTransport extends HttpTask {
    @Override
    protected final String buildUrl(int id, Request request) {
        switch (id) {
        case 1:
            ShuttleIdHolder shuttleIdHolder = (ShuttleIdHolder) request.getData();
            // For ids 1 and 2, null data falls back to the base URL instead of failing. Ids 3 and
            // 5 have no such check and throw on null data. For example, parent "p1" and child "c2"
            // give the API base followed by /rest/shuttle/queryParentById/p1/c2.json.
            return shuttleIdHolder == null ? super.buildUrl(id, request)
                    : ServerUrls.formatApiUrl("/rest/shuttle/queryParentById/%1$s/%2$s.json",
                            shuttleIdHolder.getParentId(), shuttleIdHolder.getChildId());
        case 2:
            // This reuses the variable declared under case 1, because all cases of a switch share
            // one scope.
            shuttleIdHolder = (ShuttleIdHolder) request.getData();
            return shuttleIdHolder == null ? super.buildUrl(id, request)
                    : ServerUrls.formatApiUrl("/rest/shuttle/getCertificateList/%1$s.json",
                            shuttleIdHolder.getParentId());
        case 3:
            CertificateIdHolder certificateIdHolder = (CertificateIdHolder) request.getData();
            return ServerUrls.formatApiUrl("/rest/shuttle/checkCertificate/%1$s.json",
                    certificateIdHolder.getCertificateId());
        case 4:
            return ServerUrls.buildUrl("/rest/shuttle/addCertificate.json");
        case 5:
            return ServerUrls.formatApiUrl("/rest/shuttle/checkIsLeaved/%1$s.json",
                    ((ShuttleIdHolder) request.getData()).getChildId());
        }
        return super.buildUrl(id, request);
    }

    @Override
    protected final HttpEntity buildEntity(int id, Request request) {
        HttpEntity entity;
        switch (id) {
        case 4:
            Object data = request.getData();
            PayloadHolder payload = (PayloadHolder) data;
            // Null data falls through to the base entity rather than sending an empty body.
            if (payload != null) {
                String jsonString = payload.getPayload().toJson();

                try {
                    // The payload's toJson output is sent as UTF-8 with a JSON content type. If
                    // the charset is rejected, the trace is printed and the base entity is used.
                    entity = new StringEntity(jsonString, "UTF-8");
                    ((StringEntity) entity).setContentType("application/json; charset=utf-8");

                    return entity;
                } catch (java.nio.charset.UnsupportedCharsetException e) {
                    e.printStackTrace();
                }
            }
            break;
        }

        entity = super.buildEntity(id, request);

        return entity;
    }

    @Override
    protected final String getMethod(int id, Request request) {
        String method;

        switch (id) {
        case 1:
        case 2:
        case 3:
        case 5:
            method = HttpGet.METHOD_NAME;
            break;
        case 4:
            method = HttpPost.METHOD_NAME;
            break;
        default:
            method = super.getMethod(id, request);
            break;
        }

        return method;
    }

    @Override
    protected final HttpResultCallback buildCallback(int id, Request request) {
        // Ids outside 1 to 5 leave this null for the listener.
        Class<?> clazz = null;
        switch (id) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            clazz = ParentInfoResp.class;
            break;
        }

        return new JsonBeanResponseListener(clazz);
    }
}
