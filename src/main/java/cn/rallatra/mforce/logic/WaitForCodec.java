/*
 * Request codec for the two calls made by WaitForRequester. It maps the request ids declared here
 * to the superclass's local indices and sends each HTTP request through HttpConnector.sendRequest.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.transport.WorkReportRequestor;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;

final class WaitForCodec extends WorkReportRequestor {
	
	static final int REQUEST_MESSAGE_QUERY = 3584;
	
	static final int REQUEST_MESSAGE_QUERY_DELETE = 3585;
	
	@Override
	protected final int resolveId(int requestId, Request request) {
		// 3584 maps to 0 and 3585 to 1. Any other id is resolved by WorkReportRequestor.
		switch (requestId) {
			case REQUEST_MESSAGE_QUERY:
				return 0;
			case REQUEST_MESSAGE_QUERY_DELETE:
				return 1;
		}
		return super.resolveId(requestId, request);
	}

	/**
	 * Sent through the app's HttpConnector, which adds the session headers (tokenId, ClientId).
	 */
	@Override
	protected final Result executeHttp(int requestId, Request request,
			HttpRequestSpec params, HttpResultCallback callback) {
		return HttpConnector.sendRequest(params, callback);
	}
}
