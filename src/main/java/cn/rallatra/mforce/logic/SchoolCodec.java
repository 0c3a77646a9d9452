/*
 * Request codec for the school subscription calls made by SchoolRequester. It maps the three
 * request ids declared here to the superclass's local indices. Every HTTP request goes through
 * HttpConnector.sendRequest.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.transport.AppSubscriptionRequestor;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;

final class SchoolCodec extends AppSubscriptionRequestor {
	
	static final int REQUEST_MESSAGE_QUERY = 2560;
	
	static final int REQUEST_MESSAGE_ADD_BATCH = 2561;
	
	static final int REQUEST_MESSAGE_ADD = 2305;
	
	@Override
	protected final int resolveId(int id, Request request) {
		// 2305 maps to 2, 2560 to 0 and 2561 to 1. Any other id is resolved by
		// AppSubscriptionRequestor.
		switch (id) {
			case REQUEST_MESSAGE_ADD:
				return 2;
			case REQUEST_MESSAGE_QUERY:
				return 0;
			case REQUEST_MESSAGE_ADD_BATCH:
				return 1;
		}
		return super.resolveId(id, request);
	}
	
	@Override
	protected final Result executeHttp(int id,
			Request request, HttpRequestSpec requestSpec, HttpResultCallback callback) {
		return HttpConnector.sendRequest(requestSpec, callback);
	}
}
