/*
 * The result of one HTTP call. The inherited status holds HttpConnector's outcome code, httpStatus
 * holds the server's code, and response holds the raw HttpResponse, whose body HttpConnector does
 * not read. requestSpec is set only while the callback runs.
 */
package cn.rallatra.android.framework.http;

import cn.rallatra.data.Result;

import org.apache.http.HttpResponse;

public final class HttpResult extends Result implements cn.rallatra.android.framework.net.http.HttpStatusResult {
	
	private int httpStatus;
	
	private HttpResponse response;
	
	private HttpRequestSpec requestSpec;
	
	public final int getHttpStatus() {
		return httpStatus;
	}
	
	public final void setHttpStatus(int hstatus) {
		httpStatus = hstatus;
	}
	
	public final void setRequestSpec(HttpRequestSpec requestSpec) {
		this.requestSpec = requestSpec;
	}
	
	public final void setResponse(HttpResponse response) {
		this.response = response;
	}
	
	public final HttpResponse getResponse() {
		return response;
	}
	
	public final HttpRequestSpec getRequestSpec() {
		return requestSpec;
	}
	
}
