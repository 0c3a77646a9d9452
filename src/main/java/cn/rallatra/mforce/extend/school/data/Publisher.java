/*
 * Person model with id, type, avatar and name, used by MessageInfo for both the publisher and the
 * comment user. Parsing and serialization go through the same Gson instance from GsonHolder.
 */
package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

public class Publisher {
	private static final String TAG = "Publisher";
	private String id;
	private String type;
	private String avatar;
	private String name;
	
	public Publisher() {
		
	}
	/**
	 * Create data object by json string, or null if it cannot be parsed
	 */
	public static Publisher parsePublisher(String jsonString) {
		Publisher instance = null;
		try {
			Gson gson = GsonHolder.getGsonExcludeStatic();
			instance = gson.fromJson(jsonString, Publisher.class);
		} catch (Exception e) {
			// Catches every Exception, not only syntax errors, and logs it under the Publisher
			// tag.
			AppLogger.logError(TAG, "fromJson error", e);
		}
		return instance;
	}
	
	public final String getType() {
		return type;
	}
	
	public final void setType(String type) {
		this.type = type;
	}
	
	public final String getAvatar() {
		return avatar;
	}
	
	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setId(String id) {
		this.id = id;
	}
	
	public final String getId() {
		return id;
	}
	
	/**
	 * Get json string for the object
	 */
	public String toJson() {
		Gson gson = GsonHolder.getGsonExcludeStatic();
		// Naming Publisher.class means a subclass instance would be written with only these four
		// fields.
		return gson.toJson(this, Publisher.class);
	}
}
