/*
 * Builds an HTTP call from overridable hooks and sends it through HttpConnector on each execution.
 * Subclasses must override buildUrl and may override the method (POST by default), headers, body
 * and callback. Each hook receives the resolved id and the request.
 */
package cn.rallatra.android.framework.http;

import cn.rallatra.android.framework.async.AsyncTaskExecutor;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public abstract class HttpTask extends AsyncTaskExecutor {
	
	@Override
	protected final Result doExecute(int id, Request request) {
		HttpRequestBuilder httpRequest = new HttpRequestBuilder();
		httpRequest.setUrl(buildUrl(id, request));
		httpRequest.setMethod(getMethod(id, request));
		httpRequest.setHeaders(buildHeaders(id, request));
		httpRequest.setEntity(buildEntity(id, request));
		httpRequest.setCallback(buildCallback(id, request));
		// The returned HttpResult becomes the Result that ExecutorBase passes to the request's
		// callback, after any HttpResultCallback has already run.
		return executeHttp(id, request, httpRequest, httpRequest.getCallback());
	}
	
	protected String buildUrl(int id, Request request) {
		// Without an override this throws, and executeSafely turns that into a status 0 Result.
		throw new UnsupportedOperationException();
	}
	
	protected String getMethod(int id, Request request) {
		return "POST";
	}
	
	protected Header[] buildHeaders(int id, Request request) {
		return null;
	}
	
	protected HttpEntity buildEntity(int id, Request request) {
		return null;
	}
	
	protected HttpResultCallback buildCallback(int id, Request request) {
		return null;
	}
	
	protected Result executeHttp(int id, Request request, HttpRequestSpec httpRequest, HttpResultCallback callback) {
		return HttpConnector.execute(httpRequest, callback);
	}
	
}
