package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.AppMsg;

import java.util.ArrayList;

/**
 * Loads the grade messages of one student (contactId, the messages' groupRule) in one app,
 * limited to one category group when grouping is set, oldest first, for the grade line chart.
 * Null when there are none. Reloads when app messages change.
 */
public final class FilteredMessageListLoader extends ObservedLoader<ArrayList<AppMsg>> {
	private final String appId;
	private final String userId;
	private final String contactId;
	private final String grouping;

	public FilteredMessageListLoader(Context context, String appId, String userId,
			String contactId, String grouping) {
		// Watches the app message table, so new grades reload the chart.
		super(context, AmUris.uri);
		this.appId = appId;
		this.userId = userId;
		this.contactId = contactId;
		this.grouping = grouping;
	}

	@Override
	public ArrayList<AppMsg> loadInBackground() {
		// Runs off the main thread. The chart must accept a null result when there is no data.
		return AppMsg.listByGroupRuleAndCg(getContext(), appId, userId, contactId, grouping);
	}
}
