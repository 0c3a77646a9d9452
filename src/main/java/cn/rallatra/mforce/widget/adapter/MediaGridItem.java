/*
 * Editable grid of the attachments of the current message, loaded from the local file store for
 * the current user. deactivate queries files of types 1, 0, 3 and 2, sorts them with
 * MediaOrderComparator and passes them to the grid, hiding the widget when there are none. Grid
 * actions 8 and 9 open the tapped file with request code 3017. The matching OK result gives that
 * file status 100 and its returned local path, then refreshes the grid.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.utils.FileOpener;
import cn.rallatra.mforce.widget.base.card.CardActionListener;
import cn.rallatra.mforce.widget.base.card.CardMultiMediaView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;

public class MediaGridItem extends Widget implements CardActionListener {

	private CardMultiMediaView mediaView;
	/**
	 * Set by every onAction call, including unhandled ones, and read when result 3017 arrives.
	 */
	private MsgFile pendingMedia;
	private MediaOrderComparator sorter;
	private View container;

	@Override
	protected View loadView(View container, LayoutInflater inflater,
			ViewGroup infoContainer) {
		if (container == null) {
			container = inflater.inflate(R.layout.widget_card_media_grid,
					infoContainer, false);
			this.container = container;
			mediaView = (CardMultiMediaView) container
					.findViewById(R.id.widget_grid);
			mediaView.setEditable(true);
			mediaView.setListener(this);
		}
		return container;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result goes to the superclass; OK results with other request codes are
		// dropped.
		if (Activity.RESULT_OK != resultCode) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) {
		case 3017:
			String pathname = data != null ? data.getStringExtra("localUri")
					: null;

			if (pendingMedia != null) {
				pendingMedia.setStatus(100);
				// A missing localUri extra is stored as an empty string rather than null.
				pendingMedia.setLocalUri(pathname == null ? "" : pathname);
			}
			mediaView.refresh();
			break;
		}
	}

	@Override
	public boolean onAction(int action, Object obj) {
		boolean handled = false;
		WidgetEnvironment host = getHost();

		// The object from the grid must be a MsgFile or null; anything else throws
		// ClassCastException.
		pendingMedia = (MsgFile) obj;
		if (action == 9) {
		} else if (action == 8) {
		} else {
			// Only actions 8 and 9 open a file; any other action returns false.
			return handled;
		}

		if (pendingMedia == null) {
			return handled;
		}

		handled = true;

		FileOpener.openFile(host, pendingMedia.getLocalUri(),
				pendingMedia.getRemoteUri(), pendingMedia.getFileName(),
				pendingMedia.getLength(), pendingMedia.getAId(),
				3017);
		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mediaView != null) {
			mediaView.refreshMedia();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaView != null) {
			mediaView.resetMediaSelection();
		}
	}

	@Override
	protected void deactivate() {
		final WidgetEnvironment host = getHost();
		final Context context = host.getContext();
		final String appId = host.getAppId();
		final String msgId = host.getMsgId();
		final String toUserId = UserInfo.getInstance()
				.getUserId();
		ArrayList<MsgFile> files = MsgFile.findByTypes(context, appId, msgId,
				new int[] { 1, 0, 3, 2 },
				toUserId);
		if (files == null || files.isEmpty()) {
			container.setVisibility(View.GONE);
			return;
		}

		// The comparator is created once and kept for later sorts.
		if (sorter == null) {
			sorter = new MediaOrderComparator();
		}
		Collections.sort(files, sorter);
		container.setVisibility(View.VISIBLE);
		mediaView.setMedia(files, appId, msgId, true);
	}

	@Override
	protected View getDividerTarget() {
		return getWidgetRootView();
	}

}
