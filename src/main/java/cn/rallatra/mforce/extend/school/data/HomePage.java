/*
 * Read-only model of a home page profile (class, school, avatar, signature, share link), held by
 * SocialResponse and filled only by JSON parsing, since it has no setters.
 */
package cn.rallatra.mforce.extend.school.data;

/**
 * Home page json model
 *
 */
public final class HomePage {
	private String className;
	private String avatar;
	private String signature;
	private String shareUrl;
	private String schoolName;
	
	public HomePage() {
		super();
	}
	
	public final String getShareUrl() {
		return shareUrl;
	}
	
	public final String getSignature() {
		return signature;
	}
	
	public final String getSchoolName() {
		return schoolName;
	}
	
	public final String getClassName() {
		return className;
	}
	
	public final String getAvatar() {
		return avatar;
	}
}
