/*
 * An editable media grid for composing a message. An options sheet lets the user choose a source,
 * the host fragment or activity starts the matching picker, and the picker's result is imported
 * and added to the bound MediaListAdapter. setHost must be given a Fragment or Activity, and
 * setUploader must bind the adapter before any result arrives. MediaActionListener gets the sheet
 * choices and import failures. ResultCallback gets the objects and dismissals passed through
 * dispatchCallback and cancelUpload.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.FileChooser;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.ui.view.DialogHelper;
import cn.rallatra.mforce.ui.view.DialogItemListener;
import cn.rallatra.mforce.ui.view.OptionsDialogBuilder;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.FileOpener;
import cn.rallatra.mforce.utils.FilePathUtil;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.ImageUtils;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridViewFactory;
import cn.soldalix.mforce.R;

import java.io.File;

/**
 * 消息编辑的多媒体类.
 */
public class MFEditableMediaGrid extends MFMediaGrid implements DialogItemListener {
    private MediaListAdapter uploader;
    private ResultCallback callback;
    private MediaActionListener listener;
    private OptionsDialogBuilder actionSheet;
    private Dialog dialog;
    /**
     * The Fragment or Activity that starts pickers and file openers. With any other type, the
     * launch and send methods do nothing.
     */
    private Object host;
    
    /**
     * The last intent started by launchPickImage or launchCapture. It is passed with the returned
     * data to FilePathUtil to resolve the picked path.
     */
    private Intent pendingIntent;

    public MFEditableMediaGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MFEditableMediaGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MFEditableMediaGrid(Context context) {
        super(context);
    }

    /**
     * Shared by onPickerResult (deletes the source) and onCameraResult (keeps it). Non-OK results
     * are dropped silently. A missing source or a failed import calls onImportFailed and adds nothing.
     */
    private void handlePickResult(boolean delFile, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            final Context context = getContext();
            MediaActionListener listener = MFEditableMediaGrid.this.listener;
            String sourcePath = FilePathUtil.getFilePath(context, pendingIntent, data);
            if (StringUtil.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
                AppLogger.logWarning(MFEditableMediaGrid.class.getSimpleName(), "REQUEST_CODE_PICK_FILE sourcePath is empty or not exists.");
                if (listener != null) {
                    listener.onImportFailed();
                }
                return;
            }
            // The item added uses the path returned by importImage; the source file supplies only
            // the name shown for it.
            String path = ImageUtils.importImage(context, sourcePath);
            if (StringUtil.isEmpty(path)) {
                AppLogger.logWarning(MFEditableMediaGrid.class.getSimpleName(), "REQUEST_CODE_PICK_FILE path is empty or not exists.");
                if (listener != null) {
                    listener.onImportFailed();
                }
                return;
            }
            final File file = new File(path);
            final String filePath = file.getPath();
            final String thumbUrl = ImageDisplay.thumbUrl(filePath);
            final File srcFile = new File(sourcePath);
            // onItemsChanged runs only when the adapter reports the item as added.
            if (uploader.addMediaItem(filePath, thumbUrl, file.length(), srcFile.getName(), null, null)) {
            	onItemsChanged();
            }
            
            // The source is deleted after the add attempt, even when addMediaItem returned false.
            if (delFile) {
            	FileUtil.deleteFile(sourcePath);
            }
        }
    }
    
    /**
     * 弹出选择对话框。 
     */
    public final synchronized boolean showOptionsDialog() {
    	// The context must be an Activity for this cast. The sheet is built once, and a null
    	// builder from DialogHelper.create returns false with nothing shown. Later calls reuse the
    	// dialog, resetting its title and showing it only if it is hidden.
    	Dialog sheet = dialog;
        if (sheet  == null) {
        	OptionsDialogBuilder builder = DialogHelper.create((Activity) getContext(), this, true);
        	if (null == builder) {
        		return false;
        	}
            actionSheet = builder;
            String[] strings = getResources().getStringArray(R.array.get_picture);
            builder.addItems(strings);
            DialogHelper.update(builder);
            dialog = sheet = builder.getDialog();
            sheet.setCanceledOnTouchOutside(true);
        }
        String title = getResources().getString(R.string.options_dialog_title);
        sheet.setTitle(title);
        if (!sheet.isShowing()) {
            sheet.show();
        }
        return true;
    }
    
    public final synchronized boolean hasOptions() {
    	return false;
    }

    /**
     * 关闭选项对话框.
     */
    @Override
    public final void refreshMedia() {
    	// Releases the builder and dismisses the dialog, then clears both, so the next
    	// showOptionsDialog builds a new sheet.
    	DialogHelper.release(actionSheet);
    	actionSheet = null;
    	if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    	
    }

    /**
     * Starts the intent from ImageUtils.createCameraIntent with the caller's request code and
     * keeps it in pendingIntent for resolving the result.
     */
    public final void launchPickImage(int requestCode) {
    	final Object host = this.host;
        if (host instanceof Fragment) {
            final Intent intent = pendingIntent = ImageUtils.createCameraIntent(null);
            ((Fragment) host).startActivityForResult(intent, requestCode);
            return;
        }
        if (host instanceof Activity) {
            final Intent intent = pendingIntent = ImageUtils.createCameraIntent(null);
            ((Activity) host).startActivityForResult(intent, requestCode);
            return;
        }
    }
    
    public final void onPickerResult(int resultCode, Intent data) {
        handlePickResult(true, resultCode, data);
    }
    
	public final void setAddEnabled(boolean enabled) {
		setAutoAdd(enabled);
	}

	/** A cell view factory given where the pick callback goes: it draws the add cell. */
	public final void setCallback(MemberGridViewFactory factory) {
		setViewFactory(factory);
	}

	public final void setUploader(MediaListAdapter adapter) {
		// The adapter is bound to the grid and also kept as uploader, which every result handler
		// adds to without a null check.
		super.setGridAdapter(adapter);
		this.uploader = adapter;
	}

	/**
	 * 设置结果回调.
	 */
	public final void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	/**
	 * 设置动作监听器.
	 */
	public final void setListener(MediaActionListener listener) {
		this.listener = listener;
	}
	
    public final void setHost(Object host) {
        this.host = host;
    }

    @Override
    public final boolean onDialogItemClick(OptionsDialogBuilder builder,
            int index) {
        final boolean result;
        // Index 0 calls onPickImageChosen and index 1 calls onTakePhotoChosen. Both report the click as handled even
        // with no listener set. Other indexes return false.
        switch (index) {
            case 0:
                final MediaActionListener dele = listener;
                if (dele != null) {
                    dele.onPickImageChosen();
                    result = true;
                    break;
                }
                result = true;
                break;

            case 1:
                final MediaActionListener dele2 = listener;
                if (dele2 != null) {
                    dele2.onTakePhotoChosen();
                    result = true;
                    break;
                }
                result = true;
                break;

            default:
                result = false;
        }
        return result;
    }

    /**
     * Works like launchPickImage, but starts ImageUtils.createImagePickerIntent.
     */
    public final void launchCapture(int requestCode) {
    	final Object host = this.host;
        if (host instanceof Fragment) {
            final Intent intent = pendingIntent = ImageUtils.createImagePickerIntent();
            ((Fragment) host).startActivityForResult(intent, requestCode);
            return;
        }
        if (host instanceof Activity) {
            final Intent intent = pendingIntent = ImageUtils.createImagePickerIntent();
            ((Activity) host).startActivityForResult(intent, requestCode);
            return;
        }
    }

    public final void onCameraResult(int resultCode, Intent data) {
        handlePickResult(false, resultCode, data);
    }
    
    /**
     * Synchronized on the grid, like showOptionsDialog and dispatchCallback. Returns whether a
     * callback was there to receive the call.
     */
    public final synchronized boolean cancelUpload() {
    	ResultCallback callback = this.callback;
        if (callback != null) {
        	callback.onDismiss();
            return true;
        }
        return false;
    }

    /**
     * 分发回调.
     */
    public final synchronized boolean dispatchCallback(Object obj) {
    	ResultCallback callback = this.callback;
        if (callback != null) {
        	callback.onResult(obj);
            return true;
        }
        return false;
    }

    /**
     * 处理文件选择器结果.
     */
	public final void onFilePickResult(int resultCode, Intent data) {
		// Only RESULT_OK is handled, and data must then carry a "file_path" extra. Image files are
		// imported and added with addMediaItem, then onItemsChanged runs. Any other file is added
		// by its original path with addFileItem, then onItemsUpdated runs.
		if (resultCode == Activity.RESULT_OK) {
			final String filepath = data.getStringExtra("file_path");
			final boolean result = NetworkUtils2.isImageFile(filepath);
			if (result) {
				String path = ImageUtils.importImage(getContext(), filepath);
				// A null path becomes empty so new File(path) can be built; the check below then
				// rejects it.
				if (null == path) path = "";
				final File file = new File(path);
				if (StringUtil.isEmpty(path) || !file.exists()) {
					AppLogger.logWarning(MFEditableMediaGrid.class.getSimpleName(), "REQUEST_CODE_PICK_FILE path is empty or not exists.");
					final ResultCallback callback = MFEditableMediaGrid.this.callback;
					return;
				}
				final String filePath = file.getPath();
				final String thumbUrl = ImageDisplay.thumbUrl(filePath);
				if (uploader.addMediaItem(filePath, thumbUrl, file.length(), file.getName(), null, null)) {
                    onItemsChanged();
                }
				return;
			} else {
			    if (uploader.addFileItem(null, filepath, null, null)) {
			        onItemsUpdated();
			    }
			}
			
		}
	}

	public final void sendMedia(Object obj2) {
    	// obj2 must be a MediaItem, or the cast throws ClassCastException.
    	final MediaItem item = (MediaItem)obj2;
        final Object host = this.host;
    	
    	final String dp = item.getTitle();
        // The item's title is parsed as a long and passed on as size. An empty title gives 0, and
        // a non-numeric one throws NumberFormatException.
        final long size = StringUtil.isEmpty(dp) ? 0 : Long.parseLong(dp);
        if (host instanceof Fragment) {
        	// A Fragment host must be a DualPanelFragment and an Activity host an MFBaseActivity,
        	// or the cast throws.
        	FileOpener.openFileFromFragment((DualPanelFragment) host, item.getFileUrl(),
                    item.getFileName(), item.getFileType(),
                    item.getFileSize(), size,
                    3);
        }
        else if(host instanceof Activity){
        	FileOpener.openFileFromActivity((MFBaseActivity) host, item.getFileUrl(),
                    item.getFileName(), item.getFileType(),
                    item.getFileSize(), size);
        }
	}

	/**
	 * 发起文件选择.
	 */
	public final void launchFileChooser() {
		final Object host = this.host;
    	// Unlike the two launchers above, the chooser is started with the fixed request code 2
    	// instead of one supplied by the caller.
    	Intent intent = FileChooser.createIntent(getContext());
        if (host instanceof Fragment) {
            ((Fragment) host).startActivityForResult(intent, 2);
            return;
        }
        if (host instanceof Activity) {
            ((Activity) host).startActivityForResult(intent, 2);
            return;
        }
        
	}

}
