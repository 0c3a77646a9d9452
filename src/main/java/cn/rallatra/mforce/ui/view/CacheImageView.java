/*
 * Loads a local image file into the view through a shared bitmap cache, and shows a placeholder
 * picture when loading fails. setImageCache must be called first; without a cache, or with a null
 * path, both load methods return without touching the view.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.rallatra.mforce.utils.BitmapCache;
import cn.rallatra.mforce.utils.BitmapUtils;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.ImageUtils;
import cn.soldalix.mforce.R;

import java.io.File;

public class CacheImageView extends ImageView {

    private BitmapCache imageCache;

    private Context context;

    /**
     * When true, BitmapUtils.loadBitmap is asked for a downsampled bitmap; disableDownsample
     * clears it.
     */
    private boolean downsample = true;

    public CacheImageView(Context context) {
        super(context);
        this.context = context;
    }

    public CacheImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public CacheImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public final void disableDownsample() {
        downsample = false;
    }

    public final void setImageCache(BitmapCache cache) {
        this.imageCache = cache;
    }

    /**
     * Shows a thumbnail of the given file rather than the file itself. The thumbnail path comes
     * from ImageDisplay.thumbUrl, and a copy is created with ImageUtils.createImageCopy if that
     * file is missing. The cache is keyed by the thumbnail path. A missing source file, a failed
     * copy or a failed decode all end in the placeholder.
     */
    public final void loadImage(String imgPath) {
        if (imageCache == null || imgPath == null) {
            return;
        }
        boolean success = false;
        if (new File(imgPath).exists()) {
            Bitmap bitmap = null;
            String timg = ImageDisplay.thumbUrl(imgPath);
            if (!new File(timg).exists()) {
                timg = ImageUtils.createImageCopy(context, imgPath);
            }
            if (new File(timg).exists()) {

                bitmap = imageCache.getBitmap(timg);
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                    success = true;
                } else {
                    bitmap = BitmapUtils.loadBitmap(context, timg,
                            downsample);
                    if (bitmap != null) {
                        imageCache.putBitmap(timg, bitmap);
                        setImageBitmap(bitmap);
                        success = true;
                    }
                }
            }
        }
        if (!success) {
            setImageResource(R.drawable.picture);
        }
    }

    /**
     * Same cache lookup and decode as loadImage, but on the given path itself with no thumbnail
     * step. It returns true only when a bitmap was shown.
     */
    public final boolean tryLoadImage(String imgPath) {
        if (imageCache == null || imgPath == null) {
            return false;
        }
        if (new File(imgPath).exists()) {
            Bitmap bitmap = null;
            bitmap = imageCache.getBitmap(imgPath);
            if (bitmap != null) {
                setImageBitmap(bitmap);
                return true;
            } else {
                bitmap = BitmapUtils.loadBitmap(context, imgPath,
                        downsample);
                if (bitmap != null) {
                    imageCache.putBitmap(imgPath, bitmap);
                    setImageBitmap(bitmap);
                    return true;
                }
            }
        }
        setImageResource(R.drawable.picture);
        return false;
    }
}
