/*
 * Message list that loads the current user's app messages for the host's app id without their
 * content, and shows neither a footer nor a pull header; AppMsgCallbacks describes its rows.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ContactLoaderCallbacks;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class AppMsgListFragment6 extends MessageListFragment {

	@Override
	public final Cursor loadCursor(ContactLoaderCallbacks listener) {
		WidgetEnvironment host = getHost();
		Context context = host.getContext();
		String[] projection = getProjection();
		String appId = host.getAppId();
		host.getTitle();
		// Sorting by AppMsg.lastModifyTimestamp DESC puts the most recently changed message first.
		return MessageQueries.queryMsgsWithoutContent(
				context,
				projection,
				appId, 
				UserInfo.getInstance().getUserId(),
				"AppMsg.lastModifyTimestamp DESC");
	}

	@Override
	protected final boolean hasFooter() {
		return false;
	}
	
	@Override
	protected final boolean hasPullHeader() {
		return false;
	}

	@Override
	protected final ReplyItemAdapter createDataHelper() {
		return new AppMsgCallbacks(this);
	}
	
}
