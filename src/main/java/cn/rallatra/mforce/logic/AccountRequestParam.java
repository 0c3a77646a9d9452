/*
 * Request payload carrying the user id whose account info AccountRequester fetches.
 */
package cn.rallatra.mforce.logic;

public final class AccountRequestParam implements UserIdProvider {
	private String userId;

	@Override
	public final String getUserId() { return userId; }

	public final void setUserId(String userId) {
		this.userId = userId;
	}
}
