package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

/**
 * Social response json model, holding the home page
 *
 */
public class SocialResponse extends BaseResp {
	private static final String TAG = "SocialResp";
	/**
	 * Public, so it can be assigned directly as well as filled by Gson. getHomePage returns the
	 * same reference.
	 */
	public HomePage homePage;
	
	public SocialResponse() {
		super();
	}
	/**
	 * Create data object by json string, or null if it cannot be parsed
	 */
	public static SocialResponse parseSocialResponse(String jsonString) {
		SocialResponse instance = null;
		try {
			Gson gson = GsonHolder.getGsonExcludeStatic();
			instance = gson.fromJson(jsonString, SocialResponse.class);
		} catch (Exception e) {
			AppLogger.logError(TAG, "fromJson error", e);
		}
		return instance;
	}
	
	public final HomePage getHomePage() {
		return homePage;
	}
	
	/**
	 * Get json string for the object
	 */
	public final String toJson() {
		Gson gson = GsonHolder.getGsonExcludeStatic();
		// Writes homePage together with the fields inherited from BaseResp.
		return gson.toJson(this, SocialResponse.class);
	}
}
