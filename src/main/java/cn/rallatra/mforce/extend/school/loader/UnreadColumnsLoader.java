package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.AmUris;

import java.util.HashMap;

/**
 * Loads, for one app, the number of unread messages per contact (the message members), as a map
 * from contact id to count; contacts without unread messages are absent and the map is null when
 * nothing is unread. Reloads when app messages change.
 */
public class UnreadColumnsLoader extends ObservedLoader<HashMap<String, Integer>> {
	private final String appId;
	private final String userId;

	public UnreadColumnsLoader(Context context, String appId, String userId) {
		super(context, AmUris.uri);
		this.appId = appId;
		this.userId = userId;
	}

	@Override
	public HashMap<String, Integer> loadInBackground() {
		return MemberMessageStats.countUnread(getContext(), appId, userId, null);
	}
}
