/*
 * Outgoing subscription record: app id, subscribe state and user id are set one by one and then
 * written out by toJson; it has no getters or parser.
 */
package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

public class SubscribeInfo {
	private static final String TAG = "SubscribeInfo";
	/**
	 * App id
	 */
	private String appId;
	/**
	 * Subscribe state
	 */
	private String subscribe;
	
	private String userId;
	
	public SubscribeInfo() {
		
	}
	
	/**
	 * Get json string for the object
	 */
	public final String toJson() {
		// Serializes against the declared SubscribeInfo class rather than a subclass's runtime
		// class.
		Gson gson = GsonHolder.getGsonExcludeStatic();
		return gson.toJson(this, SubscribeInfo.class);
	}
	
	public final void setUserId(String userId) {
		this.userId = userId;
	}
	
	public final void setAppId(String appId) {
		this.appId = appId;
	}
	
	public final void setSubscribe(String subscribe) {
		this.subscribe = subscribe;
	}
}
