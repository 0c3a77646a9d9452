/*
 * Maps ids 0 to 3 onto business-data node calls: list a business's nodes, modify a node, delete
 * one and fetch one. Ids 0 and 1 expect BusinessDataParams and send the node data, serialized by a
 * Gson instance, as a JSON body. Ids 2 and 3 expect BusinessNodeIdHolder and carry only the node
 * id in the path. Each of the four parses NodeResp. Other ids are sent as POST with the base URL
 * and entity and a null response class.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;
import cn.rallatra.mforce.logic.transport.data.NodeResp;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;
import cn.rallatra.mforce.utils.GsonHolder;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

public class BusinessDataTransport extends HttpTask {

    @Override
    protected final String buildUrl(int id, Request request) {
        String url;
        switch (id) {
            case 0:
                url = ServerUrls.formatApiUrl("/rest/businessData/%1$s/nodes.json",
                        ((BusinessDataParams) request.getData()).getBusinessId());
                break;
            case 1:
                url = ServerUrls.buildUrl("/rest/businessData/modify.json");
                break;
            case 2:
                url = ServerUrls.formatApiUrl("/rest/businessData/delete/%1$s.json",
                        ((BusinessNodeIdHolder) request.getData()).getNodeId());
                break;
            case 3:
                url = ServerUrls.formatApiUrl("/rest/businessData/node/%1$s.json",
                        ((BusinessNodeIdHolder) request.getData()).getNodeId());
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
                method = HttpPut.METHOD_NAME;
                break;
            case 2:
                method = HttpDelete.METHOD_NAME;
                break;
            case 3:
                method = HttpGet.METHOD_NAME;
                break;
            // Id 0, the node listing, reaches POST through this default branch, together with
            // every unknown id.
            default:
                method = HttpPost.METHOD_NAME;
                break;
        }
        return method;
    }

    @Override
    protected final HttpEntity buildEntity(int id, Request request) {
        HttpEntity entity;
        switch (id) {
            case 0:
            case 1:
                // Id 0 also sends the node data as a body, even though its URL already carries the
                // business id.
                Object data = request.getData();
                BusinessDataParams payload = (BusinessDataParams) data;
                if (payload != null) {
                    NodeInfoHolder businessData = payload.getBusinessData();
                    // The Gson instance from GsonHolder.getGsonExcludeStatic serializes the
                    // holder. Null node data serializes to the JSON text null rather than failing.
                    String businessDataJson = GsonHolder.getGsonExcludeStatic().toJson(businessData);

                    try {
                        // The body is sent as UTF-8 with a JSON content type. If the charset is
                        // rejected, the trace is printed and the base entity is used.
                        entity = new StringEntity(businessDataJson, "UTF-8");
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
    protected final HttpResultCallback buildCallback(int id, Request request) {
        Class<?> responseClass = null;
        switch (id) {
            case 0:
            case 1:
            case 2:
            case 3:
                // This is the last case, so no break is needed. Ids outside 0 to 3 keep a null
                // response class.
                responseClass = NodeResp.class;
        }
        return new JsonBeanResponseListener(responseClass);
    }
}
