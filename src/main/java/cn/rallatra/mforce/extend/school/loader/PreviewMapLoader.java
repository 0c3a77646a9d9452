package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.AmUris;

import java.util.HashMap;

/**
 * Loads, for one app, the preview of the newest message per contact (the message members), as a
 * map from contact id to preview text; null when the app has no message with members. Reloads
 * when app messages change.
 */
public class PreviewMapLoader extends ObservedLoader<HashMap<String, String>> {
	private final String appId;
	private final String userId;

	public PreviewMapLoader(Context context, String appId, String userId) {
		// Only changes under AmUris reload; a change to member rows alone does not.
		super(context, AmUris.uri);
		this.appId = appId;
		this.userId = userId;
	}

	@Override
	public HashMap<String, String> loadInBackground() {
		// Null when there is nothing to show. An empty map is never returned.
		return MemberMessageStats.latestPreviews(getContext(), appId, userId);
	}
}
