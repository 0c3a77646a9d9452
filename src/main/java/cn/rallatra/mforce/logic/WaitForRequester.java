/*
 * Sends add and delete requests through a lazily created WaitForCodec. Each method packs its
 * arguments into a request object and returns only whether the codec accepted it. The caller's
 * callback is passed on unchanged, so results reach it without any local handling.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.data.Request;
import cn.rallatra.data.ResultCallback;

public final class WaitForRequester extends ContextHolder {
	
	private WaitForCodec codec;
	
	public WaitForRequester(Context context) {
		super(context);
	}
	
	private boolean sendRequest(int requestId, Object object, ResultCallback callback) {
		boolean result = false;
		if (codec == null) {
			codec = new WaitForCodec();
		}
		Request request = new Request();
		request.setId(requestId);
		request.setData(object);
		request.setCallback(callback);
		if (codec.executeAsyncForId(request) >= 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Sent under id 3585. deleteType travels as the request's priority.
	 */
	public final boolean sendDeleteRequest(String workReportId, String eventId, int deleteType,
			ResultCallback callback) {
		WaitForDeleteRequest request = new WaitForDeleteRequest();
		request.setTitle(workReportId);
		request.setSubtitle(eventId);
		request.setPriority(deleteType);
		return sendRequest(WaitForCodec.REQUEST_MESSAGE_QUERY_DELETE, request, callback);
	}
	
	/**
	 * Sent under id 3584. eventId is read back through getYear, eventData through getMonth, and
	 * type as the priority.
	 */
	public final boolean sendAddRequest(String workReportId, String eventId,
			String eventData, int type, ResultCallback callback) {
		WaitForAddRequest request = new WaitForAddRequest();
		request.setTitle(workReportId);
		request.setSubtitle(eventId);
		request.setSummary(eventData);
		request.setPriority(type);
		return sendRequest(WaitForCodec.REQUEST_MESSAGE_QUERY, request, callback);
	}
}
