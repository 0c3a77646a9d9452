/*
 * Links MessageSender loading events to the owning TableListFragment2's table. A received
 * reference ends the refresh animation, and a loading request starts one unless it is already
 * running. Results and hide requests are ignored.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.SendCallback;

final class TableLoadCallback implements SendCallback, ResultListener2 {

	final TableListFragment2 owner;

	TableLoadCallback(TableListFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public final void onRefReceived(MessageSender sender, String ref) {
		owner.table.refreshComplete();
	}

	@Override
	public final void onResult(MessageSender sender, String msgId, String errorCode) {

	}

	@Override
	public final void showLoading(boolean send) {
		if (!owner.table.isRefreshing()) {
			owner.table.startRefresh();
		}
	}

	@Override
	public final void hideLoading() {

	}
}
