/*
 * Turns ids 0 to 6 into billing REST calls. These are reads by business id, a JSON PUT of business
 * info, a fixed-path read, and a card recharge PUT. Request data must implement BillingParams for
 * ids 0 to 3 and 6, and BillingPayloadHolder for id 4. All four overrides key on the same id, so a
 * new id means extending each switch. Unknown ids use the base URL and entity, are sent as POST,
 * and get a null response class.
 */
package cn.rallatra.mforce.logic.transport;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.data.BillsResp;
import cn.rallatra.mforce.logic.transport.data.BusinessInfoResp;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;

public class BillingTransport extends HttpTask {
    @Override
    protected final String buildUrl(int id, Request request) {
        String url;
        switch (id) {
            case 0:
                // String.format places the business id in the path as given, with no escaping. A
                // null id yields the text "null" in the path.
                url = ServerUrls.formatApiUrl("/rest/boss/bills/%1$s.json", ((BillingParams) request.getData()).getBusinessId());
                break;
            case 1:
                url = ServerUrls.formatApiUrl("/rest/boss/bills_details/%1$s.json", ((BillingParams) request.getData()).getBusinessId());
                break;
            case 2:
                url = ServerUrls.formatApiUrl("/rest/boss/balance/%1$s.json", ((BillingParams) request.getData()).getBusinessId());
                break;
            case 3:
                url = ServerUrls.formatApiUrl("/rest/boss/business_info/%1$s.json", ((BillingParams) request.getData()).getBusinessId());
                break;
            case 4:
                url = ServerUrls.buildUrl("/rest/boss/modify_user_packages.json");
                break;
            case 5:
                url = ServerUrls.buildUrl("/rest/boss/soldalix_info.json");
                break;
            case 6:
                // For example, card "C1" and code "99" give the API base followed by
                // /rest/boss/cardRecharge/C1/99.json. Both getters are read from the same request
                // data.
                url = ServerUrls.formatApiUrl("/rest/boss/cardRecharge/%1$s/%2$s.json", 
                        ((BillingParams) request.getData()).getCardId(), ((BillingParams) request.getData()).getRechargeCode());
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
        case 0:
        case 1:
        case 2:
        case 3:
        case 5:
            method = HttpGet.METHOD_NAME;
            break;
        case 4:
        case 6:
            method = HttpPut.METHOD_NAME;
            break;
        // Unknown ids are forced to POST here rather than deferring to the base class's getMethod.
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
        case 4:
            Object data = request.getData();
            BillingPayloadHolder payload = (BillingPayloadHolder) data;
            // Null data skips the body and falls through to the base entity. A holder whose
            // getPayload returns null would throw at toJson.
            if (payload != null) {
                String jsonString = payload.getPayload().toJson();
                
                try {
                    // The body is the payload's own toJson output, encoded as UTF-8 with an
                    // explicit JSON content type. If the charset is rejected, the stack trace is
                    // printed and the base entity is used instead.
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
        // Ids not listed below keep this null.
        Class<?> responseClass = null;
        switch (id) {
        case 0:
        case 1:
        case 2:
        case 4:
        case 5:
        case 6:
            // Id 3 alone parses into BusinessInfoResp. Every other listed id, including both PUTs,
            // parses into BillsResp.
            responseClass = BillsResp.class;
            break;
        case 3:
            responseClass = BusinessInfoResp.class;
            break;
        }
        return new JsonBeanResponseListener(responseClass);
    }
}
