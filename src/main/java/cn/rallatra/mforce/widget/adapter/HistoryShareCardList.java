/*
 * Lists reply messages, meaning rows that have a parent message, instead of top-level shares. It
 * reuses the share list's loading and click handling but has its own adapter, no auto sync, no
 * cached data and no load-all. A header is shown only when the host arguments carry extra_history
 * equal to 1. The first page is keyed to the newest message of type 3004.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.adapter.FootItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class HistoryShareCardList extends ShareCardList {
	
	private boolean historyMode;
	
	private HistoryAdapter historyAdapter;

	@Override
	public final String getSelection() {
		// Unlike the base query, this keeps only rows whose parentMsgId is set and also drops type
		// 3006. It adds no sender, search or new-message clause.
		return "AppMsg.appId=? AND AppMsg.userId=? AND AppMsg.type NOT IN ('9','8','717171_1','717171_2','3006') AND AppMsg.status!='0' AND AppMsg.parentMsgId IS NOT NUll";
	}

	@Override
	protected final boolean shouldLoadAll() {
		return false;
	}

	@Override
	protected final ShareCardAdapter createAdapter() {
		// Built once and kept in its own field; the handler reaches it through the overridden
		// getAdapter and createAdapter.
		if(historyAdapter == null) {
			historyAdapter = new HistoryAdapter(this, getHost());
			setListAdapter(historyAdapter);
		}
		return historyAdapter;
	}

	@Override
	protected final ShareCardAdapter getAdapter() {
		return historyAdapter;
	}

	@Override
	protected final View loadView(View view,
			LayoutInflater inflater,
			ViewGroup container) {
		// The mode is read only when the view is first built; later calls return the existing view
		// and keep the mode already set.
		if(view == null) {
			WidgetEnvironment host = getHost();
			Bundle arguments = host.getArguments();
			if(arguments != null
					&& arguments.getInt("extra_history", 0) == 1) {
				historyMode = true;
			}
			view = super.loadView(view, inflater, container);
		}
		return view;
	}

	@Override
	protected final boolean shouldAutoSync() {
		return false;
	}

	@Override
	protected final boolean showHeaderEnabled() {
		return historyMode;
	}

	@Override
	protected final boolean useCachedData() {
		return false;
	}

	/**
	 * Replaces the base behaviour entirely: there is no super call, no footer text and no user
	 * filter. The id is set to that of the newest 3004 message, or to null when there is none.
	 */
	@Override
	protected final void fillFirstPageTime(MqttMessage msg) {
		WidgetEnvironment host = getHost();
		AppMsg lastMsg = AppMsg.findLatestByType(host.getContext(),
				host.getAppId(), UserInfo.getInstance().getUserId(), "3004");
		if(lastMsg != null) {
			msg.setId(lastMsg.getMsgId());
		} else {
			msg.setId((String) null);
		}
	}

	@Override
	protected final boolean hasHeaderPull() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
			View view,
			int position,
			long id) {
		// Passes avatarUrl where the base passes groupKey; parseCursor fills avatarUrl from
		// AppMsg.parentMsgId (column 12).
		FootItem item = (FootItem) parent.getItemAtPosition(position);
		String title = item.getTitle();
		handleItemAction(parent, position, item.getAvatarUrl(), title,
		        item.getSendStatus());
	}
}
