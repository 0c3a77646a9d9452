package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.logic.message.PhotoSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the device's photos from the media store, newest first, grouped by album (bucket). Each
 * photo is an unselected PhotoSelection of type 2 whose file name is its album's name, so an
 * album is named after its first photo. Files that no longer exist are left out.
 */
public final class ImageBucketLoader extends BaseAsyncLoader<HashMap<String, ArrayList<PhotoSelection>>> {

    /**
     * The order matters: the loop reads path, album id and album name by index 0, 1 and 2.
     */
    private static final String[] projection = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    private HashMap<String, ArrayList<PhotoSelection>> result;

    public ImageBucketLoader(Context context) {
        super(context);
    }

    @Override
    public HashMap<String, ArrayList<PhotoSelection>> loadInBackground() {
        HashMap<String, ArrayList<PhotoSelection>> buckets = new HashMap<String, ArrayList<PhotoSelection>>();
        Cursor c = getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    String path = c.getString(0);
                    // Each row costs a file check. A row with an empty path or a deleted file is
                    // skipped before its album is looked up, so no album is created empty.
                    if (StringUtil.isEmpty(path) || !new File(path).exists()) {
                        continue;
                    }
                    String bucketId = c.getString(1);
                    String bucketName = c.getString(2);
                    // Photos without an album id all share one album under the empty key.
                    if (bucketId == null) {
                        bucketId = "";
                    }
                    // The cursor is newest first, so each album's list stays newest first; the map
                    // itself keeps no album order.
                    ArrayList<PhotoSelection> photos = buckets.get(bucketId);
                    if (photos == null) {
                        photos = new ArrayList<PhotoSelection>();
                        buckets.put(bucketId, photos);
                    }
                    PhotoSelection photo = new PhotoSelection();
                    photo.setLocalUri(path);
                    // Without an album name the parent folder's name is used, e.g.
                    // /sdcard/DCIM/Camera/a.jpg gives "Camera"; photos of one album may then carry
                    // different names.
                    photo.setFileName(bucketName != null ? bucketName : new File(path).getParentFile().getName());
                    photo.setType(2);
                    photo.setSelectType(0);
                    photos.add(photo);
                }
            }
        } finally {
            BaseDao.closeCursor(c);
        }
        return buckets;
    }

    @Override
    public void deliverResult(HashMap<String, ArrayList<PhotoSelection>> data) {
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        // No observer is registered here, so a cached result is reused until reset unless
        // onContentChanged is called.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        result = null;
    }
}
