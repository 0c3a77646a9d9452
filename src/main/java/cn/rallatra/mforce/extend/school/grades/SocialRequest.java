/*
 * Carries request parameters for SocialManager, wiring setters to the SocialParams getters
 * crosswise. setFallbackKey feeds getUserId, setKey feeds getSocialId, and setUserId is read only
 * through getRealUserId.
 */
package cn.rallatra.mforce.extend.school.grades;

import cn.rallatra.mforce.extend.school.net.request.SocialParams;

final class SocialRequest implements SocialParams {
	/**
	 * 用户Id
	 */
	private String userId;
	private String fallbackKey;
	private String key;
	public String getRealUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	@Override
	public String getUserId() {
		return fallbackKey;
	}
	public void setFallbackKey(String fallbackKey) {
		this.fallbackKey = fallbackKey;
	}
	@Override
	public String getSocialId() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
}
