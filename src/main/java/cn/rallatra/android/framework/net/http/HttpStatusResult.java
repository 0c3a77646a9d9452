package cn.rallatra.android.framework.net.http;

/**
 * A result that carries the HTTP status code of the response (-1 when none arrived).
 */
public interface HttpStatusResult {

	/**
	 * Check for -1 before testing ranges such as 2xx, since no response arrived then.
	 */
	int getHttpStatus();
}
