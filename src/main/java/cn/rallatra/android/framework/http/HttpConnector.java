/*
 * Performs blocking HTTP calls with Apache HttpClient. execute builds a client from the static
 * timeouts and user agent, creates a method-specific request, copies headers and body onto it, and
 * sends it, recording the outcome as a status code in an HttpResult. Each call takes a new id from
 * a shared counter and stores it in a thread-local, so log lines from the same thread can be
 * matched. Headers added through addHeader go on every later request. Callbacks run on the calling
 * thread before the result is returned.
 */
package cn.rallatra.android.framework.http;

import cn.rallatra.android.DebugMode;
import cn.rallatra.android.framework.util.LogUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpConnector {

	/**
	 * A new client is built for every call. execute passes retry as false, so it never repeats a
	 * failed attempt.
	 */
	public static HttpResult execute(HttpRequestSpec request, HttpResultCallback callback) {
		HttpClient client = createClient();
		return executeWithClient(client, request, callback);
	}
	
	private static HttpResult executeWithClient(HttpClient client, HttpRequestSpec request,
			HttpResultCallback callback) {
		// The id is set before any logging, so prepareRequest and executeWithRetry read the same
		// value from the thread-local; for example, the third request overall logs as (3).
		requestId.set(reqIdCounter.incrementAndGet());
		Integer reqid = requestId.get();
		HttpResult result = new HttpResult();
		try {
			String url = request.getUrl();
			String method = request.getMethod();
			LogUtil.info("HttpConn", String.format("%s %s(%d)", method, url, reqid));
			HttpUriRequest httpUriRequest = null;
			// An unknown or null method, or a URL the request constructors reject, throws here and
			// leaves httpUriRequest null; that gives status -2 with no network call and no
			// callback.
			try {
				httpUriRequest = createRequest(url, method);
			} catch (Exception e) {
				LogUtil.error(ERRTAG, String.format("Init httpUriRequest error, URI: %s(%d)", url, reqid), e);
			}
			if (httpUriRequest == null) {
				result.setStatus(-2);
			} else {
				// 准备HttpRequest
				prepareRequest(request, httpUriRequest);
				// 执行Request
				executeWithRetry(client, request, httpUriRequest, result, callback, false);
			}
		} catch (RuntimeException e) {
			// Any runtime failure during preparation or sending, including one thrown by the
			// callback, ends with status 0; a status already set by executeWithRetry is
			// overwritten.
			LogUtil.error(ERRTAG, String.format("Connect error(%d)", reqid), e);
			result.setStatus(0);
		}
		return result;
	}
	
	/**
	 * Returns the id last set on this thread, or null if this thread has not started a request.
	 */
	public static Integer currentRequestId() {
		return requestId.get();
	}
	
	/**
	 * Lets callers that use executeWithRetry directly give their call a fresh id; it advances the
	 * same counter as execute.
	 */
	public static Integer nextRequestId() {
		requestId.set(reqIdCounter.incrementAndGet());
		return requestId.get();
	}
	
	/**
	 * Sends the request once, or twice when retry is true and the first attempt fails with a
	 * refused connection, a connect timeout, a reset by peer or no route to host. The loop repeats
	 * only through continue, and retry is cleared first, so there is at most one repeat. Status
	 * codes: 1 for any HTTP response, -1 for refused or unreachable, -3 for a connect timeout, -4
	 * for a read timeout, and -5 for other socket or IO errors.
	 */
	public static void executeWithRetry(HttpClient client, HttpRequestSpec request,
			HttpUriRequest httpUriRequest, HttpResult result, HttpResultCallback callback, boolean retry) {
		while (true) {
			String url = request.getUrl();
			Integer reqid = requestId.get();
			try {
				// A null client is replaced by one built from the static settings; a repeat
				// attempt reuses the client from the first attempt.
				if (client == null) {
					client = createClient();
				}
				HttpResponse response = client.execute(httpUriRequest);
				// httpStatus stays -1 when the response or its status line is missing.
				int code = -1;
				if (response != null) {
					StatusLine statusLine = response.getStatusLine();
					if (statusLine != null) {
						code = statusLine.getStatusCode();
					}
				}
				if (reqid != null) {
					LogUtil.info(TAG, String.format("Response-Code(%d): %d, URI: %s", reqid, code, url));
				} else {
					LogUtil.info(TAG, String.format("Response-Code: %d, URI: %s", code, url));
				}
				// Status 1 means a response arrived, whatever its code: a 404 gives status 1 with
				// httpStatus 404. On failure, httpStatus and response are left untouched.
				result.setStatus(1);
				result.setHttpStatus(code);
				result.setResponse(response);
			} catch (ConnectException e) {
				if (reqid != null) {
					LogUtil.error(ERRTAG, String.format("Execute http request error, URI: %s(%d)", url, reqid), e);
				} else {
					LogUtil.error(ERRTAG, String.format("Execute http request error, URI: %s", url), e);
				}
				String msg = e.getMessage();
				// Only a refusal message is repeated; other connect failures, or a second refusal,
				// give -1.
				if (msg != null && msg.contains("refused") && retry) {
					retry = false;
					continue;
				}
				result.setStatus(-1);
			} catch (ConnectTimeoutException e) {
				if (reqid != null) {
					LogUtil.error(ERRTAG, String.format("Execute http request error, URI: %s(%d)", url, reqid), e);
				} else {
					LogUtil.error(ERRTAG, String.format("Execute http request error, URI: %s", url), e);
				}
				// A connect timeout is repeated once when retry is set, whatever its message; a
				// second timeout gives -3.
				if (retry) {
					retry = false;
					continue;
				}
				result.setStatus(-3);
			} catch (SocketTimeoutException e) {
				if (reqid != null) {
					LogUtil.error(ERRTAG, String.format("Execute http request error, URI: %s(%d)", url, reqid), e);
				} else {
					LogUtil.error(ERRTAG, String.format("Execute http request error, URI: %s", url), e);
				}
				// Read timeouts are never repeated.
				result.setStatus(-4);
			} catch (SocketException e) {
				if (reqid != null) {
					LogUtil.error(ERRTAG, String.format("Execute http request error, URI: %s(%d)", url, reqid), e);
				} else {
					LogUtil.error(ERRTAG, String.format("Execute http request error, URI: %s", url), e);
				}
				String msg = e.getMessage();
				// The message text picks the outcome: "unreachable" gives -1 and is never
				// repeated; reset by peer and no route to host repeat once when retry is set;
				// anything else, including a null message or a second failure, falls through to -5
				// below.
				if (msg != null) {
					if (msg.contains("unreachable")) {
						result.setStatus(-1);
					} else if (msg.contains("Connection reset by peer")) {
						if (retry) {
							retry = false;
							continue;
						}
					} else if (msg.contains("No route to host") && retry) {
						retry = false;
						continue; 
					}
				}
				// Skipped only in the unreachable case, so its -1 is kept.
				if (msg == null || !msg.contains("unreachable")) {
					result.setStatus(-5);
				}
			} catch (IOException e) {
				if (reqid != null) {
					LogUtil.error(ERRTAG, String.format("Execute http request IO error, URI: %s(%d)", url, reqid), e);
				} else {
					LogUtil.error(ERRTAG, String.format("Execute http request IO error, URI: %s", url), e);
				}
				result.setStatus(-5);
			}
			// The callback runs once, after the final attempt, and sees the request spec attached;
			// the spec is then cleared, so the returned HttpResult carries none.
			if (callback != null) {
				result.setRequestSpec(request);
				callback.onResult(result);
				result.setRequestSpec(null);
			}
			break;
		}
	}
	
	/**
	 * Applies only to clients created after this call; null leaves HttpClient's default agent.
	 */
	public static void setUserAgent(String userAgent) {
		HttpConnector.userAgent = userAgent;
	}
	
	/**
	 * With the defaults, a client gets 12000 ms to connect and a 30000 ms socket read timeout,
	 * taken from connectTimeout and socketTimeout.
	 */
	public static HttpClient createClient() {
		int readTimeout = HttpConnector.socketTimeout;
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, readTimeout);
		if (userAgent != null) {
			HttpProtocolParams.setUserAgent(params, userAgent);
		}
		return client;
	}
	
	/**
	 * Order matters: setHeaders replaces every header already on the request with the spec's
	 * array, and only after that are Accept and the custom headers appended, so they are not
	 * wiped. Accept is always added, so a spec that also sets Accept sends it twice.
	 */
	public static void prepareRequest(HttpRequestSpec request, HttpUriRequest httpUriRequest) {
		Header[] headers = request.getHeaders();
		if (headers != null) {
			httpUriRequest.setHeaders(headers);
		}
		httpUriRequest.addHeader("Accept", "*/*");
		String method = request.getMethod();
		// A body is attached only for POST and PUT; an entity on any other method is ignored. The
		// cast holds when the request came from createRequest, which builds HttpPost or HttpPut
		// for these methods.
		if (HTTP_METHOD_POST.equalsIgnoreCase(method) || HTTP_METHOD_PUT.equalsIgnoreCase(method)) {
			HttpEntity entity = request.getEntity();
			if (entity != null) {
				HttpEntityEnclosingRequestBase _httpUriRequest = ((HttpEntityEnclosingRequestBase) httpUriRequest);
				_httpUriRequest.setEntity(entity);
				// In debug mode the body is read as UTF-8 text for the log; a StringEntity is
				// repeatable, so reading it does not use up what is sent. Read errors are ignored.
				if (DebugMode.isDebugEnabled() && entity instanceof StringEntity) {
					try {
						Integer reqId = requestId.get();
						if (reqId != null) {
							LogUtil.debug(TAG, String.format("Request body(%d):\n\t%s",
									reqId, EntityUtils.toString(entity, "UTF-8")));
						} else {
							LogUtil.debug(TAG, String.format("Request body:\n\t%s",
									EntityUtils.toString(entity, "UTF-8")));
						}
					} catch (IOException e) {}
				}
			}
		}
		// addHeader sets hasCustomHeaders and nothing resets it, so after every header has been
		// removed the isEmpty check is what skips the loop.
		if (hasCustomHeaders) {
			if (!customHeaders.isEmpty()) {
				for (Header header : customHeaders) {
					httpUriRequest.addHeader(header);
				}
			}
		}
	}
	
	/**
	 * Matches the method name case-insensitively, so "post" works; an unknown or null method
	 * throws IllegalArgumentException.
	 */
	public static HttpUriRequest createRequest(String url, String method) {
		HttpUriRequest httpUriRequest;
		if (HTTP_METHOD_GET.equalsIgnoreCase(method)) {
			httpUriRequest = new HttpGet(url);
		} else if (HTTP_METHOD_POST.equalsIgnoreCase(method)) {
			httpUriRequest = new HttpPost(url);
		} else if (HTTP_METHOD_PUT.equalsIgnoreCase(method)) {
			httpUriRequest = new HttpPut(url);
		} else if (HTTP_METHOD_DELETE.equalsIgnoreCase(method)) {
			httpUriRequest = new HttpDelete(url);
		} else if (HTTP_METHOD_HEAD.equalsIgnoreCase(method)) {
			httpUriRequest = new HttpHead(url);
		} else if (HTTP_METHOD_TRACE.equalsIgnoreCase(method)) {
			httpUriRequest = new HttpTrace(url);
		} else if (HTTP_METHOD_OPTIONS.equalsIgnoreCase(method)) {
			httpUriRequest = new HttpOptions(url);
		} else {
			throw new IllegalArgumentException("Method unsupported!");
		}
		return httpUriRequest;
	}

	/**
	 * Removes only the first custom header whose name matches exactly (case-sensitive), and later
	 * duplicates stay. The loop breaks right after the remove, so the iterator is not advanced
	 * over a list that has just changed. A null name throws NullPointerException.
	 */
	public static void removeHeader(String name) {
		synchronized (HttpConnector.class) {
			for (Iterator<Header> iterator = customHeaders.iterator(); iterator.hasNext();) {
				Header header = iterator.next();
				if (name.equals(header.getName())) {
					customHeaders.remove(header);
					break;
				}
			}
		}
	}
	
	/**
	 * Appends without replacing, so adding the same name twice sends it twice on every later
	 * request.
	 */
	public static void addHeader(String name, String value) {
		synchronized (HttpConnector.class) {
			customHeaders.add(new BasicHeader(name, value));
			hasCustomHeaders = true;
		}
	}
	
	/**
	 * Connect timeout in milliseconds, read by createClient for each new client.
	 */
	public static int connectTimeout = 12000;
	
	/**
	 * Socket read timeout in milliseconds, applied by createClient.
	 */
	public static int socketTimeout = 30000;
	
	public static int readTimeout = 75000;
	
	private static String userAgent;
	
	private static final String ERRTAG = "HttpConnectErr";
	
	private static final String TAG = "HttpConnector";
	
	private static boolean hasCustomHeaders;
	
	private static final ArrayList<Header> customHeaders = new ArrayList<Header>();
	
	/**
	 * Starts at 0 and is incremented before use, so the first id is 1; the counter is shared
	 * across threads.
	 */
	private static final AtomicInteger reqIdCounter = new AtomicInteger();
	
	/**
	 * Each thread keeps its own current id, so requests running on different threads log their own
	 * ids.
	 */
	private static final ThreadLocal<Integer> requestId = new ThreadLocal<Integer>();
	
	private static final String HTTP_METHOD_GET = "GET";
	
	private static final String HTTP_METHOD_POST = "POST";
	
	private static final String HTTP_METHOD_PUT = "PUT";
	
	private static final String HTTP_METHOD_DELETE = "DELETE";
	
	private static final String HTTP_METHOD_HEAD = "HEAD";
	
	private static final String HTTP_METHOD_TRACE = "TRACE";
	
	private static final String HTTP_METHOD_OPTIONS = "OPTIONS";
	
}
