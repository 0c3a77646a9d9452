/*
 * Grid of the video and file attachments of the current message, loaded once per widget instance.
 * deactivate fills the grid for the current user and hides the widget when the grid is empty.
 * Tapping a file or video item looks up its local record by URI and opens it with request code
 * 3017. An OK result with that code refreshes the grid.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.data.AppMessage;
import cn.rallatra.mforce.utils.FileOpener;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.common.videofiles.VideoFilesView;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.Widget;
import cn.soldalix.mforce.R;

public class VideoFilesItem extends Widget implements
		AdapterView.OnItemClickListener {

	private VideoFilesView videoGrid;
	/**
	 * Set on the first deactivate and never cleared here, so later calls skip reloading and only
	 * result 3017 refreshes the grid.
	 */
	private boolean loaded;

	@Override
	protected View loadView(View container, LayoutInflater inflater,
			ViewGroup infoContainer) {
		if (container == null) {
			videoGrid = (VideoFilesView) inflater.inflate(
					R.layout.widget_video_grid, infoContainer, false);
			videoGrid.expand();
			videoGrid.setOnItemClickListener(this);
			container = videoGrid;
		}
		return container;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK != resultCode) {
			// Unlike MediaGridItem, non-OK results are not passed to the superclass.
			return;
		}

		switch (requestCode) {
		case 3017: {
			videoGrid.refresh();
			break;
		}
		}
	}

	@Override
	protected void deactivate() {
		if(loaded){
			return;
		}
		
		loaded = true;
		WidgetEnvironment host = getHost();
		final String appId = host.getAppId();
		final String msgId = host.getMsgId();
		final String userId = UserInfo.getInstance()
				.getUserId();
		videoGrid.loadFiles(appId, msgId, userId);
		View rootView = getWidgetRootView();
		// Visibility is decided once, right after the first load.
		if(videoGrid.getCount() > 0){
			rootView.setVisibility(View.VISIBLE);}else{
				rootView.setVisibility(View.GONE);
			}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		WidgetEnvironment host = getHost();
		Context context = host.getContext();
		// Without a network, the tap is ignored without any message.
		if (!NetworkUtils2.isNetworkAvailable(context)) {
			return;
		}
		final AppMessage.Media media = (AppMessage.Media) parent
				.getItemAtPosition(position);
		final String type = media.getType();
		// Items of other media types are ignored.
		if ("file".equals(type) || "video".equals(type)) {
			String uri = media.getFileUri();
			final String appId = host.getAppId();
			final String msgId = host.getMsgId();
			final String userId = UserInfo.getInstance()
					.getUserId();
			MsgFile mediaFile = MsgFile.findByMsgAndUri(context, appId, msgId, userId, uri);
			// An item with no stored record does nothing.
			if(mediaFile != null){
				FileOpener.openFile(host, mediaFile.getLocalUri(), mediaFile.getRemoteUri(), mediaFile.getFileName(), mediaFile.getLength(), mediaFile.getAId(), 3017);
			}
		}
	}

}
