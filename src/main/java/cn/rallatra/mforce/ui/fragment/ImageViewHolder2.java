/*
 * Displays one gallery image in a zoomable view. The source, chosen in that order, is a drawable
 * resource, a complete local or cached-original file, a cached thumbnail followed by a deferred
 * download, or an immediate display of a cached full image. showImage picks the source and sets
 * imageUrl and loadingOriginal. The image loader then reports back through the listener methods,
 * which change this holder's views only when the reported URL equals imageUrl, and which pass each
 * event on to an optional outer listener. loadOriginal starts the deferred download, and the
 * original button asks MessageSender for the original, whose matching result reruns showImage
 * through ImageUpdateHandler.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.SendRequest;
import cn.rallatra.mforce.logic.MessageSender;
import cn.rallatra.mforce.logic.db.MsgAttachment;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.ImageLoaderHelper;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.soldalix.mforce.R;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;

import ru.truba.touchgallery.TouchView.TouchImageView;

final class ImageViewHolder2 implements View.OnClickListener,
        ResultCallback, com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

    /**
     * Used for complete local files: memory cache only, RGB_565 at 2 bytes per pixel instead of 4,
     * and a transparent drawable while loading.
     */
    private static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.transparent).build();

    /**
     * Same as imageOptions plus disk caching; used when showImage displays an already cached full
     * image by its resolved URL.
     */
    private static DisplayImageOptions fallbackOptions = new DisplayImageOptions.Builder()
            .cloneFrom(imageOptions)
            .cacheOnDisc()
            .build();
    /**
     * Disk caching is needed here because onLoadingComplete looks the downloaded original up in
     * the disk cache to record its path.
     */
    private static DisplayImageOptions originalOptions = new DisplayImageOptions.Builder()
            .cacheOnDisc()
            .cacheInMemory()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Used only to show a thumbnail preview from a local file path.
     */
    private static DisplayImageOptions thumbnailOptions = new DisplayImageOptions.Builder()
            .cacheInMemory()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .e()
            .build();

    /**
     * Built on the thread that constructs the holder, so onResult's view update runs on that
     * thread through message 1.
     */
    private Handler handler = new ImageUpdateHandler(this);

    private TouchImageView imageView;

    ProgressBar progressBar;

    Button originalButton;

    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadingListener;

    private View originalView;

    private Context context;

    private DualPanelFragment host;

    /**
     * URL of the current display request, or null when a resource or nothing is shown; callbacks
     * whose URL differs are treated as stale.
     */
    private String imageUrl;

    /**
     * True only after showImage found no cached full image but has a remote URL. It gates
     * loadOriginal and the path recording in onLoadingComplete.
     */
    private boolean loadingOriginal;

    private MessageSender originalLoader;

    /**
     * Package-visible so ImageUpdateHandler can redisplay it.
     */
    ViewImagesFragment.Image image;

    public ImageViewHolder2(View view, Context context, Fragment host) {
        imageView = (TouchImageView) view.findViewById(R.id.image);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        originalButton = (Button) view.findViewById(R.id.btn_original);
        originalButton.setOnClickListener(this);

        originalView = view.findViewById(R.id.original_view);

        this.context = context;
        // The host must be a DualPanelFragment, otherwise the cast throws; a null host stays null
        // and is checked before each toast.
        this.host = (DualPanelFragment) host;
    }

    private static String toFileUri(String path) {
        return path.startsWith("/") ? String.format("file://%s", path) : path;
    }

    public final TouchImageView getImageView() {
        return imageView;
    }

    @Override
    public final void onResult(Result result) {
        // Acts only on status 2 for a request whose getSize() value equals the current image's id,
        // so results for other images are ignored.
        if (2 == result.getStatus()
                && ((SendRequest) result.getRequest().getData()).getSize() == image.getId()) {
            handler.sendEmptyMessage(1);
        }

    }

    public final void showImage(ViewImagesFragment.Image image) {
        // Reset first so a download left pending by the previous image cannot be started by
        // loadOriginal for this one.
        loadingOriginal = false;

        int resId = image.getStatus();

        String cachedFile = image.getLocalUri();
        String url = image.getRemoteUri();

        // Cancels any pending display into this view so a late load of the previous image cannot
        // overwrite the new one.
        ImageDisplay.cancelDisplay(imageView);
        progressBar.setVisibility(View.GONE);

        imageUrl = null;
        this.image = image;

        // A non-zero status is used as a drawable resource id, shown instead of any file or URL.
        if (resId != 0) {
            imageView.setImageDrawable(context.getResources().getDrawable(resId));
            return;
        }

        // For path "1", a cached original replaces the local file as the candidate, and the
        // original view is shown unless that file is later displayed.
        if ("1".equals(image.path)) {
            DiskCache cache = MForceApp.getImageLoader().getDiskCache();
            File original = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(ImageDisplay.originalUrl(url), cache);

            if (original != null && original.exists()) {
                cachedFile = original.getPath();
            }

            originalView.setVisibility(View.VISIBLE);
        } else {
            originalView.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(cachedFile)) {
            File file = new File(cachedFile);
            // A file counts as complete when the expected length is unknown (below 1) or the file
            // is at least that long; expected 5000 with a 3000-byte file falls through to the
            // remote branch.
            if (file.exists() && (image.getLength() < 1L || image.getLength() <= file.length())) {
                imageUrl = toFileUri(cachedFile);
                ViewImagesFragment.obtainImageLoader().displayImage(imageUrl, imageView, imageOptions);
                originalView.setVisibility(View.GONE);
                return;
            }
        }

        if (!StringUtil.isEmpty(url)) {
            imageView.setImageResource(R.drawable.transparent);
            // imageUrl holds the resolved URL, while the disk cache lookups below use the raw
            // remote URI.
            imageUrl = ServerUrls.resolveUrl(url);
            String originalUrl = image.getRemoteUri();
            com.nostra13.universalimageloader.core.ImageLoader imageLoader = MForceApp.getImageLoader();

            DiskCache cache = imageLoader.getDiskCache();
            // Starts at 0 and becomes 1 if a cached original exists.
            int showOption = 0;

            File original = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(originalUrl, cache);
            if ((original != null && original.exists())) {
                showOption = 1;
            }

            // a cached copy shorter than the expected length is incomplete
            if (showOption == 1) {
                long length = image.getLength();
                // Expected length 5000 with a cached copy of 3000 deletes the copy and falls back
                // to showOption 0.
                if (length > 0L && (length > original.length())) {
                    original.delete();
                    showOption = 0;
                }
            }

            // 2: full image is cached and shown now; otherwise wait for loadOriginal()
            if (showOption == 0) {
                String thumbPreview = image.getLocalUri();
                // Without a usable local file, a cached thumbnail of the original URL is tried as
                // the preview.
                if (StringUtil.isEmpty(thumbPreview)
                        || !FileUtil.fileExists(thumbPreview)) {
                    original = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(
                            ImageDisplay.withThumbParam(originalUrl), cache);

                    if (original != null && original.exists()) {
                        thumbPreview = original.getPath();
                    } else {
                        thumbPreview = null;
                    }
                }

                if (!StringUtil.isEmpty(thumbPreview)) {
                    imageLoader.displayImage(toFileUri(thumbPreview),
                            imageView, thumbnailOptions);
                    // Both results leave the full image pending. 0 means a thumbnail is shown, 1
                    // means nothing is shown yet.
                    showOption = 0;
                } else {
                    showOption = 1;
                }
            } else {
                showOption = 2;
            }

            // For showOption 0 or 1 the bar stays visible until loadOriginal runs and its request
            // completes or fails.
            progressBar.setVisibility(View.VISIBLE);
            if (showOption == 2) {
                ImageLoaderHelper.displayImageWithListener(ViewImagesFragment.obtainImageLoader(),
                        imageUrl, imageView, fallbackOptions, this);
            } else {
                loadingOriginal = true;
            }
        } else if (host != null) {
            // Neither a usable file nor a URL: only a toast, and the view keeps the placeholder or
            // nothing.
            host.showShortToast(R.string.load_image_failed);
        }
    }

    public final void setLoadingListener(com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    @Override
    public final void onLoadingStarted(String imageUrl, View view) {
        if (loadingListener != null) {
            loadingListener.onLoadingStarted(imageUrl, view);
        }
    }

    @Override
    public final void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {
        // Only the current request changes the progress bar or records files; the outer listener
        // is notified either way.
        if (StringUtil.equalsNonNull(this.imageUrl, imageUrl)) {
            progressBar.setVisibility(View.GONE);
            if (loadingOriginal && image != null) {
                long fileId = image.getId();
                // Ids of 0 or less are not written back.
                if (fileId > 0L) {
                    File file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(imageUrl,
                            ViewImagesFragment.obtainImageLoader().getDiskCache());
                    if (file != null && file.exists()) {
                        // Saved attachments and message files record the cached original's path in
                        // different stores.
                        if (image.isSaved()) {
                            MsgAttachment.markLocalSaved(context, fileId, file.getPath());
                        } else {
                            MsgFile.updateLocalStatus(context, fileId,
                                    file.getPath(), 100);

                        }
                    }
                }
            }

            // Cleared so a later completion for the same URL does not record the file again.
            loadingOriginal = false;
        }

        if (loadingListener != null) {
            loadingListener.onLoadingComplete(imageUrl, view, loadedImage);
        }
    }

    @Override
    public final void onLoadingFailed(String imageUrl, View view, FailReason failReason) {
        if (StringUtil.equalsNonNull(this.imageUrl, imageUrl)) {
            progressBar.setVisibility(View.GONE);
            if (host != null) {
                host.showShortToast(R.string.load_image_failed);
            }
        }

        if (loadingListener != null) {
            loadingListener.onLoadingFailed(imageUrl, view, failReason);
        }
    }

    public final void loadOriginal() {
        // Does nothing unless showImage left a remote download pending. Calling it again while
        // loading starts another display request for the same URL.
        if (loadingOriginal) {
            progressBar.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImageWithListener(ViewImagesFragment.obtainImageLoader(), imageUrl,
                    imageView, originalOptions, this);
        }
    }

    @Override
    public final void onLoadingCancelled(String s, View view) {
        if (loadingListener != null) {
            loadingListener.onLoadingCancelled(s, view);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_original:
                if (image != null) {
                    // Obtained once per holder and reused for later clicks.
                    if (originalLoader == null) {
                        originalLoader = MessageSender.getInstance(context);
                    }

                    // The result comes back to onResult, which matches it to this image by id.
                    originalLoader.sendFileAsync(null, null, image.getId(), 0,
                            ImageDisplay.originalQueryUrl(image.getRemoteUri()), false, this);
                }
                break;
            default:
                break;
        }
    }
}
