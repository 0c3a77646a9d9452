/*
 * Holds a token and a secret behind ChangedAppsScope: getTimestamp returns the stored token and
 * getUserId the stored secret, both null until set.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.ChangedAppsScope;

public final class Credentials implements ChangedAppsScope {

	private String token;
	private String secret;
  
	@Override
	public final String getTimestamp() {
		return token;
	}
 
	public final void setToken(String token) {
		this.token = token;
	}
	@Override
	public final String getUserId() {
		return secret;
	}

	public final void setSecret(String secret) {
		this.secret = secret;
	}
}
