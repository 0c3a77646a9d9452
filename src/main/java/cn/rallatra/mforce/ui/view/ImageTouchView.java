/*
 * Stacks three full-layout children: a zoomable TouchImageView, an ImageViewCache thumbnail view
 * and a centred spinner. Every constructor runs init, which builds them and, depending on whether
 * imagePath or messageId was supplied, shows a full image or a message thumbnail at once.
 * loadMessageImage, showImage and showImageAlt load an existing local file through an
 * ImageLoadTask; otherwise they start an ImageUploader or an ImageDownloader. The uploader reports
 * back through onEvent, which saves the new file path, loads it and notifies the
 * ImageStateListener. releaseImage recycles the displayed bitmap and cancels the upload for the
 * current messageId.
 */
package cn.rallatra.mforce.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.rallatra.android.framework.util.FileUtils;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.core.event.Event;
import cn.rallatra.core.event.EventData;
import cn.rallatra.core.event.EventHandler;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.ImageReply;
import cn.rallatra.mforce.logic.ImageUploader;
import cn.rallatra.mforce.logic.MessageSender;
import cn.rallatra.mforce.logic.model.FileMessage;
import cn.rallatra.mforce.ui.MultiImageDisplay;
import cn.rallatra.mforce.ui.fragment.ImageViewCache;
import cn.rallatra.mforce.utils.BitmapCache;
import cn.rallatra.mforce.utils.DisplayNameUtils;
import cn.rallatra.mforce.utils.ImageUtils;

import java.io.File;

import ru.truba.touchgallery.TouchView.TouchImageView;

public class ImageTouchView extends RelativeLayout implements View.OnClickListener, EventHandler {
	
	protected Context context;
	
	protected TouchImageView touchImageView;
	
	protected ImageViewCache imageViewCache;
	
	/**
	 * Flips on every tap and starts false, so onClick calls showNext first and then alternates
	 * with showPrevious.
	 */
	private boolean clicked = false;
	
	/**
	 * Zero means no message, and init then skips the thumbnail step. Set by the message
	 * constructor and by startUpload, and used by releaseImage to cancel that upload.
	 */
	private long messageId;
	
	/**
	 * Set only in loadMessageImage. showImage and showImageAlt pass whatever it holds, which is
	 * null until loadMessageImage has stored a cache.
	 */
	BitmapCache bitmapCache;
	
	/**
	 * Holds the latest load. Before the next load starts, only a task whose status is RUNNING is
	 * cancelled; a PENDING one is left alone.
	 */
	private ImageLoadTask loadTask;
	
	protected ProgressBar progressBar;
	
	private String imagePath;
	
	private ImageUploader uploader;
	
	private ImageStateListener stateListener;
	
	/**
	 * The uploader is created once and reused, and reset and setHandler run before each start so
	 * its results reach onEvent. The message is marked uploading before the transfer begins.
	 */
	private void startUpload(FileMessage m) {
		
		if (null == uploader) {
			uploader = new ImageUploader(context);
		}
		uploader.reset();
		uploader.setHandler(this);
		messageId = m.getId();
		FileMessage.markUploading(context, messageId);
		// The target name is the image directory path, a slash, the current time in milliseconds
		// and .jpg.
		String destination = MForceApp.getImageDir().getPath() + "/" + System.currentTimeMillis() + ".jpg";
		uploader.start(m, destination);
	}
	
	private void downloadImage(String fileId) {
		
		ImageDownloader downloader = new ImageDownloader(this, context);
		downloader.download(fileId);
	}
	
	private void loadImage(String localPath, boolean isThumbnail, BitmapCache cache) {
		
		if (null != loadTask && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		loadTask = new ImageLoadTask(this, isThumbnail, cache);
		loadTask.execute(new String[] {localPath});
	}
	
	/**
	 * Sends the file message again only when no local file exists at the path derived from its
	 * value; otherwise nothing is sent.
	 */
	private void saveImageRecord(FileMessage m) {
		
		String messageValue = m.getValue();
		String filePath = DisplayNameUtils.getLocalPath(messageValue);
		if (!new File(filePath).exists()) {
			String token = "515151";
			String receiver = m.getReceiver();
			long id = m.getId();
			int status = m.getStatus();
			MessageSender.getInstance(context).sendFile(token, receiver, id, status, messageValue);
		}
	}
	
	private void init() {
		
		touchImageView = new TouchImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		touchImageView.setLayoutParams(params);
		addView(touchImageView);
		// The full-size view stays hidden unless the path constructor supplied an image path,
		// which is checked below.
		touchImageView.setVisibility(View.GONE);
		
		imageViewCache = new ImageViewCache(context);
		imageViewCache.setLayoutParams(params);
		addView(imageViewCache);
		
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		params.setMargins(30, 0, 30, 0);
		progressBar.setLayoutParams(params);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		addView(progressBar);
		
		if (!StringUtil.isEmpty(imagePath)) {
			progressBar.setVisibility(View.VISIBLE);
			touchImageView.setVisibility(View.VISIBLE);
			ImageUtils.displayImage(touchImageView, imagePath);
		}
		
		// 读取缓冲图片
		if (0 != messageId) {
			FileMessage m = FileMessage.load(context, messageId);
			if (null != m && 0 == m.getStatus()) {
				String fileId = DisplayNameUtils.getLocalPath(m.getValue());
				String fileName = m.getFilePath();
				if (!StringUtil.isEmpty(fileName) && new File(ImageUtils.getThumbnailPath(fileName)).exists()) {
					imageViewCache.loadImage(fileName);
				} else if (!StringUtil.isEmpty(fileId) && new File(fileId).exists()) {
					imageViewCache.tryLoadImage(fileId);
				} else {
					ImageUtils.displayThumbnail(imageViewCache, m.getValue());
				}
				imageViewCache.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public ImageTouchView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	/**
	 * Like the other constructors this one calls init, so the child views exist before the public
	 * loaders run.
	 */
	public ImageTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public ImageTouchView(Context context, long messageId) {
		super(context);
		this.context = context;
		this.messageId = messageId;
		init();
	}
	
	public ImageTouchView(Context context, String imagePath) {
		super(context);
		this.context = context;
		this.imagePath = imagePath;
		init();
	}

	public final TouchImageView getImageView() {
		
		return touchImageView;
	}
	
	/**
	 * The checks run in order: storage, then the click listener, then a message with status 0,
	 * then received only. A message that was not received returns after the listener is set.
	 */
	public final void loadMessageImage(long messageId, boolean isReceived, BitmapCache cache) {
		
		if (!DisplayNameUtils.isStorageReady(context)) {
			return;
		}
		
		touchImageView.setOnClickListener(this);
		FileMessage m = FileMessage.load(context, messageId);
		if (null == m || 0 != m.getStatus()) {
			return;
		}
		if (!isReceived) {
			return;
		}
		this.imagePath = m.getFilePath();
		bitmapCache = cache;
		if (!StringUtil.isEmpty(imagePath)) {
			// A local file counts only when progress is 100. For example, a file that exists at
			// progress 60 takes the upload branch with the spinner shown.
			if (new File(imagePath).exists() && 100 == m.getProgress()) {
				loadImage(imagePath, true, bitmapCache);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				startUpload(m);
				saveImageRecord(m);
			}
		} else {
			progressBar.setVisibility(View.VISIBLE);
			startUpload(m);
			saveImageRecord(m);
		}
	}
	
	/**
	 * Only event type 257 is handled. The payload is cast to ImageReply before the result code is
	 * read. Code 2 is success; code 3 and any other code call onFailed.
	 */
	@Override
	public final void onEvent(Event event) {
		
		EventData data = event.getData();
		switch(data.getType()) {
			case 257:
				ImageReply rsp = (ImageReply) data.getPayload();
				int resultCode = event.getResultCode();
				if (2 == resultCode) {
					// The new path is saved to the message before loading, so a later
					// loadMessageImage finds the file.
					FileMessage.updateFilePath(context, rsp.getMessageId(), rsp.getFilePath());
					loadImage(rsp.getFilePath(), true, bitmapCache);
					if (null != stateListener) {
						stateListener.onLoaded();
					}
				} else if (3 == resultCode) {
					if (null != stateListener) {
						stateListener.onFailed();
					}
				} else {
					if (null != stateListener) {
						stateListener.onFailed();
					}
				}
				break;
		}
	}
	
	public final void setStateListener(ImageStateListener stateListener) {
		this.stateListener = stateListener;
	}
	
	/**
	 * Converts the name with DisplayNameUtils.getLocalPath before the existence check and the
	 * load, while the download still uses the raw name. imagePath keeps the raw name.
	 */
	public final void showImage(String fileName, boolean isThumbnail) {
		
		if (!DisplayNameUtils.isStorageReady(context))
			return;
		
		// Installed before the empty-name check, so even an empty name leaves the view clickable.
		touchImageView.setOnClickListener(new ImageClickListener(this));
		
		if (StringUtil.isEmpty(fileName))
			return;
		imagePath = fileName;
		if (FileUtils.exists(DisplayNameUtils.getLocalPath(fileName))) {
			loadImage(DisplayNameUtils.getLocalPath(fileName), isThumbnail, bitmapCache);
		} else {
			downloadImage(fileName);
		}
	}
	
	// 释放Bitmap
	public final void releaseImage() {
		
		// Only a bitmap behind a BitmapDrawable is recycled, and one already recycled is skipped.
		if (null != touchImageView && null != touchImageView.getDrawable()
				&& touchImageView.getDrawable() instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable)touchImageView.getDrawable()).getBitmap();
			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		if (null != uploader) {
			uploader.cancel(messageId);
		}
	}
	
	/**
	 * Unlike showImage, the name is used directly as a path, and taps go to this view's onClick.
	 */
	public final void showImageAlt(String fileName, boolean isThumbnail) {
		
		if (!DisplayNameUtils.isStorageReady(context))
			return;
		
		touchImageView.setOnClickListener(this);
		
		if (StringUtil.isEmpty(fileName))
			return;
		imagePath = fileName;
		if (FileUtils.exists(imagePath)) {
			loadImage(imagePath, isThumbnail, bitmapCache);
		} else {
			downloadImage(fileName);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		if (clicked) {
			// The cast runs before the instanceof check, so context must be an Activity or a
			// ClassCastException is thrown. Any other Activity only toggles the flag.
			Activity activity = (Activity) context;
			clicked = false;
			if (activity instanceof MultiImageDisplay) {
				((MultiImageDisplay)activity).showPrevious();
			}
		} else {
			Activity activity = (Activity) context;
			clicked = true;
			if (activity instanceof MultiImageDisplay) {
				((MultiImageDisplay)activity).showNext();
			}
		}
	}
}
