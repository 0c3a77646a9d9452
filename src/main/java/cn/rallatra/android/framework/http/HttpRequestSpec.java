/*
 * A read-only view of an HTTP request, which HttpConnector turns into an Apache request.
 */
package cn.rallatra.android.framework.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public interface HttpRequestSpec {
	
	String getUrl();
	
	String getMethod();
	
	Header[] getHeaders();
	
	HttpEntity getEntity();
	
}
