package cn.rallatra.mforce.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * Resolves the file that a camera, crop or picker activity produced.
 */
public final class FilePathUtil {
    private static final String TAG = "FilePathUtil";

    private FilePathUtil() {
    }

    /**
     * The request intent's MediaStore.EXTRA_OUTPUT wins (camera and crop write there); otherwise
     * the Uri returned in the result. Null when neither names a file.
     */
    public static String getFilePath(Context context, Intent request, Intent result) {
        if (request != null) {
            Parcelable output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output instanceof Uri) {
                String path = toPath(context, (Uri) output);
                // An output Uri that resolves to no path falls back to the result's data.
                if (path != null) {
                    return path;
                }
            }
        }
        if (result != null && result.getData() != null) {
            return toPath(context, result.getData());
        }
        return null;
    }

    private static String toPath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A Uri without a scheme is read as a plain path.
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        if ("content".equals(scheme) && context != null) {
            Cursor cursor = null;
            try {
                // Reads the MediaStore DATA column. Other schemes, or a row without data, give
                // null.
                cursor = context.getContentResolver().query(uri,
                        new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                AppLogger.logError(TAG, "query path error.", e);
            } finally {
                // Closed on every path, including the early return.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
