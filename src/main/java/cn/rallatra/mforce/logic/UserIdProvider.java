/*
 * Supplies a user id; AccountRequester casts request data to this type.
 */
package cn.rallatra.mforce.logic;

public interface UserIdProvider {
	public String getUserId();
}
