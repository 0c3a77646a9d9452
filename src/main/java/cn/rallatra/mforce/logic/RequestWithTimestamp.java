/*
 * Request payload that adds an optional timestamp to the base ids. The timestamp stays null unless
 * setTimestamp is called.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.http.ReadedUsersQuery;

public final class RequestWithTimestamp extends RequestBase
	implements ReadedUsersQuery {

	private String timestamp;

	@Override
	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
