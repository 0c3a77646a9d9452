/*
 * Sends school subscription requests through a lazily created SchoolCodec, using one request id
 * per method: list query, single subscription and batch subscription. The caller's callback is
 * passed on unchanged, so nothing is stored locally. Each method returns only whether the codec
 * accepted the request.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import java.util.ArrayList;

import cn.rallatra.data.Request;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.extend.school.data.SubscribeInfo;

public final class SchoolRequester extends ContextHolder {
	
	private SchoolCodec codec;
	
	public SchoolRequester(Context context) {
		super(context);
	}
	
	private boolean sendRequest(int requestId, Object object, ResultCallback callback) {
		boolean result = false;
		if (codec == null) {
			codec = new SchoolCodec();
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
	
	public final boolean requestSchoolList(ResultCallback callback) {
		// The list query carries no data, only the id 2560.
		return sendRequest(SchoolCodec.REQUEST_MESSAGE_QUERY, null, callback);
	}
	
	/**
	 * schoolId is stored as the SubscribeInfo's app id and params as its subscribe value, with
	 * myId as the user id.
	 */
	public final boolean submitSchoolInfo(String myId, String schoolId, String params,
			ResultCallback callback) {
		SubscribeInfo schoolInfo = new SubscribeInfo();
		schoolInfo.setUserId(myId);
		schoolInfo.setAppId(schoolId);
		schoolInfo.setSubscribe(params);
		SchoolInfoRequest request = new SchoolInfoRequest();
		request.setSchoolInfo(schoolInfo);
		return sendRequest(SchoolCodec.REQUEST_MESSAGE_ADD, request, callback);
	}
	
	/**
	 * The list travels inside a ResponseData, with userId set as its token.
	 */
	public final boolean submitSchoolInfoList(ArrayList<SubscribeInfo> list, String userId,
			ResultCallback callback) {
		ResponseData request = new ResponseData();
		request.setItems(list);
		request.setToken(userId);
		return sendRequest(SchoolCodec.REQUEST_MESSAGE_ADD_BATCH, request, callback);
	}
}
