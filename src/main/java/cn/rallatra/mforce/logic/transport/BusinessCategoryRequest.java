/*
 * Sends business category create, modify and delete calls by mapping an integer event code to a
 * URL, an HTTP verb, a request body and a response parser. Event 0 posts, 1 puts and 2 deletes.
 * For any other code, the URL, verb and body overrides defer to the HttpTask base. The request
 * data type depends on the event: CategoryEntryParams for 0 and 1, CategoryKeyParams for 2.
 */
package cn.rallatra.mforce.logic.transport;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.data.OrgNode;
import cn.rallatra.mforce.logic.transport.data.RowsHolder;
import cn.rallatra.mforce.logic.transport.data.RowsResp;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;
import cn.rallatra.mforce.utils.GsonHolder;

/**
 * Adjunct to send business data category request to server.
 * <p>
 * This adjunct can adapt following scenes to communication with server:<br>
 * 1. Create category.<br>
 * 2. Modify category.<br>
 * 3. Delete category.<br>
 */
public class BusinessCategoryRequest extends HttpTask {

    @Override
    protected final String buildUrl(int event, Request request) {
        switch (event) {
            case 0: // add
                return ServerUrls.buildUrl("/rest/businessData/category/add.json");
            case 1: // modify
            	return ServerUrls.buildUrl("/rest/businessData/category/modify.json");
            case 2: // delete
            {
            	// Any other data type throws ClassCastException and null data throws
            	// NullPointerException; for parentId "p1" and categoryId "c9" the path ends in
            	// /delete/p1/c9.json.
            	CategoryKeyParams params = (CategoryKeyParams) request.getData();
            	
            	return String.format(ServerUrls.buildUrl("/rest/businessData/category/delete/%1$s/%2$s.json"), //
            	        params.getParentId(), params.getCategoryId());
            }
            default:
                return super.buildUrl(event, request);
        }
    }

    @Override
    protected final String getMethod(int event, Request request) {
        switch (event) {
            case 0:
                return "POST";
            case 1:
                return "PUT";
            case 2:
            	return "DELETE";
            default:
                return super.getMethod(event, request);
        }
    }

    @Override
    protected final HttpEntity buildEntity(int event, Request request) {
        switch (event) {
        	case 0:
        	case 1:
        	{
        	    // A null data object skips the body and drops into the base entity; otherwise the
        	    // single category is wrapped in a one-element rows array.
        	    CategoryEntryParams params = (CategoryEntryParams) request.getData();
        	    
        	    if (params != null) {
            	    RowsHolder rows = new RowsHolder();
            	    rows.setRows(new OrgNode[] { params.getCategory() });
            	    
                    String json = GsonHolder.getGsonExcludeStatic().toJson(rows);
            	    
    	            try {
                        StringEntity entity = new StringEntity(json, "UTF-8");
                        entity.setContentType("application/json; charset=utf-8");
                        return entity;
                    } catch (java.nio.charset.UnsupportedCharsetException e) {
                        // If the charset is refused, the exception is only printed and control
                        // falls through to the base class entity.
                        e.printStackTrace();
                    }
        	    }
        	    // falls through to the default entity
        	}
            default:
            	return super.buildEntity(event, request);
        }
    }
	
    @Override
    protected final HttpResultCallback buildCallback(int event, Request request) {
        // Delete also expects a RowsResp; any other event leaves beanType null and still gets a
        // JsonBeanResponseListener.
        Class<?> beanType = null;
        switch (event) {
            case 0:
            case 1:
            case 2:
                beanType = RowsResp.class;
                break;
            default:
                break;
            
        }

        return new JsonBeanResponseListener(beanType);
    }
}
