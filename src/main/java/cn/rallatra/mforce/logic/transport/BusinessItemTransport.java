/*
 * Handles two item calls: id 0 POSTs an item as JSON to a business's items URL, and id 1 DELETEs
 * an item by its id. The request data must be a BusinessItemParams for id 0 and a
 * BusinessItemIdHolder for id 1. Both responses parse as ItemResp. Other ids defer to the base
 * class for URL, method and entity, and get a null response class.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.data.ItemResp;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class BusinessItemTransport extends HttpTask {
    @Override
    protected final String buildUrl(int id, Request request) {
        String url;
        switch (id) {
            case 0:
                // The path is formatted first and then prefixed by buildUrl, so only the path, not
                // the server base, passes through String.format.
                url = ServerUrls.buildUrl(String.format("/rest/businessData/%1$s/items.json", ((BusinessItemParams) request.getData()).getBusinessId()));
                break;
            case 1:
                url = ServerUrls.buildUrl(String.format("/rest/businessData/item/delete/%1$s.json", ((BusinessItemIdHolder) request.getData()).getItemId()));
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
            method = HttpDelete.METHOD_NAME;
            break;
        case 0:
            method = HttpPost.METHOD_NAME;
            break;
        default:
            method = super.getMethod(id, request);
            break;
        }
        return method;
    }

    @Override
    protected final HttpEntity buildEntity(int id, Request request) {
        HttpEntity entity;
        switch (id) {
        case 0:
            Object data = request.getData();
            BusinessItemParams payload = (BusinessItemParams) data;
            // Null data falls through to the base entity. An item of null from getItemData would
            // throw at toJson.
            if (payload != null) {
                ItemResp itemData = payload.getItemData();
                String jsonString = itemData.toJson();

                try {
                    // The item's own toJson output is sent as UTF-8 with a JSON content type. If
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
    protected final HttpResultCallback buildCallback(int id, Request request) {
        Class<?> responseClass = null;
        switch (id) {
        case 0:
        case 1:
            responseClass = ItemResp.class;
        }
        return new JsonBeanResponseListener(responseClass);
    }
}
