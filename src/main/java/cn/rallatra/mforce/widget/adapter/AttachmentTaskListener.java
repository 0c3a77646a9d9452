/*
 * Receives the load sender's callbacks for AttachmentAlbumFragment: showLoading starts the grid's
 * refresh animation, and onStatus ends a request by calling onSyncFinished. Both do nothing once
 * the host container is inactive.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;

import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.SendCallback;
import cn.rallatra.mforce.utils.StatusListener;

final class AttachmentTaskListener implements SendCallback,
		ResultListener2, StatusListener {

	final AttachmentAlbumFragment owner;
	
	AttachmentTaskListener(AttachmentAlbumFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public final void onStatus(MessageSender runner, int status,
			String message, Intent user) {
		AttachmentAlbumFragment fragment = this.owner;
		if (WidgetHelper.isContainerInactive(this.owner.getHost())) {
			return;
		}
		fragment.isAutoLoad();
		// When pullFromStart is false, only status 0 reaches onSyncFinished; when it is true, any
		// status does.
		if (!fragment.pullFromStart) {
			if (status == 0) {
				AttachmentAlbumFragment.onSyncFinished(fragment);
			}
		} else {
			fragment.canLoadMore();
			AttachmentAlbumFragment.onSyncFinished(fragment);
		}
	}
	@Override
	public final void hideLoading() {
	}

	@Override
	public final void showLoading(boolean cancellable) {
		if (!WidgetHelper.isContainerInactive(this.owner.getHost())) {
			AttachmentAlbumFragment.canPullRefresh();
			// setRefreshing() is called only while isRefreshing() returns false.
			if (this.owner.gridView != null
					&& !this.owner.gridView.isRefreshing()) {
				this.owner.gridView.setRefreshing();
			}
		}
	}

	@Override
	public final void onRefReceived(MessageSender runner, String id) {
	}

	@Override
	public final void onResult(MessageSender runner, String message,
			String guid) {
	}
}
