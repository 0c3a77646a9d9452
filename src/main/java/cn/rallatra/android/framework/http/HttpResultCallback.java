/*
 * Receives an HttpResult on the thread that ran the request.
 */
package cn.rallatra.android.framework.http;

public interface HttpResultCallback {
	
	void onResult(HttpResult result);
	
}
