package cn.rallatra.android.framework.net.http;

import org.apache.http.client.HttpClient;

import cn.rallatra.android.framework.http.HttpConnector;

/**
 * A new HTTP client with the connector's settings (timeouts, user agent) for each call.
 */
public final class HttpClientFactory {

	/**
	 * No instances are made; callers use the static method only.
	 */
	private HttpClientFactory() {
	}

	public static HttpClient createClient() {
		return HttpConnector.createClient();
	}
}
