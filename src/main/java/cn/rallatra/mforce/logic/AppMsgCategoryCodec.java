/*
 * Request codec for the category add, update and delete calls made by AppMsgCategoryManager. It
 * maps the three request ids declared here to the superclass's local indices. Every HTTP request
 * goes through HttpConnector.sendRequest.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.transport.BusinessCategoryRequest;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;

final class AppMsgCategoryCodec extends BusinessCategoryRequest {
	
	static final int REQUEST_MESSAGE_ADD = 1792;
	
	static final int REQUEST_MESSAGE_UPDATE = 1793;
	
	static final int REQUEST_MESSAGE_DELETE = 1794;
	
	@Override
	protected final int resolveId(int id, Request request) {
		// 1792 maps to 0, 1793 to 1 and 1794 to 2. Any other id is resolved by
		// BusinessCategoryRequest.
		switch (id) {
			case REQUEST_MESSAGE_ADD:
				return 0;
			case REQUEST_MESSAGE_UPDATE:
				return 1;
			case REQUEST_MESSAGE_DELETE:
				return 2;
		}
		return super.resolveId(id, request);
	}
	
	@Override
	protected final Result executeHttp(int id,
			Request request, HttpRequestSpec requestSpec, HttpResultCallback callback) {
		return HttpConnector.sendRequest(requestSpec, callback);
	}
}
