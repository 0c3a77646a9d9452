/*
 * Business data transport that sends each HTTP call through HttpConnector.sendRequest and turns
 * request ids 1536 to 1539 into indices 0 to 3, so 1538 gives 2.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.transport.BusinessDataTransport;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;

final class ErrorCodeMapperB extends BusinessDataTransport {

	@Override
	protected Result executeHttp(int requestId, Request hint, HttpRequestSpec spec, HttpResultCallback callback) {
		// requestId and hint are not used here; only the spec and callback reach the connector.
		return HttpConnector.sendRequest(spec, callback);
	}

	// Maps the shared request ids onto this transport's own indices.
	@Override
	protected int resolveId(int requestId, Request hint) {
		switch (requestId) {
		case 1536:
			return 0;
		case 1537:
			return 1;
		case 1538:
			return 2;
		case 1539:
			return 3;
		}
		// Ids outside 1536 to 1539 get the superclass's mapping.
		return super.resolveId(requestId, hint);
	}
}
