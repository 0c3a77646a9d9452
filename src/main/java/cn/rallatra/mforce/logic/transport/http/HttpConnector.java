/*
 * Sends an HTTP request described by a request spec through the framework connector of the same
 * simple name, adding user identity headers before handing off execution with retry. The
 * one-argument entry creates a fresh client and passes true for the logging flag. Each call takes
 * a new request id that tags its log lines, and failures are recorded as status codes on the
 * returned result instead of being thrown.
 */
package cn.rallatra.mforce.logic.transport.http;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResult;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.utils.AppLogger;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public final class HttpConnector {

	public static HttpResult sendRequest(HttpRequestSpec inputSpec, HttpResultCallback responseListener) {
		HttpClient client = cn.rallatra.android.framework.http.HttpConnector.createClient();
		return sendRequestWithClient(client, inputSpec, responseListener, true);
	}

	public static HttpResult sendRequestWithClient(HttpClient client, HttpRequestSpec requestSpec,
			HttpResultCallback responseListener, boolean supressLogging) {
		HttpUriRequest httpUriRequest = null;
		Integer requestId = cn.rallatra.android.framework.http.HttpConnector.nextRequestId();

		HttpResult result = new HttpResult();
		try {
			String strUri = requestSpec.getUrl();
			String method = requestSpec.getMethod();
			// The flag only picks the log tag here; verbose logging still happens either way.
			String logPrefix = supressLogging ? "HttpConn" : "MFHttpConnector";
			AppLogger.logVerbose(logPrefix, String.format("%s %s(%d)", method, strUri, requestId));
			try {
				httpUriRequest = cn.rallatra.android.framework.http.HttpConnector.createRequest(strUri, method);
			} catch (Exception error) {
				AppLogger.logError("MFHttpConnector",
						String.format("Init httpUriRequest error, URI: %s(%d)", strUri, requestId), error);
			}
			// Status -2 means the request could not be built, whether createRequest threw or
			// returned null.
			if (null == httpUriRequest) {
				result.setStatus(-2);
				return result;
			}
			cn.rallatra.android.framework.http.HttpConnector.prepareRequest(requestSpec, httpUriRequest);
			// 附加用户身份头信息
			final UserInfo userInfo = UserInfo.getInstance();
			String phone = userInfo.getPhone();

			// Each identity header is added only when its value is non-null, so anonymous requests
			// go out without them.
			if (null != phone) {
				httpUriRequest.addHeader("tokenId", phone);
			}
			String userId = userInfo.getRealName();
			if (null != userId) {
				httpUriRequest.addHeader("ClientId", userId);
			}

			// The callee fills the same result object in place, which is why it is returned
			// afterwards.
			cn.rallatra.android.framework.http.HttpConnector.executeWithRetry(client, requestSpec, httpUriRequest,
					result, responseListener, true);
		} catch (RuntimeException tr) {
			String logMsg = String.format("Connect error(%d)", requestId);
			AppLogger.logError("MFHttpConnector", logMsg, tr);
			// Status 0 marks a runtime exception raised while preparing or executing the request.
			result.setStatus(0);
		}
		return result;
	}

}
