/*
 * Business item transport that routes each HTTP call to HttpConnector.sendRequest and maps request
 * id 3072 to index 0 and 3073 to 1, leaving every other id to the superclass.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.transport.BusinessItemTransport;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;

final class ErrorCodeMapperC extends BusinessItemTransport {

	@Override
	protected Result executeHttp(int requestId, Request hint, HttpRequestSpec spec, HttpResultCallback callback) {
		// The request id and hint are ignored when sending.
		return HttpConnector.sendRequest(spec, callback);
	}

	// Maps the shared request ids onto this transport's own indices.
	@Override
	protected int resolveId(int requestId, Request hint) {
		switch (requestId) {
		case 3072:
			return 0;
		case 3073:
			return 1;
		}
		return super.resolveId(requestId, hint);
	}
}
