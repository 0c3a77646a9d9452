/*
 * Supplies fixed row values for the app message list: every row reports ordered content type 1 and
 * level 1.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

final class AppMsgCallbacks extends MessageDataHelper {
	final AppMsgListFragment6 owner;
	AppMsgCallbacks(AppMsgListFragment6 owner) {
		this.owner = owner;
	}

	@Override
	public final int getOrderedContentType(Cursor cursor) {
		return 1;
	}

	@Override
	public final int getLevel(Object data) {
		return 1;
	}

}
