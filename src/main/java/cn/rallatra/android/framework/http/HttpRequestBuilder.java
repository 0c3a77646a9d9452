/*
 * A request spec that also carries the callback HttpTask hands to HttpConnector; the protected
 * constructor limits creation to this package.
 */
package cn.rallatra.android.framework.http;

public final class HttpRequestBuilder extends HttpRequestInfo {
	
	protected HttpRequestBuilder() {}
	
	private HttpResultCallback callback;
	
	public final void setCallback(HttpResultCallback callback) {
		this.callback = callback;
	}
	
	public final HttpResultCallback getCallback() {
		return callback;
	}
	
}
