package cn.rallatra.mforce.utils;

import android.content.Context;

/**
 * Makes the thumbnail of a local picture next to it (see ImageUtils.getThumbnailPath).
 */
public final class ImagePathResolver {

    private ImagePathResolver() {
    }

    public static String createThumbnail(Context context, String localPath) {
        // The path is returned whatever createThumbnail does.
        String thumbnailPath = ImageUtils.getThumbnailPath(localPath);
        BitmapUtils.createThumbnail(context, localPath, thumbnailPath);
        return thumbnailPath;
    }
}
