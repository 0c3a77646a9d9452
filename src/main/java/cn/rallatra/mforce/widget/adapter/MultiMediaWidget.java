/*
 * Collects a text entry plus a grid of photos, audio, videos and files for a form, and writes them
 * into the message state when the form is submitted. loadView reads the widget's property node to
 * decide which parts are shown and what limits the grid has. onMemberClick starts the camera,
 * pickers, file chooser, file opener or image viewer through the host, and onActivityResult
 * imports each returned file into gridAdapter. With the cutImg option on, the first photo is
 * routed through a crop intent, and a checked item records that cropping happened. bindMessage
 * refills text and grid either from a persisted message's media list or from MsgFile records, and
 * captureIntent carries the last started intent over to onActivityResult.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.data.AppMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.FileChooser;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.fragment.ViewImagesFragment;
import cn.rallatra.mforce.ui.view.DialogHelper;
import cn.rallatra.mforce.ui.view.DialogItemListener;
import cn.rallatra.mforce.ui.view.OptionsDialogBuilder;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.FilePathUtil;
import cn.rallatra.mforce.utils.FileOpener;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.ImageUtils;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.GridDeleteClickListener;
import cn.rallatra.mforce.widget.base.grid.GridItemClickListener;
import cn.rallatra.mforce.widget.base.grid.MFMediaGrid;
import cn.rallatra.mforce.widget.base.grid.MediaItem;
import cn.rallatra.mforce.widget.base.grid.MediaListAdapter;
import cn.rallatra.mforce.widget.base.grid.OnItemCountListener;
import cn.rallatra.mforce.widget.base.grid.OnItemDeleteListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * multiMeida Widget, media include photos, audios, videos and files
 */
public class MultiMediaWidget extends Widget implements DialogItemListener,
		OnItemDeleteListener, OnItemCountListener, MemberGridListener {

	/**
	 * Returns the type string stored in AppMessage.Media; any type other than picture, audio or
	 * video becomes "file". submitData writes these strings and bindMessage compares against them,
	 * so both sides must stay in step. Example: TYPE_VIDEO gives "video".
	 */
	public static String mediaTypeName(int type) {
		String typeName;
		switch (type) {
		case MediaItem.TYPE_PICTURE:
			typeName = "photo";
			break;
		case MediaItem.TYPE_AUDIO:
			typeName = "audio";
			break;
		case MediaItem.TYPE_VIDEO:
			typeName = "video";
			break;
		default:
			typeName = "file";
			break;
		}
		return typeName;

	}

	/**
	 * Request codes passed to startIntentForResult and matched in onActivityResult's switch; they
	 * must stay distinct, since duplicate case labels would not compile.
	 */
	private static final int REQUEST_CODE_CHOOSE_PICTURE = 3002;
	private static final int REQUEST_CODE_CAPTURE_PICTURE = 3003;
	private static final int REQUEST_CODE_VIEW_FILE = 3017;
	private static final int REQUEST_CODE_PICK_FILE = 3021;
	private static final int REQUEST_CODE_PICK_VIDEO = 3045;
	private static final int REQUEST_CODE_CUT_PICTURE = 3014;
	private static final int REQUEST_CODE_CUT_SINGLE_PICTURE = 3016;

	EditText inputText;
	MFMediaGrid mediaGrid;

	private View gridContainer;
	MediaListAdapter gridAdapter;
	/**
	 * Last intent started for a picture or crop result; onActivityResult passes it to
	 * FilePathUtil.getFilePath together with the result data, so it has to be set before each such
	 * start.
	 */
	Intent captureIntent;
	/**
	 * Set by bindMessage when it fills the text and cleared by InputTextWatcher.afterTextChanged.
	 */
	boolean textFromMessage = false;
	private OptionsDialogBuilder optionsBuilder;
	private Dialog optionsDialog;

	/**
	 * Taken from env.isActivated() in loadView; onPrepare passes it as persistedMsg, which chooses
	 * between the message's own media list and MsgFile records.
	 */
	private boolean fromMessage;

	/**
	 * Read from the photoListSelector child's cutImg property; it disables preview in the click
	 * listener and adds the crop checks in onMemberClick, onActivityResult, submitData and
	 * onItemDelete.
	 */
	private boolean cutImage;

	/**
	 * From the inputText child's required property, or its explicit not-null setting; submitData
	 * then rejects empty text unless allowEmpty is set.
	 */
	private boolean required;

	/**
	 * Set to true on an OK activity result; handleBack returns it.
	 */
	boolean resultSelected;

	/**
	 * From the "isEmpty" property; when true, submitData skips both checks that reject empty text.
	 */
	private boolean allowEmpty;

	/**
	 * From the "havePicture" property; submitData then fails when the grid holds no items at all,
	 * whatever their type.
	 */
	private boolean requirePicture = false;

	/**
	 * Default true, replaced only when the property key exists; when false, tapping the add tile
	 * opens the camera directly instead of the options dialog.
	 */
	private boolean canSelectFromLibrary = true; // a property

	/**
	 * A passed-in view is returned unchanged. A new view is configured only when the property node
	 * has children; otherwise inputText, mediaGrid and gridAdapter stay null and submitData
	 * returns false.
	 */
	@Override
	protected View loadView(View view, LayoutInflater inflater,
			ViewGroup parent) {
		if (view != null) {
			return view;
		}
		view = inflater.inflate(R.layout.widget_multi_media, parent, false);
		WidgetNode prop = getProperty();
		// These properties are read before the children check, so they are set even when the node
		// has no children.
		allowEmpty = WidgetHelper.isTrueProperty(prop, "isEmpty");
		requirePicture = WidgetHelper.isTrueProperty(prop, "havePicture");
		// The hasKey guard keeps the default of true when the property is absent.
		if (prop.hasKey("canSelectFromLibrary")) {
			canSelectFromLibrary = WidgetHelper.isTrueProperty(prop, "canSelectFromLibrary");
		}
		if (prop.hasChildren()) {
			inputText = (EditText) view.findViewById(R.id.widget_input_text);
			inputText.addTextChangedListener(new InputTextWatcher());
			mediaGrid = (MFMediaGrid) view.findViewById(R.id.widget_grid);
			gridContainer = (View) mediaGrid.getParent();
			// flags gathers one bit per selector child; hasGrid records whether any selector child
			// was seen.
			int flags = 0;
			boolean hasGrid = false;
			WidgetEnvironment env = getHost();
			Context context = env.getContext();
			gridAdapter = new MediaListAdapter(context);
			// The third argument is true when WidgetHelper.isEditingAppMsg reports the host is not
			// editing an app message.
			GridDeleteClickListener deleteListener = new GridDeleteClickListener(
					mediaGrid, gridAdapter, !WidgetHelper
							.isEditingAppMsg(env));
			// Delete events come back to onItemDelete and count changes to onItemCountChanged
			// through this listener.
			deleteListener.setDeleteListener(this);
			mediaGrid.setEditable(true);

			mediaGrid.setGridClickHandler(new ClickableGridAdapter(this));

			GridItemClickListener clickAdapter = new GridItemClickListener(context, mediaGrid,
					gridAdapter, this);
			mediaGrid.setItemClickListener(clickAdapter);
			mediaGrid.setMediaAdapter(gridAdapter);

			deleteListener.setCountListener(this);
			gridAdapter.setDeleteListener(deleteListener);

			// Each child node configures one part. count defaults to 0 when absent; a non-numeric
			// "count" makes parseInt throw NumberFormatException.
			for (WidgetNode node : prop.getChildren()) {
				String ty = node.getType();
				int count = 0;
				if (node.hasKey("count")) {
					count = Integer
							.parseInt(node.getString("count"));
				}
				// isInputField can be overridden; by default it matches only "inputText".
				if (isInputField(ty)) {
					inputText.setVisibility(View.VISIBLE);
					String tipString = WidgetHelper.getTip(node);
					if (!StringUtil.isEmpty(tipString)) {
						inputText.setHint(tipString);
					}

					String pre = null;
					if (node.hasKey("value")) {
						pre = node.getString("value");
					}

					// A "value" key prefills the text; without it the field keeps its inflated
					// content.
					if (pre != null) {
						inputText.setText(pre);
					}

					required = WidgetHelper.isTrueProperty(node,
							"required");
					if (!required) {
						required = WidgetHelper.isNotNullExplicit(node);
					}
				} else if ("audioRecoder".equals(ty)
						|| "photoListSelector".equals(ty)
						|| "videoSelector".equals(ty)
						|| "fileSelector".equals(ty)) {
					// Bits set: photo 1, audio 8, file 0x10, video 0x20. Photo sets
					// setMaxAddCount, file sets setMaxAudioCount, video sets setMaxVideoCount,
					// audio sets no limit. Example: photo and video children give flags 0x21.
					if ("audioRecoder".equals(ty)) {
						hasGrid = true;
						flags |= 8;
					} else if ("photoListSelector".equals(ty)) {
						hasGrid = true;
						cutImage = WidgetHelper.isTrueProperty(node,
								"cutImg");
						// In crop mode the grid's preview is disabled, so taps on photos reach
						// onMemberClick's crop path.
						clickAdapter.setPreviewDisabled(cutImage);

						flags |= 1;
						mediaGrid.setMaxAddCount(count);
					} else if ("fileSelector".equals(ty)) {
						mediaGrid.setMaxAudioCount(count);
						flags |= 0x10;
						hasGrid = true;
					} else if ("videoSelector".equals(ty)) {
						hasGrid = true;
						flags |= 0x20;
						mediaGrid.setMaxVideoCount(count);
					}
				}
			}

			// isCutEnabled is false here; a subclass can return true to show the grid with no
			// selector child.
			if (hasGrid || isCutEnabled()) {
				if (mediaGrid.getVisibility() != View.VISIBLE) {
					mediaGrid.setVisibility(View.VISIBLE);
				}
				if (gridContainer.getVisibility() != View.VISIBLE) {
					gridContainer.setVisibility(View.VISIBLE);
				}
			}
			// setFlags is called only when some selector added a bit, so otherwise the grid keeps
			// its own default flags.
			if (flags != 0) {
				mediaGrid.setFlags(flags);
			}

			// When only one of text or grid is visible, both lose their own backgrounds and the
			// container takes the single-item background.
			if (inputText.getVisibility() != View.VISIBLE
					|| mediaGrid.getVisibility() != View.VISIBLE) {
				inputText.setBackgroundDrawable(null);
				mediaGrid.setBackgroundDrawable(null);
				View divider = view
						.findViewById(R.id.widget_child_container);
				divider.setBackgroundResource(R.drawable.bg_pref_item_single_normal);
			}
			// Read later by onPrepare to choose the source of bound media.
			fromMessage = env.isActivated();

			inputText.setSelection(inputText.length());
		}

		// The isAsChild check runs when the delayed task fires, 200 ms later, not at load time;
		// only then is the keyboard shown and the cursor moved to the end.
		if (inputText != null && inputText.getVisibility() == View.VISIBLE) {
			inputText.postDelayed(new Runnable() {
				@Override
				public void run() {
					WidgetEnvironment env = getHost();
					if (!env.isAsChild()) {
						UiUtils.showKeyboard(inputText);
						inputText.setSelection(inputText.length());
					}
				}
			}, 200L);
		}

		return view;
	}

	@Override
	protected final boolean isModal() {
		return true;
	}

	/**
	 * The dialog is built once and reused; later calls only change the title. If createOptionsDialog
	 * returns null, nothing is shown. onStart discards the dialog so the next call rebuilds it.
	 */
	private synchronized void showOptionsDialog(String title) {
		if (optionsDialog == null) {
			WidgetEnvironment env = getHost();
			OptionsDialogBuilder builder = WidgetHelper.createOptionsDialog(env,
					this, true);
			if (builder == null) {
				return;
			}
			this.optionsBuilder = builder;

			Resources r = env.getContext().getResources();
			String[] items = r.getStringArray(R.array.get_picture);
			builder.addItems(items);
			DialogHelper.update(builder);
			optionsDialog = builder.getDialog();
			optionsDialog.setCanceledOnTouchOutside(true);
		}

		optionsDialog.setTitle(title);
		if (!optionsDialog.isShowing()) {
			optionsDialog.show();
		}
	}

	/**
	 * Outside touches do not close this dialog; its only button is OK, handled by
	 * FileOpenClickListener with the given path. submitData and onItemDelete use it when a photo
	 * still needs cropping.
	 */
	private void showCutPictureDialog(String imagePath) {
		WidgetEnvironment env = getHost();
		Context context = env.getContext();
		AlertDialog dialog = UiUtils.createDialog(context);
		dialog.setTitle(R.string.tip);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(context
				.getString(R.string.widget_multi_media_un_cut_pic));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(R.string.ok), new FileOpenClickListener(
						MultiMediaWidget.this, imagePath));
		dialog.show();
	}

	/**
	 * Stores the camera intent in captureIntent so onActivityResult can locate the captured file.
	 */
	private void capturePicture() {
		Intent intent = ImageUtils
				.createCameraIntent(null);
		captureIntent = intent;
		WidgetHelper.startIntentForResult(getHost(), intent,
				REQUEST_CODE_CAPTURE_PICTURE);
	}

	/**
	 * Counts picture items only, and returns 0 when the adapter returns null. A count of 0 tells
	 * the callers that the next image is the first photo, which is the one that gets cropped.
	 */
	private int countPhotos() {
		int count = 0;
		MediaItem[] items = gridAdapter.getAllItems();
		if (items != null) {
			for (MediaItem item : items) {
				if (item.getType() == MediaItem.TYPE_PICTURE) {
					count++;
				}
			}
		}

		return count;
	}

	@Override
	protected final boolean handleBack() {
		return resultSelected;
	}

	/**
	 * Checks run in order and the first one that fails shows a message and returns false. With
	 * toSubmit false none of them apply, so the method writes the data and returns true once the
	 * views exist.
	 */
	@Override
	protected final boolean submitData(WidgetState state, boolean toSubmit) {
		if (inputText == null || mediaGrid == null || gridAdapter == null) {
			return false;
		}

		String content = inputText.getText().toString();
		// Example: required true, allowEmpty false, empty text: the hint is shown if there is one,
		// otherwise hint_input.
		if (!allowEmpty && toSubmit && required && StringUtil.isEmpty(content)) {
			CharSequence tip = inputText.getHint();
			if (tip != null && tip.length() > 0) {
				WidgetHelper.showMessage(getHost(), tip);
			} else {
				WidgetHelper.showMessageRes(getHost(), R.string.hint_input);
			}
			return false;
		}

		MediaItem[] items = gridAdapter.getAllItems();

		if (requirePicture && toSubmit
				&& (items == null || items.length <= 0)) {
			WidgetHelper.showMessageRes(getHost(),
					R.string.widget_multi_media_empty_pic);
			return false;
		} else if (toSubmit && !isMediaOptional()
				&& (items == null || items.length <= 0)) {
			WidgetHelper.showMessageRes(getHost(),
					R.string.widget_multi_media_empty_media);
			return false;
		} else if (!allowEmpty && toSubmit && StringUtil.isEmpty(content)
				&& (items == null || items.length <= 0)) {
			CharSequence tip = inputText.getHint();
			if (tip != null && tip.length() > 1) {
				WidgetHelper.showMessage(getHost(), tip);
			} else {
				WidgetHelper.showMessageRes(getHost(),
						R.string.widget_multi_media_empty);
			}
			return false;
		}else if (toSubmit && requiresText()
				&& (StringUtil.isEmpty(content) || items == null || items.length <=0)) {
			CharSequence tip = inputText.getHint();
			if (tip != null) {
				WidgetEnvironment env = getHost();
				WidgetHelper.showMessage(env, 
						env.getContext().getString(R.string.hint_input_what, tip));
			}
			return false;
		}
		MqttMessage msg = state.getMessageContent();
		boolean picture = false;
		boolean hasEdit = false;
		// Text is written only when the input is visible; a hidden input leaves the message's
		// existing content.
		if (inputText.getVisibility() == View.VISIBLE) {
			msg.setContent(content);
		}

		// The existing media list is cleared and refilled in grid order. A new list is created
		// only when there are items, so an empty grid with a null list leaves it null.
		if (mediaGrid.getVisibility() == View.VISIBLE) {
			List<AppMessage.Media> medias = msg.getMedias();
			if (medias != null) {
				medias.clear();
			}
			if (items != null && items.length > 0) {
				if (medias == null) {
					medias = new ArrayList<AppMessage.Media>();
					msg.setMedias(medias);
				}
				for (MediaItem item : items) {
					String typeStr = mediaTypeName(item.getType());
					AppMessage.Media media = new AppMessage.Media();
					media.setId(item.getTitle());
					media.setType(typeStr);
					media.setFileUri(item.getPath());
					media.setFileName(item.getName());
					media.setSize(item.getSize());
					media.setExtendUri(item.getSourceUrl());
					// Every written item gets status "1"; bindMessage skips media whose status
					// AppManager treats as zero or deleted.
					media.setStatus("1");
					if ("photo".equals(typeStr)) {
						picture = true;
					}
					// A checked item marks a crop already done; with none checked in crop mode,
					// submit is blocked below.
					if (item.isChecked()) {
						hasEdit = true;
					}
					medias.add(media);
				}
			}

			// In crop mode, submit is blocked until some item is checked. When a photo with a path
			// exists, the cut dialog opens for it. When there is no photo, the missing-picture
			// message is shown. Either way the method returns false.
			if (toSubmit && cutImage && !hasEdit) {
				String imgPath = null;
				if (medias != null && !medias.isEmpty()) {
					// only the first photo is looked at
					for (AppMessage.Media media : medias) {
						if ("photo".equals(media.getType())) {
							imgPath = media.getFileUri();
							break;
						}
					}
				}
				if (!StringUtil.isEmpty(imgPath)) {
					showCutPictureDialog(imgPath);
					return false;
				}
				if (!picture) {
					WidgetHelper.showMessageRes(getHost(),
							R.string.widget_multi_media_empty_pic);
				}
				return false;
			}
		}
		return true;
	}

	protected final EditText getInputText() {
		return inputText;
	}

	protected final MFMediaGrid getMediaGrid() {
		return mediaGrid;
	}

	/**
	 * Prefers the grid container when it is visible, then the visible input text, else null, in
	 * which case updateDivider changes nothing.
	 */
	@Override
	protected final View getDividerTarget() {
		return gridContainer != null
				&& gridContainer.getVisibility() == View.VISIBLE ? gridContainer
				: (inputText != null && inputText.getVisibility() == View.VISIBLE ? inputText
						: null);
	}

	@Override
	protected final void updateDivider(boolean focus) {
		View dividerTarget = getDividerTarget();
		if (dividerTarget != null) {
			UiUtils
					.setBackgroundResKeepPadding(
							dividerTarget,
							focus ? R.drawable.bg_pref_item_divider_normal
									: R.drawable.bg_pref_item_divider_none_normal);
		}
	}

	/**
	 * Indexes follow the order of R.array.get_picture as added in showOptionsDialog: 0 starts the
	 * camera, 1 the image picker; other indexes are not consumed.
	 */
	@Override
	public final boolean onDialogItemClick(OptionsDialogBuilder dialog,
			int index) {
		boolean consumed = true;
		switch (index) {
		case 0:
			capturePicture();
			break;
		case 1:
			Intent intent = ImageUtils.createImagePickerIntent();
			captureIntent = intent;
			WidgetHelper.startIntentForResult(getHost(), intent,
					REQUEST_CODE_CHOOSE_PICTURE);
			break;
		default:
			consumed = false;
			break;
		}
		return consumed;
	}

	/**
	 * Returns false at once when no network is available. which picks the action: 0 adds a photo,
	 * 4 opens the file chooser, 5 the video picker, 8 or 9 open the file, 6 views images. Any
	 * other value returns false.
	 */
	@Override
	public final boolean onMemberClick(MemberGridView grid, int which,
			View view, Object item) {
		WidgetEnvironment env = getHost();
		Context context = env.getContext();
		if (!NetworkUtils2.isNetworkAvailable(context)) {
			return false;
		}
		MediaItem mediaItem = (MediaItem) item;
		// The dialog title changes when the next photo will be cropped, which is crop mode with no
		// photo yet.
		if (which == 0) {
			WidgetHelper.clearCurrentFocus(view);
			if (!canSelectFromLibrary) {
				capturePicture();
			} else {
				int count = countPhotos();
				Resources r = context.getResources();
				String txt = null;
				if (cutImage && count == 0) {
					txt = r
							.getString(R.string.widget_multi_media_cut_options_title);
				} else {
					txt = r.getString(R.string.widget_options_dialog_title);
				}
				showOptionsDialog(txt);
			}
		} else if (which == 4) {
			Intent intent = FileChooser
					.createIntent(context);
			WidgetHelper.startIntentForResult(env, intent,
					REQUEST_CODE_PICK_FILE);
		} else if (which == 5) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			WidgetHelper.startIntentForResult(env, 
					Intent.createChooser(intent, null), REQUEST_CODE_PICK_VIDEO);
		} else if (which == 9
				|| which == 8) {
			// The item's title is parsed as a long and passed as the second size next to getSize;
			// an empty title gives 0 and a non-numeric one throws NumberFormatException.
			String rawSize = mediaItem.getTitle();
			long size = !StringUtil.isEmpty(rawSize) ? Long.parseLong(rawSize)
					: 0;
			FileOpener.openFile(env, mediaItem.getPath(), mediaItem
					.getSourceUrl(), mediaItem.getName(), mediaItem.getSize(),
					size, REQUEST_CODE_VIEW_FILE);
		} else if (which == 6) {
			// index counts pictures only, so it is the tapped photo's position among photos.
			// Example: grid [file, photoA, photoB], tapping photoB gives images [A, B] and index
			// 1.
			List<MediaItem> gridItems = gridAdapter.getItems();
			if (gridItems == null || gridItems.isEmpty()) {
				return false;
			}
			ArrayList<ViewImagesFragment.Image> images = new ArrayList<ViewImagesFragment.Image>();
			int index = 0;
			int i = 0;
			boolean hasEdit = false;
			for (MediaItem gridItem : gridItems) {
				if (gridItem.getType() == MediaItem.TYPE_PICTURE) {
					if (gridItem == mediaItem) {
						index = i;
					}

					if (gridItem.isChecked()) {
						hasEdit = true;
					}
					images.add(ViewImagesFragment.Image.fromGridItem(gridItem));
					i++;
				}
			}

			// With cutImg on and no item checked yet, tapping the first photo opens the cropper
			// instead of the viewer. The result arrives as REQUEST_CODE_CUT_SINGLE_PICTURE and
			// overwrites the adapter's first photo item.
			if (cutImage && !hasEdit && index == 0) {
				Uri uri = Uri.fromFile(new File(mediaItem.getPath()));
				Intent intent = ImageUtils
						.createDefaultCropIntent(context, uri, null);
				captureIntent = intent;
				WidgetHelper.startIntentForResult(env, intent, REQUEST_CODE_CUT_SINGLE_PICTURE);
				return true;
			}
			
			if (!images.isEmpty()) {
				Intent intent = ViewImages.createImagesIntent(context, images,
						index);
				
				// The viewer is allowed to save images, and the title-bar strategy value is passed
				// on as given.
				intent = ViewImages.enableSave(intent);
				intent = ViewImages.setTitleBarStrategy(intent, 9);

				WidgetHelper.startIntentFromWidget(env, intent);
				return true;
			}
			return false;
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Hook for subclasses, called after a non-image file has been added to the grid.
	 */
	protected void onFileSelected(String file) {
		// noop
	}

	/**
	 * Non-OK results, including cancelled crops, return before anything changes.
	 */
	@Override
	protected final void onActivityResult(int request, int result, Intent data) {
		final WidgetEnvironment env = getHost();
		if (result != Activity.RESULT_OK) {
			return;
		}
		resultSelected = true;
		switch (request) {
		case REQUEST_CODE_CAPTURE_PICTURE:
		case REQUEST_CODE_CHOOSE_PICTURE: {
			final Context context = env.getContext();
			// Both camera and library results are resolved from captureIntent plus data; a missing
			// path or file shows the failure message.
			String path =FilePathUtil.getFilePath(context, captureIntent,data);
			if(StringUtil.isEmpty(path) || !new File(path).exists()){
				WidgetHelper.showMessageRes(env, R.string.widget_action_failed);
				break;
			}
			importImagePath(request, context, path);
			break;
		}
		case REQUEST_CODE_CUT_PICTURE: 
		case REQUEST_CODE_CUT_SINGLE_PICTURE: {
			final Context context0 = env.getContext();
			String path0 = FilePathUtil.getFilePath(context0, captureIntent,data);
			if(StringUtil.isEmpty(path0) || !new File(path0).exists()){
				WidgetHelper.showMessageRes(env, R.string.widget_action_failed);
				break;
			}
			// The cropped output is imported, then the crop source and its ".thumb" sibling are
			// deleted. Example: path0 "/x/a.jpg" also removes "/x/a.jpg.thumb" if it exists.
			String cropPath = ImageUtils.importImage(context0, path0);
			if (StringUtil.isEmpty(cropPath)) {
				AppLogger.logWarning("MultiMedia", "REQUEST_CODE_CAPTURE_PICTURE or REQUEST_CODE_CHOOSE_PICTURE path is empty.");
				break;
			}
			File file = new File(cropPath);
			String filePath = file.getPath();
			File srcFile = new File(path0);
			// CUT_PICTURE adds a new item already marked checked, while CUT_SINGLE_PICTURE
			// rewrites the first photo item in place and marks it checked. The checked mark is what validate and
			// onMemberClick read as "already cropped".
			if (request == REQUEST_CODE_CUT_PICTURE) {
				if (gridAdapter.addEditedMediaItem(filePath,
						ImageDisplay.thumbUrl(filePath), file.length(),
						srcFile.getName(), null, null, true)) {
					mediaGrid.onItemsChanged();
				}
			} else if (request == REQUEST_CODE_CUT_SINGLE_PICTURE) {
				MediaItem first = firstPhotoItem();
				if (first != null) {
					first.setPath(filePath);
					first.setThumbUrl(ImageDisplay.thumbUrl(filePath));
					first.setSize(file.length());
					first.setName(srcFile.getName());
					first.setChecked(true);
					mediaGrid.refreshItems();
				}
			}
			FileUtil.deleteFile(path0);
			String thumbPath = path0 + ".thumb";
			if (new File(thumbPath).exists()) {
				FileUtil.deleteFile(thumbPath);
			}
			break;
		}
		// Video paths are resolved without an intent and checked for existence and video
		// extension. After a successful add the host gets message 1024 with TRUE;
		// onItemCountChanged sends FALSE when the count drops to zero.
		case REQUEST_CODE_PICK_VIDEO: {
			final Context context2 = env.getContext();
			String path2 = FilePathUtil.getFilePath(context2, null,data);
			if(StringUtil.isEmpty(path2)){
				WidgetHelper.showMessageRes(env, R.string.widget_action_failed);
				break;
			}
			File file = new File(path2);
			if (!file.exists()) {
				WidgetHelper.showMessageRes(env, R.string.widget_action_failed);
				break;
			}
			if (!NetworkUtils2.isVideoFile(path2)) {
				WidgetHelper.showMessageRes(env,
						R.string.widget_invalid_video_fmt);
				break;
			}
			if (gridAdapter.addVideoItem(path2, file.length(), file
					.getName(), null, null)) {
				mediaGrid.onItemsUpdated();
				getHost().sendMessage(this, 1024, Boolean.TRUE);
			}
			break;
		}
		// The file chooser returns the path in the "file_path" extra. Image files are imported and
		// cropped when crop mode applies to the first photo; other files become file items.
		case REQUEST_CODE_PICK_FILE: {
			String selectFile = data.getStringExtra("file_path");
			WidgetEnvironment env0 = getHost();
			Context context0 = env0.getContext();
			if (NetworkUtils2.isImageFile(selectFile)) {
				int count = countPhotos();
				String imagePath = ImageUtils.importImage(context0,
						selectFile);
				if (StringUtil.isEmpty(imagePath)) {
					AppLogger.logWarning("MultiMedia"
							, "REQUEST_CODE_PICK_FILE image path is empty.");
				} else {
					if (cutImage && count == 0) {
						File srcFile = new File(imagePath);
						Uri uri = Uri.fromFile(srcFile);
						Intent intent = ImageUtils.createDefaultCropIntent(context0, uri, srcFile);
						captureIntent = intent;
						WidgetHelper.startIntentForResult(env0, intent, REQUEST_CODE_CUT_PICTURE);
					} else {
						File file = new File(imagePath);
						String fileName = file.getName();
						if (gridAdapter.addMediaItem(file.getPath(),ImageDisplay.thumbUrl(file.getPath()), file.length(), fileName, null, null)) {
							mediaGrid.onItemsChanged();
						}
					}
				}
			} else {
				if (gridAdapter.addFileItem(null, selectFile, null, null)) {
					mediaGrid.onItemsUpdated();
					onFileSelected(selectFile);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Returns the first non-null picture item in adapter order, or null.
	 */
	private MediaItem firstPhotoItem() {
		List<MediaItem> list = gridAdapter.getItems();
		if (list != null) {
			for (MediaItem item : list) {
				if (item != null && item.getType() == MediaItem.TYPE_PICTURE) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * On import failure, a warning is logged and the failure message shown. When crop mode
	 * applies, the crop result returns as REQUEST_CODE_CUT_PICTURE. Otherwise the photo is added
	 * and the host notified. In both cases only a camera original is deleted; a library pick
	 * stays.
	 */
	private void importImagePath(int request, final Context context, String path) {
		String imagePath = ImageUtils.importImage(context, path);
		if (StringUtil.isEmpty(imagePath)) {
			AppLogger.logWarning("MultiMedia", "REQUEST_CODE_CAPTURE_PICTURE or REQUEST_CODE_CHOOSE_PICTURE path is empty.");
			WidgetHelper.showMessageRes(getHost(), R.string.widget_action_failed);
		} else {
			if (cutImage && countPhotos() == 0) {
				File srclFile = new File(imagePath);
				Uri uri = Uri.fromFile(srclFile);
				captureIntent = ImageUtils.createDefaultCropIntent(context, uri, srclFile);
				WidgetHelper.startIntentForResult(getHost(), captureIntent, REQUEST_CODE_CUT_PICTURE);
				
				if (request == REQUEST_CODE_CAPTURE_PICTURE) {
					FileUtil.deleteFile(path);
				}
			}else {
				File file = new File(imagePath);
				String filePath = file.getPath();
				File srcFile = new File(path);
				String fileName = srcFile.getName();
				if (gridAdapter.addMediaItem(filePath,
						ImageDisplay.thumbUrl(filePath), file.length(),
						fileName, null, null)) {
					mediaGrid.onItemsChanged();
				}

				if (request == REQUEST_CODE_CAPTURE_PICTURE) {
					FileUtil.deleteFile(path);
				}
				getHost().sendMessage(this, 1024, Boolean.TRUE);
			}
		}
	}

	/**
	 * Text is replaced only when the message content is non-null. persistedMsg chooses the media
	 * source: the message's media list, or MsgFile records.
	 */
	protected final void bindMessage(MqttMessage msg,
			boolean persistedMsg) {
		if (inputText != null) {
			String content = msg.getContent();
			if (content != null) {
				textFromMessage = true;
				inputText.setText(content);
				inputText.setSelection(inputText.getText().length());
			}
		}
		if (mediaGrid != null && gridAdapter != null) {
			if (persistedMsg) {
				List<AppMessage.Media> medias = msg.getMedias();
				// An empty list returns early, so the grid flag updates below are skipped.
				if (medias == null || medias.isEmpty()) {
					return;
				}
				boolean addPhoto = false;
				boolean addFile = false;
				boolean addAudio = false;
				boolean addVideo = false;
				for (AppMessage.Media media : medias) {
					String status = media.getStatus();
					if (AppManager.isZeroValue(status)) {
						continue;
					}

					if (AppManager.isDeleteValue(status)) {
						continue;
					}
					boolean exists = true;
					String type = media.getType();
					String localUri = media.getFileUri();
					String remoteUri = media.getExtendUri();
					String thumb = null;
					// Example: local path set, remote empty, file missing gives exists false and
					// the media is dropped; with a remote URI it is kept even if the local file is
					// gone.
					if (!StringUtil.isEmpty(localUri)) {
						File file = new File(localUri);
						if (StringUtil.isEmpty(remoteUri) && !file.exists()) {
							exists = false;
						}
						// A photo whose thumbnail file is missing uses the full image as
						// thumbnail.
						if (exists && "photo".equals(type)) {
							thumb = ImageDisplay.thumbUrl(localUri);
							File thumbFile = new File(thumb);
							if (!thumbFile.exists()) {
								thumb = localUri;
							}
						}
					}

					if (exists) {
						String name = media.getFileName();
						long size = media.getSize();
						if ("audio".equals(type)) {
							gridAdapter.addAudioItem(localUri, size, name,
									media.getId(), remoteUri);
							addAudio = true;
						} else if ("photo".equals(type)) {
							gridAdapter.addMediaItem(localUri, thumb, size,
									name, media.getId(), remoteUri);
							addPhoto = true;
						} else if ("video".equals(type)) {
							gridAdapter.addVideoItem(localUri, size, name,
									media.getId(), remoteUri);
							addVideo = true;
						} else if ("file".equals(type)) {
							addFile = true;
							gridAdapter.addFileItem(name,
									media.getFileUri(), media.getId(),
									remoteUri);
						}
					}
				}
				// Audio items clear the grid's remove flag; photo, file or video items call
				// updateFlags(true).
				if (addAudio) {
					mediaGrid.clearRemoveFlag();
				}
				if (addPhoto || addFile || addVideo) {
					mediaGrid.updateFlags(true);
				}
			} else {
				// MsgFile rows are looked up by app id, host message id (null becomes "") and
				// current user id. Type 0 is added as a photo, 1 audio, 2 video, 3 file; other
				// types are skipped.
				WidgetEnvironment env = getHost();
				Context context = env.getContext();
				boolean addPhoto = false;
				boolean addFile = false;
				boolean addAudio = false;
				boolean addVideo = false;
				String recordId = msg.getAppId();
				String msgId = env.getMsgId();
				if (msgId == null) {
					msgId = "";
				}
				List<MsgFile> files = MsgFile.findByMsg(context, recordId,
						msgId, UserInfo.getInstance().getUserId());
				if (files != null && !files.isEmpty()) {
					for (MsgFile file : files) {
						String localUri = file.getLocalUri();
						String remoteUri = file.getRemoteUri();
						int type = file.getType();
						String id = file.getAId();
						String fileName = file.getFileName();
						long size = file.getLength();
						if (StringUtil.isEmpty(remoteUri)
								&& StringUtil.isEmpty(localUri)) {
							// no local file, no remote file
							continue;
						}
						String thumb = null;
						if (1 == type) {
							gridAdapter.addAudioItem(localUri, size, fileName,
									id, remoteUri);
							addAudio = true;
						} else if (type == 0) {
							// A thumbnail is used only when a local path exists, the SD card is
							// mounted and the thumb file exists; otherwise null is passed.
							if (!StringUtil.isEmpty(localUri)
									&& FileUtil.isSdCardMounted()) {
								File thumbFile = new File(ImageDisplay
										.thumbUrl(localUri));
								if (thumbFile.exists()) {
									thumb = thumbFile.getPath();
								}
							}
							gridAdapter.addMediaItem(localUri, thumb, size,
									fileName, id, remoteUri);
							addPhoto = true;
						} else if (2 == type) {
							gridAdapter.addVideoItem(localUri, size,
									fileName, id, remoteUri);
							addVideo = true;
						} else if (3 == type) {
							addFile = true;
							gridAdapter.addFileItem(fileName, file
									.getLocalUri(), id, remoteUri);
						}
					}
				}

				if (addAudio) {
					mediaGrid.clearRemoveFlag();
				}
				if (addPhoto || addFile || addVideo) {
					mediaGrid.updateFlags(true);
				}
			}
		}
	}

	@Override
	protected final void onPrepare(WidgetState state) {
		MqttMessage msg = state.getMessageContent();
		if (msg != null) {
			bindMessage(msg, fromMessage);
		}
	}

	/**
	 * Empties the grid and its selection, releases the options builder and dismisses the dialog so
	 * showOptionsDialog rebuilds it.
	 */
	@Override
	protected final void onStart() {
		super.onStart();
		if (gridAdapter != null) {
			gridAdapter.clear();
		}
		if (mediaGrid != null) {
			mediaGrid.resetMediaSelection();
		}

		DialogHelper.release(optionsBuilder);
		optionsBuilder = null;
		if (optionsDialog != null) {
			optionsDialog.dismiss();
			optionsDialog = null;
		}
	}

	@Override
	protected final void onPause() {
		super.onPause();
		if (mediaGrid != null) {
			mediaGrid.resetMediaSelection();
		}
	}

	/**
	 * Acts only for the grid delete button in crop mode, and only when the deleted item is
	 * checked. If it is the first photo by path, it is removed from the adapter list and the next
	 * photo is offered for cropping. Example: photos [A checked, B], deleting A shows the dialog
	 * for B.
	 */
	@Override
	public final void onItemDelete(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.widget_grid_delete:
			if (cutImage) {
				// The delete view's tag holds the grid cell view, used to find the item's
				// position.
				MediaItem item = (MediaItem) mediaGrid
						.getItemAtPosition(mediaGrid
								.getPositionForView((View) view.getTag()));
				if (item != null && item.isChecked()) {
					List<MediaItem> list = gridAdapter.getItems();
					if (list != null && !list.isEmpty()) {
						boolean found = false;
						for (MediaItem gmi : list) {
							if (gmi != null
									&& gmi.getType() == MediaItem.TYPE_PICTURE) {
								String path = gmi.getPath();
								if (item != null) {
									if (path == null) {
										path = "";
									}
									found = path.equals(item.getPath());
								}
								break;
							}
						}
						String imgPath = null;
						if (found) {
							list.remove(item);
							for (MediaItem gmi : list) {
								if (gmi != null
										&& gmi.getType() == MediaItem.TYPE_PICTURE) {
									imgPath = gmi.getPath();
									break;
								}
							}
						}
						if (!StringUtil.isEmpty(imgPath)) {
							showCutPictureDialog(imgPath);
						}
					}
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Only the drop to zero items is reported, as message 1024 with FALSE.
	 */
	@Override
	public final void onItemCountChanged(int count) {
		if (count == 0) {
			getHost().sendMessage(this, 1024, Boolean.FALSE);
		}
	}

	@Override
	protected final boolean isValid() {
		return false;
	}

	/**
	 * Subclass hooks; their defaults here are no cut-only grid, "inputText" as the input type,
	 * optional media and no required text.
	 */
	protected boolean isCutEnabled() {
		return false;
	}

	protected boolean isInputField(String fullName) {
		return "inputText".equals(fullName);
	}

	protected boolean isMediaOptional() {
		return true;
	}
	
	protected boolean requiresText() {
		return false;
	}

	/**
	 * Only afterTextChanged does anything, clearing textFromMessage after any text change.
	 */
	class InputTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable text) {
			MultiMediaWidget.this.textFromMessage = false;
		}

		@Override
		public void beforeTextChanged(CharSequence text, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence text, int arg1, int arg2,
				int arg3) {
		}

	}

}
