package cn.rallatra.mforce.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import cn.rallatra.mforce.utils.BitmapCache;

/**
 * Decodes one local image off the main thread and shows it in the ImageTouchView's zoomable view.
 * A thumbnail is decoded at a quarter of the size. With a cache, a bitmap already cached for the
 * path is used and a newly decoded one is stored.
 */
final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    private final ImageTouchView view;
    private final boolean isThumbnail;
    private final BitmapCache cache;

    ImageLoadTask(ImageTouchView view, boolean isThumbnail, BitmapCache cache) {
        this.view = view;
        this.isThumbnail = isThumbnail;
        this.cache = cache;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        // Only the first path is used, and no path or null gives no bitmap.
        String path = paths.length > 0 ? paths[0] : null;
        if (path == null) {
            return null;
        }
        // The bitmaps live in BitmapCache's static store; the cache argument only turns caching
        // on.
        Bitmap bitmap = cache != null ? BitmapCache.getBitmap(path) : null;
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 divides width and height by four. Example: 2000x1500 decodes to
            // 500x375.
            options.inSampleSize = isThumbnail ? 4 : 1;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null && cache != null) {
                BitmapCache.putBitmap(path, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The spinner is hidden even when decoding failed, and the other views are then left as
        // they were.
        view.progressBar.setVisibility(View.GONE);
        if (bitmap != null) {
            view.touchImageView.setImageBitmap(bitmap);
            view.touchImageView.setVisibility(View.VISIBLE);
            view.imageViewCache.setVisibility(View.GONE);
        }
    }
}
