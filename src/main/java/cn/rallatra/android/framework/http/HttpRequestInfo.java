/*
 * A mutable holder for the URL, method, headers and body that meets HttpRequestSpec. Every field
 * starts null, and the setters store references as given, so later changes to the headers array
 * change what is sent. A null method makes HttpConnector report status -2.
 */
package cn.rallatra.android.framework.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpRequestInfo implements HttpRequestSpec {
	
	private String url;
	
	private String method;
	
	private HttpEntity entity;
	
	private Header[] headers;
	
	@Override
	public final String getUrl() {
		return url;
	}
	
	@Override
	public final String getMethod() {
		return method;
	}
	
	@Override
	public final Header[] getHeaders() {
		return headers;
	}
	
	@Override
	public final HttpEntity getEntity() {
		return entity;
	}
	
	public final void setUrl(String url) {
		this.url = url;
	}
	
	public final void setMethod(String method) {
		this.method = method;
	}
	
	public final void setHeaders(Header[] headers) {
		this.headers = headers;
	}
	
	public final void setEntity(HttpEntity entity) {
		this.entity = entity;
	}
	
}
