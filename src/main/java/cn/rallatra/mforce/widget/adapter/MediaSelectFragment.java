/*
 * A modal picker for up to nine photos. The list of chosen paths, selectedPaths, is the working
 * state, and syncMediaList copies it into the grid adapter. The selection is filled from the
 * select_photos argument when the view is built, or from the message's photo media in onPrepare.
 * Tapping item 0 starts a picker behaviour for result 3055 with the current paths as JSON.
 * onActivityResult then replaces the selection (3055) or removes one path (3061) and syncs again.
 * submitData turns the adapter's items, not selectedPaths, into Media entries on the message.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.message.PhotoSelection;
import cn.rallatra.mforce.logic.message.PhotoSelector;
import cn.rallatra.mforce.logic.transport.data.AppMessage.Media;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.base.grid.GridDeleteClickListener;
import cn.rallatra.mforce.widget.base.grid.GridItemClickListener;
import cn.rallatra.mforce.widget.base.grid.MFMediaGrid;
import cn.rallatra.mforce.widget.base.grid.MediaItem;
import cn.rallatra.mforce.widget.base.grid.MediaListAdapter;
import cn.rallatra.mforce.widget.base.grid.OnItemCountListener;
import cn.rallatra.mforce.widget.base.grid.OnItemDeleteListener;
import cn.rallatra.mforce.widget.base.grid.PlaceholderGridAdapter;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaSelectFragment extends Widget implements
		OnItemDeleteListener, OnItemCountListener, MemberGridListener {

	/**
	 * Becomes true once a non-empty selection is loaded, and is returned by handleBack.
	 */
	private boolean hasSelection = false;

	private String behaviourId;

	private ArrayList<String> selectedPaths;

	private String mediaType;

	private MFMediaGrid mediaGrid;

	private MediaListAdapter mediaAdapter;

	/**
	 * Rebuilds the adapter's items in place from selectedPaths. It makes a list if the adapter has
	 * none, clears it, and adds one item per path with that path as key, plus the file's length
	 * and name. A null or empty selectedPaths empties the grid. mediaAdapter and mediaGrid from
	 * loadView must exist first.
	 */
	private void syncMediaList() {
		if (selectedPaths != null && !selectedPaths.isEmpty()) {
			List<MediaItem> mediaItems = mediaAdapter.getItems();
			if (mediaItems == null) {
				mediaItems = new ArrayList<MediaItem>();
				mediaAdapter.setItems(mediaItems);
			}
			mediaItems.clear();
			for (String path : selectedPaths) {
				File file = new File(path);
				String key = file.getPath();
				mediaAdapter.addMediaItem(key, key, file.length(),
						file.getName(), null, null);
			}
		} else {
			List<MediaItem> mediaItems = mediaAdapter.getItems();
			if (mediaItems == null) {
				mediaItems = new ArrayList<MediaItem>();
				mediaAdapter.setItems(mediaItems);
			}
			mediaItems.clear();
		}
		mediaGrid.refreshItems();
		mediaGrid.refreshLayout();
	}

	@Override
	protected final boolean handleBack() {
		return hasSelection;
	}

	@Override
	protected final View loadView(View convertView,
			LayoutInflater inflater, ViewGroup container) {
		if (convertView == null) {

			Bundle args = getHost().getArguments();

			// Behaviour id
			WidgetNode node = getProperty();
			// The picker that onMemberClick starts uses this id; it stays null if the key is
			// missing.
			if (node.hasKey("addBehaviourId")) {
				behaviourId = node.getString("addBehaviourId");
			}

			if (args.containsKey("select_photos")) {
				String photoSelectInfo = args
						.getString("select_photos");
				if (!StringUtil.isEmpty(photoSelectInfo)) {
					PhotoSelection selection = PhotoSelection
							.parse(photoSelectInfo);
					if (selection != null) {
						ArrayList<PhotoSelector> selectors = selection
								.getPhotoSelectors();
						// The selection is set only when at least one selector was parsed.
						// Otherwise selectedPaths stays null and hasSelection stays false.
						if (selectors != null && !selectors.isEmpty()) {
							selectedPaths = new ArrayList<String>();
							for (PhotoSelector selector : selectors) {
								selectedPaths.add(selector.getUri());
							}
							hasSelection = true;
						}
					}
				}
			}

			// Inflate a new layout.
			convertView = inflater.inflate(
					R.layout.album_bar_selector, container, false);

			mediaGrid = (MFMediaGrid) convertView
					.findViewById(R.id.widget_grid);

			WidgetEnvironment host = getHost();
			Context context = host.getContext();

			mediaAdapter = new MediaListAdapter(context);

			GridDeleteClickListener deleteListener = new GridDeleteClickListener(
					mediaGrid, mediaAdapter, !WidgetHelper
							.isEditingAppMsg(host));

			deleteListener.setDeleteListener(this);
			mediaGrid.setDeletable(true);
			mediaGrid.setPlaceholderAdapter(new PlaceholderGridAdapter());
			GridItemClickListener itemClickListener = new GridItemClickListener(
					context, mediaGrid, mediaAdapter, this);
			itemClickListener.disableStandaloneViewer();
			itemClickListener.enableResultViewer();
			itemClickListener.setResultHost(getHost());
			mediaGrid.setOnGridItemClickListener(itemClickListener);
			mediaGrid.setMediaAdapter(mediaAdapter);
			// The grid holds at most nine items.
			mediaGrid.setMaxItemCount(9);
			deleteListener.setCountListener(this);
			mediaAdapter.setClickListener(deleteListener);
			mediaGrid.setGridMode(1);

			// Shows any photos preselected from the arguments right away.
			syncMediaList();
		}
		return convertView;
	}

	@Override
	protected final boolean isModal() {
		return true;
	}

	@Override
	public final boolean onMemberClick(MemberGridView memberGridView,
			int index, View root, Object item) {

		WidgetEnvironment host = getHost();

		// Does nothing when no network is available. The method always returns false.
		if (NetworkUtils2.isNetworkAvailable(host.getContext())) {
			MediaItem mediaItem = (MediaItem) item;
			// Index 0 starts the picker. The current paths are passed as JSON so the picker starts
			// from them, and the result comes back in onActivityResult under 3055.
			if (index == 0) {
				Bundle args = new Bundle();
				PhotoSelection selection = new PhotoSelection();
				if (selectedPaths != null) {
					ArrayList<PhotoSelector> selectors = new ArrayList<PhotoSelector>();
					for (String path : selectedPaths) {
						PhotoSelector selector = new PhotoSelector();
						selector.setUri(path);
						selectors.add(selector);
					}
					selection.setPhotoSelectors(selectors);
				}
				String photoSelectInfo = selection.toJsonString();
				args.putString("select_photos",
						photoSelectInfo);
				Intent intent = WidgetActivity.createIntent(
						host.getContext(), host.getAppId(), null, behaviourId,
						args);
				WidgetHelper.startIntentForResult(host, intent,
						3055);
			} else if (index == 1) {
				if (mediaItem != null
						&& selectedPaths.contains(mediaItem.getPath())) {
					selectedPaths.remove(mediaItem.getPath());
				}
			}
		}
		return false;
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled results and results without data go to the parent class, and the selection
		// does not change.
		if (resultCode != Activity.RESULT_OK || data == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) {
		case 3055:
			String photoSelectInfo = data
					.getStringExtra("select_photos");
			if (!StringUtil.isEmpty(photoSelectInfo)) {
				PhotoSelection selection = PhotoSelection.parse(photoSelectInfo);
				// A string that can't be parsed clears the paths. A parsed selection with no
				// selectors leaves selectedPaths and hasSelection as they were. A missing or empty
				// extra only resets hasSelection.
				if (selection != null) {
					ArrayList<PhotoSelector> selectors = selection
							.getPhotoSelectors();
					if (selectors != null && !selectors.isEmpty()) {
						selectedPaths = new ArrayList<String>();
						for (PhotoSelector selector : selectors) {
							selectedPaths.add(selector.getUri());
						}
						hasSelection = true;
					}
				} else {
					if (selectedPaths != null) {
						selectedPaths.clear();
					}
					hasSelection = false;
				}
			} else {
				hasSelection = false;
			}

			syncMediaList();
			break;
		case 3061:
			// Removes the one returned path, then sets hasSelection from what is left. Two paths
			// minus one gives true; one minus one gives false.
			String imagePath = data.getStringExtra("imagePath");
			if (!StringUtil.isEmpty(imagePath)) {
				if (selectedPaths != null && selectedPaths.contains(imagePath)) {
					selectedPaths.remove(imagePath);
				}
			}
			if (selectedPaths != null && !selectedPaths.isEmpty()) {
				hasSelection = true;
			} else {
				hasSelection = false;
			}
			syncMediaList();
			break;
		default:
			break;
		}
	}

	@Override
	protected final void onChildEvent(Widget widget, int eventId, Object data) {
		switch (eventId) {
		case 1035:
			// Keeps the media type sent by a child widget; submitData uses it to decide whether an
			// empty grid is allowed.
			mediaType = (String) data;
			break;
		default:
			super.onChildEvent(widget, eventId, data);
		}
	}

	@Override
	public final void onItemCountChanged(int count) {
	}

	@Override
	public final void onItemDelete(View view) {
		switch (view.getId()) {
		case R.id.widget_grid_delete:
			// The delete button's tag holds the image view, and its grid position finds the
			// MediaItem. Only selectedPaths is changed here; the grid is not synced.
			View imageShadow = (View) view.getTag();
			int p = mediaGrid.getPositionForView(imageShadow);
			Object item = mediaGrid.getItemAtPosition(p);
			MediaItem mediaItem = (MediaItem) item;
			if (mediaItem != null) {
				String path = mediaItem.getPath();
				if (!StringUtil.isEmpty(path) && selectedPaths != null
						&& selectedPaths.contains(path)) {
					selectedPaths.remove(path);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected final void onPrepare(WidgetState state) {
		MqttMessage messageContent = state.getMessageContent();
		List<Media> medias = messageContent.getMedias();

		if (medias == null || medias.isEmpty()) {
			return;
		}

		// Replaces the selection with the message's photo media only. Other media types are
		// skipped, so a message with no photos gives an empty list.
		selectedPaths = new ArrayList<String>();
		for (Media media : medias) {
			if ("photo".equals(media.getType())) {
				selectedPaths.add(media.getFileUri());
			}
		}

		syncMediaList();
	}

	@Override
	protected final boolean submitData(WidgetState state,
			boolean validate) {
		// Reads the adapter's items, so what is sent is what the grid shows.
		MediaItem[] mediaItems = mediaAdapter.getAllItems();
		MqttMessage messageContent = state.getMessageContent();

		if (validate && !StringUtil.isEmpty(mediaType)) {
			// For media type "11" or "12" an empty grid shows an error and fails the check. For
			// other types, an empty grid returns true before the message's media list is touched.
			if ("12".equals(mediaType)
					|| "11".equals(mediaType)) {
				if (mediaItems == null || mediaItems.length <= 0) {
					WidgetHelper.showMessageRes(getHost(),
							R.string.widget_multi_media_empty_media);
					return false;
				}
			} else if (mediaItems == null || mediaItems.length <= 0) {
				return true;
			}
		} else if (validate) {
			if (mediaItems == null || mediaItems.length <= 0) {
				return true;
			}
		}

		List<Media> mediaList = messageContent.getMedias();

		// The existing list is cleared in place so entries don't pile up over repeated submits.
		// Without validation, an empty grid clears it and returns true.
		if (mediaList != null) {
			mediaList.clear();
		}

		if (mediaItems != null && mediaItems.length > 0) {
			if (mediaList == null) {
				mediaList = new ArrayList<Media>();
				messageContent.setMedias(mediaList);
			}

			for (MediaItem mediaItem : mediaItems) {
				String mt = null;
				// Item types map 0 to photo, 1 to audio, 2 to video, and anything else to file.
				switch (mediaItem.getType()) {
				case 0:
					mt = "photo";
					break;
				case 1:
					mt = "audio";
					break;
				case 2:
					mt = "video";
					break;
				default:
					mt = "file";
					break;
				}

				Media media = new Media();
				media.setId(mediaItem.getTitle());
				media.setType(mt);
				media.setFileUri(mediaItem.getPath());
				media.setFileName(mediaItem.getName());
				media.setSize(mediaItem.getSize());
				media.setExtendUri(mediaItem.getSourceUrl());
				media.setStatus("1");
				mediaList.add(media);
			}

			// The parent's submitData runs only when at least one item was written.
			return super.submitData(state, validate);
		}

		return true;
	}
}
