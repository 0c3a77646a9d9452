/*
 * Plain mutable holder for one provider row: an app id, a user id and the raw dr string that
 * MsgCleaner later parses into delete settings.
 */
package cn.rallatra.mforce.logic;

public final class AppDrRecord {

	private String appId;
	
	private String userId;

	private String dr;

	public final String getAppId() {
		return appId;
	}

	public final void setAppId(final String appId) {
		this.appId = appId;
	}

	public final String getUserId() {
		return userId;
	}

	public final void setUserId(final String userId) {
		this.userId = userId;
	}

	public final String getDr() {
		return dr;
	}

	public final void setDr(final String dr) {
		this.dr = dr;
	}
}
