/*
 * Maps the account info request onto an HTTP GET whose JSON reply is parsed into AccountResponse.
 * resolveId turns the external id 4353 into internal id 0, and the method, URL and callback
 * overrides handle id 0 themselves. For other ids, method and URL fall back to HttpTask's
 * defaults, while buildCallback gives them a listener with a null data type. executeHttp hands the
 * built spec and callback to HttpConnector.sendRequest.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.logic.transport.data.AccountResponse;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;

final class AccountRequester extends HttpTask {

	AccountRequester() {
	}

	@Override
	protected final HttpResultCallback buildCallback(int requestId,
			Request request) {
		Class<AccountResponse> dataType = null;
		// Id 0 is the value resolveId produces for 4353; any other id leaves dataType null.
		switch (requestId) {
		case 0:
			dataType = AccountResponse.class;
			break;
		}
		return new JsonBeanResponseListener(dataType);
	}

	@Override
	protected final int resolveId(int requestId, Request request) {
		switch (requestId) {
		case 4353:
			requestId = 0;
			break;
		default:
			requestId = super.resolveId(requestId, request);
			break;
		}
		return requestId;
	}

	@Override
	protected final String getMethod(int requestId, Request request) {
		String method = null;
		switch (requestId) {
		case 0:
			method = "GET";
			break;
		}
		if (method == null) {
			method = super.getMethod(requestId, request);
		}
		return method;  
	}

	@Override
	protected final String buildUrl(int requestId, Request request) {
		String url = null;
		switch (requestId) {
		case 0:
			// Request data must implement UserIdProvider, as AccountRequestParam does, or this
			// cast throws ClassCastException. For user id 42 the path becomes
			// /rest/monitor/accountInfo/42.json before it is passed to ServerUrls.formatApiUrl.
			UserIdProvider provider = (UserIdProvider) request.getData();
			url = ServerUrls.formatApiUrl("/rest/monitor/accountInfo/%1$s.json", provider.getUserId());
			break;
		default:
			url = super.buildUrl(requestId, request);
			break;
		}
		return url;
	}

	@Override
	protected final Result executeHttp(int requestId, Request request,
			HttpRequestSpec requestSpec, HttpResultCallback callback) {
		return HttpConnector.sendRequest(requestSpec, callback);
	}
}
